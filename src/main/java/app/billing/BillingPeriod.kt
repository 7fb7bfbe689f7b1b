package app.billing

/** Billing period for a subscription product. */
enum class BillingPeriod { WEEKLY, MONTHLY, QUARTERLY, YEARLY, ERROR }
