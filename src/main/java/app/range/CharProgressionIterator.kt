package app.range

/**
 * An iterator over a progression of values of type `Char`.
 * @property step the number by which the value is incremented on each step.
 */
internal class CharProgressionIterator(first: Char, last: Char, private val step: Int) : CharIterator() {
    private val finalElement = last.code
    /**
     * An empty progression has hasNext false from the start.
     */
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    /**
     * When empty, next equals finalElement, so the first nextChar throws.
     */
    private var next = if (hasNext) first.code else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextChar(): Char {
        val value = next
        // Ends on equality with last, so last must be reachable from first by step. Example: 'a',
        // 'c', step 1 gives a, b, c, then throws.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value.toChar()
    }
}
