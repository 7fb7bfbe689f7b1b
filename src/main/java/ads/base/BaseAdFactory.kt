package ads.base

import android.content.Context
import com.galtenor.kxqp.util.DrainableBuffer
import app.util.text.launchInScope
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseAdFactory {

    private var initialized: AtomicBoolean = AtomicBoolean(false)
    private val initCallbacks = DrainableBuffer<() -> Unit>()

    companion object {
        // Only the platform values 9 and 105 are supported; a null platform returns false.
        fun isSupportedPlatform(platform: Int?): Boolean {
            return listOf<Int?>(9, 105).contains(platform)
        }

        /** AdMob and TopOn ads bid against each other on price. */
        fun isBiddingPlatform(platform: Int?): Boolean {
            return listOf<Int?>(9, 105, 102, 106).contains(platform)
        }

        /** An AdMob ad is priced against the best TopOn price of its batch. */
        fun isPangleUseNewTopOnPriceLogic(adType: Int): Boolean {
            return isSupportedPlatform(adType)
        }
    }

    open fun createBannerAdapter(): BannerAdapter? {
        return null
    }

    open fun createNativeLoader(): BaseAdLoader? {
        return null
    }

    open fun createNativeIconLoader(): BaseAdLoader? {
        return null
    }

    open fun createRewardAd(): BaseAdNetwork? {
        return null
    }

    fun isInitialized(): Boolean {
        return initialized.get()
    }

    abstract fun createLoader(): AdProviderBase?

    /**
     * On the premise that it has not been initialized, initialize the current advertising platform
     * @param context application context
     * @param callback callback
     */
    fun initWithCheck(context: Context, callback: () -> Unit) {
        // Debug text only, never logged
        val initStateMessage = { "initWithCheck: init = $initialized $this" }
        if (initialized.get()) {
            callback.invoke()
            return
        }

        val callbackCheckMessage = { "initWithCheck: init callback check $this" }
        // When add reports true, the callback waits in the buffer for the drain and init is not
        // started again; otherwise this call starts init.
        if (initCallbacks.add(callback)) {
            // deliver later
            return
        }

        val initMessage = { "initWithCheck: init $this" }
        startInit(context, { onInitSuccess() }, { onInitFailed() })
    }

    protected abstract fun startInit(
        context: Context,
        successCallback: () -> Unit,
        failedCallback: () -> Unit,
    )

    private fun onInitSuccess() {
        val finishMessage = { "initWithCheck: init finish $this" }
        initialized.set(true)
        // The flag is set before draining, so later callers run their callback directly instead of
        // buffering it. Drained callbacks are launched, not run inline.
        initCallbacks.drain { pending -> launchInScope { pending() } }
    }

    private fun onInitFailed() {
        // Pending callbacks are dropped and never run; initialized stays false.
        initCallbacks.drain {  /*ignore callback when init failed*/ }
    }
}
