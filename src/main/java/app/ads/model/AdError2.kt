package app.ads.model

/**
 * An ad load or show error: the network's own code and message, or one of the app's codes below.
 */
class AdError2(val code: Int, val message: String?) {

    override fun toString(): String = "AdError2(code=$code, message=$message)"

    /** Two errors are the same when their code and message are. */
    override fun equals(other: Any?): Boolean = other is AdError2 && other.code == code && other.message == message

    override fun hashCode(): Int = 31 * code + (message?.hashCode() ?: 0)

    /** The same app errors, reached as AdError2.factory.x(). */
    object Factory {
        fun noCachedAd() = AdError2(-1003, "no cached ad")
        fun unknownError() = AdError2(-1000, "unknown error")
        fun unsupported() = AdError2(-1009, "ad type not supported")
        fun defaultError() = AdError2(-1000, "unknown error")
    }

    companion object {
        val factory = Factory
        val AdErrorFactory = Factory

        fun noShowableAd() = AdError2(-1001, "config has no ad of a showable type")
        fun notBidOrInterstitial() = AdError2(-1002, "ad is neither bidding nor interstitial")
        fun timeoutError() = AdError2(-1004, "load timeout")
        fun showTimeout() = AdError2(-1005, "show timeout")
        fun factoryNotFound() = AdError2(-1006, "ad factory not found")
        fun loaderNotFound() = AdError2(-1007, "ad loader not found")
        fun notLoaded() = AdError2(-1008, "ad not loaded")
        fun adTypeNotSupported() = AdError2(-1009, "ad type not supported")
        fun adNotReady() = AdError2(-1010, "ad not ready")
        fun notReady() = AdError2(-1010, "ad not ready")
        fun noFill() = AdError2(-1011, "no fill")
        fun loadFailed() = AdError2(-1012, "load failed")
        fun invalidAdData() = AdError2(-1013, "invalid ad data")
        fun missingAdData() = AdError2(-1014, "missing ad data")
        fun missingBean() = AdError2(-1015, "missing api bean")
        fun emptyUrl() = AdError2(-1016, "empty url")
        fun noAdView() = AdError2(-1017, "no ad view")
        fun playFailed() = AdError2(-1018, "play failed")
        fun playbackError() = AdError2(-1019, "playback error")
        fun notRewarded() = AdError2(-1020, "reward not earned")
        fun showFailed() = AdError2(-1021, "show failed")

        /** The ad closed before its reward was earned: the reward screen asks to try again. */
        fun claimFailedError() = notRewarded()
    }
}
