/*
 * An Int range with step 1 built on IntProgression, where start and endInclusive read back the
 * progression's first and last.
 */
package app.range

/** A range of values of type `Int`. */
public class IntRange2(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
    override val start: Int get() = first
    override val endInclusive: Int get() = last

    /**
     * Both ends are inclusive: with first 3 and last 5, the values 3 and 5 are contained but 6 is
     * not.
     */
    override fun contains(value: Int): Boolean {
        val returnValue = first <= value && value <= last
        
        return returnValue
    }

    override fun isEmpty(): Boolean{
        val returnValue = first > last
        
        return returnValue
    }

    /**
     * Every empty range equals every other, so bounds 5..1 equal EMPTY even though their values
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        val returnValue = other is IntRange2 && (if (isEmpty() && other.isEmpty())
            true
        else
            (first == other.first && last == other.last))
        
        return returnValue
    }

    /**
     * Empty ranges share -1 to stay consistent with equals. Otherwise first 2 and last 7 give
     * 31*2+7 = 69, with Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var returnValue = if (isEmpty())
            -1
        else
            31 * first + last

        return returnValue
    }

    override fun toString(): String {
        var returnValue = "$first..$last"

        return returnValue
    }

    public companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange2 = IntRange2(1, 0)
    }
}
