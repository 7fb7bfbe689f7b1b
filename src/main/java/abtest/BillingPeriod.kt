/*
 * Billing periods that tag each catalog SKU and pick its lookup lists.
 */
package abtest

enum class BillingPeriod {
    WEEKLY,
    MONTHLY,
    QUARTERLY,
    YEARLY,
    ERROR;
}
