/*
 * Labels catalog entries; ProductCatalog marks each period's default entries DEFAULT.
 */
package app.billing

enum class ProductTag {
    DEFAULT,
    OTHER,
}
