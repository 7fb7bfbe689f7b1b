package app.range

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
internal class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val finalElement = last
    /**
     * The direction of the step decides which comparison means non-empty.
     */
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    /**
     * When empty, next starts at finalElement so the first nextInt throws.
     */
    private var next = if (hasNext) first else finalElement

    override fun hasNext(): Boolean {
        return hasNext
    }

    override fun nextInt(): Int {
        val value = next
        // Stops on equality with last rather than by comparison. Example: 1, 3, step 1 yields 1,
        // 2, 3, then throws.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        
        return value
    }
}
