/*
 * What the TopOn SDK stand-in's full-screen ads (interstitial, rewarded video; not served) share:
 * one ad loaded from the stand-in's own state, used up when the placeholder shows it.
 */
package adstub

import android.app.Activity
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.ATAdStatusInfo
import com.brilano.sdk.core.api.ATSDK
import com.brilano.sdk.core.api.AdError

abstract class TopOnFullScreenAd<L : Any>(private val placementId: String, private val format: String, private val label: String) {
    protected var listener: L? = null
    private var loaded: ATAdInfo? = null

    val isAdReady: Boolean get() = loaded != null

    fun setAdListener(listener: L?) {
        this.listener = listener
    }

    fun checkAdStatus(): ATAdStatusInfo = ATAdStatusInfo(isAdReady, loaded)

    fun load() {
        val error = ATSDK.loadError(placementId)
        ATSDK.deliver {
            if (error != null) {
                listener?.onFailed(error)
            } else {
                loaded = ATAdInfo(placementId, format)
                listener?.onLoaded()
            }
        }
    }

    fun show(activity: Activity) {
        val info = loaded ?: return
        // A shown ad is used up, as in the SDK.
        loaded = null
        Placeholder.show(activity, label, onClick = { listener?.onClicked(info) }, onClose = { listener?.onClosed(info) }) {
            listener?.onShown(info)
        }
    }

    protected abstract fun L.onLoaded()
    protected abstract fun L.onFailed(error: AdError)
    protected abstract fun L.onShown(info: ATAdInfo)
    protected abstract fun L.onClicked(info: ATAdInfo)
    protected abstract fun L.onClosed(info: ATAdInfo)
}
