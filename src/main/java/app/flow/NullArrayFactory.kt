/*
 * A single shared factory that always returns null. ZipFlowKt casts it to an array factory for
 * combineFlows.
 */
package app.flow

internal object NullArrayFactory : () -> Nothing? {
    override fun invoke(): Nothing? = null
}
