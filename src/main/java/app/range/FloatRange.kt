package app.range

internal class FloatRange(override val start: Float, override val endInclusive: Float) : ComparableRange<Float> {
    override fun contains(value: Float): Boolean{
        // A NaN value is never contained.
        val returnValue = value >= start && value <= endInclusive
        
        return returnValue
    }

    override fun isEmpty(): Boolean{
        // Written as !(start <= end) so a NaN bound makes the range empty.
        val returnValue = !(start <= endInclusive)
        
        return returnValue
    }

    override fun equals(other: Any?): Boolean {
        // Empty ranges compare equal regardless of bounds.
        val returnValue = other is FloatRange && (if (isEmpty() && other.isEmpty())
            true
        else
            (start == other.start && endInclusive == other.endInclusive))
        
        return returnValue
    }

    override fun hashCode(): Int {
        // Empty ranges share -1, matching equals.
        var returnValue = if (isEmpty())
            -1
        else
            31 * start.hashCode() + endInclusive.hashCode()

        return returnValue
    }

    override fun toString(): String {
        var returnValue = "$start..$endInclusive"

        return returnValue
    }
}
