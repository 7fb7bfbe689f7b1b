/*
 * Supplier holding one LoadingState, fixed at construction; each invoke returns
 * LoadingState.getTargetGroup for that state.
 */
package app.suppliers;

import je.a_2;

class TargetGroupSupplier implements a_2 {
    private final LoadingState target;

    public TargetGroupSupplier(LoadingState target) {
        this.target = target;
    }

    @Override
    public Object invoke() {
        return LoadingState.getTargetGroup(this.target);
    }
}
