/*
 * Declares a closed range whose implementers must supply their own contains check.
 */
package app.range

internal interface ComparableRange<T : Comparable<T>> : ClosedRange<T> {

    override fun contains(value: T): Boolean
}
