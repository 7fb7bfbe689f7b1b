/*
 * Supplier holding one LoadingState, fixed at construction; each invoke returns
 * LoadingState.getTargetName for that state.
 */
package app.suppliers;

import je.a_2;

class TargetNameSupplier implements a_2 {
    private final LoadingState target;

    public TargetNameSupplier(LoadingState target) {
        this.target = target;
    }

    @Override
    public Object invoke() {
        return LoadingState.getTargetName(this.target);
    }
}
