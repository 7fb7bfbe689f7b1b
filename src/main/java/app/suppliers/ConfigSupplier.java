/*
 * Stateless supplier whose invoke returns ConfigStore.Companion.getConfig() on every call;
 * INSTANCE is a shared instance.
 */
package app.suppliers;

import je.a_2;

class ConfigSupplier implements a_2 {
    public static final ConfigSupplier INSTANCE = new ConfigSupplier();

    public ConfigSupplier() {}

    @Override
    public Object invoke() {
        return ConfigStore.Companion.getConfig();
    }
}
