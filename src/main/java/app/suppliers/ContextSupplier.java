/*
 * Supplier bound at construction to one ContextSource, which every invoke passes to
 * ContextFactory.create and returns the result.
 */
package app.suppliers;

import types.ContextSource;

import je.a_2;

class ContextSupplier implements a_2 {
    private final ContextSource target;

    public ContextSupplier(ContextSource target) {
        this.target = target;
    }

    @Override
    public Object invoke() {
        return ContextFactory.create(this.target);
    }
}
