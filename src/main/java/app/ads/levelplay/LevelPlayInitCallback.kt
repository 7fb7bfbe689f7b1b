/*
 * Adapts the LevelPlay init listener to two plain callbacks: the failure one runs on onInitFailed
 * and the success one on onInitSuccess. Neither the error nor the configuration is passed on.
 */
package app.ads.levelplay

import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener

/**
 * The failure callback comes first, and LevelPlayProvider passes its callbacks in that same order.
 */
class LevelPlayInitCallback(
    private val failedCallback: () -> Unit,
    private val successCallback: () -> Unit,
) : LevelPlayInitListener {
    override fun onInitFailed(error: LevelPlayInitError) {
        "onInitFailed: error = $error"
        failedCallback.invoke()
    }

    override fun onInitSuccess(configuration: LevelPlayConfiguration) {
        "onInitSuccess: configuration = $configuration"
        successCallback.invoke()
    }
}
