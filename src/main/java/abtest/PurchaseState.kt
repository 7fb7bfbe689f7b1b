/*
 * Defines four purchase states: normal, free trial, discount and error.
 */
package abtest

enum class PurchaseState {
    NORMAL,
    FREE_TRIAL,
    DISCOUNT,
    ERROR
}
