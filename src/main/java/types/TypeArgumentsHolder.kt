package types

import typesystem.TypeArgument

/**
 * 类型参数容器：当前层的类型构造器、它的类型实参以及可空的外层类型。
 *
 * 对 Java 侧，outerType 在构造时可能是 null；这里是 Kotlin，用可空类型表达即可。
 */
class TypeArgumentsHolder(
    private val classifierDescriptor: ClassifierDescriptor,
    private val arguments: List<TypeArgument>,
    private val outerType: TypeArgumentsHolder?
) {

    /**
     * 当前层的类型构造器。
     */
    fun classifier(): ClassifierDescriptor = classifierDescriptor

    /**
     * classifier 的类型实参列表。
     */
    fun arguments(): List<TypeArgument> = arguments

    /**
     * 外层类型，如果不适用就是 null。
     * 这里 Kotlin 版本用可空的属性体现。
     */
    fun outerType(): TypeArgumentsHolder? = outerType
}
