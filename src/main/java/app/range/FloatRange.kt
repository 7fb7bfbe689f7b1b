/*
 * A closed Float range that computes containment, emptiness, equality and hashing directly from
 * its two endpoints.
 */
package app.range

internal class FloatRange(override val start: Float, override val endInclusive: Float) : ComparableRange<Float> {
    override fun contains(value: Float): Boolean{
        return value >= start && value <= endInclusive
    }

    override fun isEmpty(): Boolean{
        // The negation makes a NaN endpoint count as empty, because every comparison with NaN
        // fails.
        return !(start <= endInclusive)
    }

    /**
     * All empty ranges are equal, which is why hashCode returns -1 for each of them.
     */
    override fun equals(other: Any?): Boolean {
        return other is FloatRange && (if (isEmpty() && other.isEmpty())
            true
        else
            (start == other.start && endInclusive == other.endInclusive))
    }

    override fun hashCode(): Int {
        return if (isEmpty())
            -1
        else
            31 * start.hashCode() + endInclusive.hashCode()
    }

    override fun toString(): String {
        return "$start..$endInclusive"
    }
}
