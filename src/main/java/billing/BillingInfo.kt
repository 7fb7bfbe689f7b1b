package billing

/**
 * A cloned app's space (zone) and package name, as the notification switch hands them on.
 */
class BillingInfo(val zone: Int, val packageName: String)
