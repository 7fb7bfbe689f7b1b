/*
 * Edits a mutable list in place: an append capped at a size, and moving an element.
 */
package app.util.text

fun <T> MutableList<T>.addWithLimit(value: T, maxSize: Int) {
    add(value)
    // Only the head element is removed, so a list that is already over maxSize shrinks by just one
    // per call.
    if (size > maxSize) {
        removeAt(0)
    }
}

fun <T> MutableList<T>.moveElement(fromIndex: Int, toIndex: Int) {
    if (fromIndex == toIndex) return

    val element = this[fromIndex]
    var currentIndex = fromIndex

    if (fromIndex < toIndex) {
        while (currentIndex < toIndex) {
            this[currentIndex] = this[currentIndex + 1]
            currentIndex++
        }
    } else {
        while (currentIndex > toIndex) {
            this[currentIndex] = this[currentIndex - 1]
            currentIndex--
        }
    }

    // For example, moving [a,b,c,d] from index 0 to 2 first shifts it to [b,c,c,d], and this line
    // then gives [b,c,a,d].
    this[toIndex] = element
}
