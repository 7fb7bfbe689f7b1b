package callback

/**
 * What the server's login check (ZmLoginRequester) tells its caller. Each method does nothing
 * unless the caller overrides it.
 */
interface LoginCallback {
    /** The account is in use on another device: sign in again. */
    fun onReLoginRequired() {}

    /** The server has deleted the account. */
    fun onAccountDeleted() {}

    /** The server's answer ended VIP. */
    fun onVipChanged() {}

    /** The request ended, whatever its answer. */
    fun onFinished() {}
}
