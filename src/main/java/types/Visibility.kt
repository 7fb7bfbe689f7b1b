package types

abstract class Visibility protected constructor(
    /**
     * 可见性名字。
     * 这里暴露成 Java 风格 getter: getName()
     */
    open val name: String,

    val isExposed: Boolean
) {

    /**
     * 比较两个可见性，具体规则委托给 VisibilityComparator。
     */
    open fun compareVisibility(visibility: Visibility): Int? =
        VisibilityComparator.compare(this, visibility)

    /**
     * 规范化后的可见性，默认实现返回 this。
     */
    open fun normalize(): Visibility = this

    /**
     * Final, so every subclass prints exactly its name and cannot change toString.
     */
    final override fun toString(): String = name
}
