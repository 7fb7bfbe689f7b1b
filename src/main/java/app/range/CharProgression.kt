package app.range

import app.progression.getProgressionLastElement

/**
 * A progression of values of the [Char] type. An arithmetic progression of Char values with a positive (or negative)
 * step.
 *
 * @property first first element of the progression
 * @property last last element of the progression (inclusive)
 */
public open class CharProgression(
    start: Char,
    endInclusive: Char,
    step: Int
) : Iterable<Char> {
    init {
        // A zero step would never advance toward the end.
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        // -Int.MIN_VALUE overflows back to Int.MIN_VALUE, so the step's sign could not be flipped.
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    /** The first element in the progression. */
    public val first: Char = start

    /** The last element in the progression. */
    public val last: Char = getProgressionLastElement(start.code, endInclusive.code, step).toChar()

    /** The step of the progression. */
    private val step: Int = step

    override fun iterator(): CharIterator = CharProgressionIterator(first, last, step)

    public companion object
}
