/*
 * An empty read-only Collection of Any: size is 0, contains returns false, and containsAll holds
 * only for an empty argument.
 */
package collections.adapters

/**
 * 只读的空集合。
 */
open class CollectionWrapper : Collection<Any> {

    override val size: Int
        get() = 0

    override fun isEmpty(): Boolean = true

    override fun contains(element: Any): Boolean = false

    override fun containsAll(elements: Collection<Any>): Boolean = elements.isEmpty()

    override fun iterator(): Iterator<Any> = emptyList<Any>().iterator()
}
