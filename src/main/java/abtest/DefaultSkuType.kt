/*
 * Marks whether a SKU is the default id for its period and state.
 */
package abtest

enum class DefaultSkuType {
    DEFAULT,
    OTHER;
}
