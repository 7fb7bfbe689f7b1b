package app.billing

/** How a subscription product is offered; ERROR marks a config value that matched none. */
enum class OfferType { NORMAL, FREE_TRIAL, DISCOUNT, ERROR }
