/*
 * Stateless supplier whose invoke returns AddAppTask.getVersion() on each call; INSTANCE is a
 * shared instance.
 */
package app.suppliers;

import je.a_2;

class VersionSupplier implements a_2 {
    public static final VersionSupplier INSTANCE = new VersionSupplier();

    public VersionSupplier() {}

    @Override
    public Object invoke() {
        return AddAppTask.getVersion();
    }
}
