/*
 * Holds two values of one type T as a lower and an upper bound.
 */
package app.types

data class ApproximationBounds<T>(
    val lower: T,
    val upper: T
)
