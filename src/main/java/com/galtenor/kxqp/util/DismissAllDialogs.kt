/*
 * Under AssetPacksUtil's lock, dismisses the dialog held in each of the six shared slots and nulls
 * every slot, but only while the given activity is still alive.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import app.util.text.dismissDialogSafely

internal class DismissAllDialogs(
    private val activity: Activity?,
) {
    suspend fun run() {
        synchronized(AssetPacksUtil.lock) {
            val safeActivity = activity
            // A null, finishing or destroyed activity returns early, leaving every slot and its
            // dialog untouched.
            if (safeActivity == null || safeActivity.isFinishing || safeActivity.isDestroyed) {
                return
            }

            // 所有对话框引用的可变属性
            listOf(
                AssetPacksUtil::getUnzipDialog to AssetPacksUtil::setUnzipDialog,
                AssetPacksUtil::getMergeDialog to AssetPacksUtil::setMergeDialog,
                AssetPacksUtil::getCopyDialog to AssetPacksUtil::setCopyDialog,
                AssetPacksUtil::getNetworkErrorDialog to AssetPacksUtil::setNetworkErrorDialog,
                AssetPacksUtil::getDownloadDialog to AssetPacksUtil::setDownloadDialog,
                AssetPacksUtil::getFatalErrorDialog to AssetPacksUtil::setFatalErrorDialog,
            ).forEach { (getter, setter) ->
                val dialog = getter()
                try {
                    // The dismiss listener is removed first, so closing the dialog does not fire
                    // callbacks such as the one DownloadHintDialog sets to run onCancel.
                    dialog?.setOnDismissListener(null)
                    dialog?.dismissDialogSafely()
                } catch (_: Exception) {
                    // 忽略可能的异常
                } finally {
                    // The slot is cleared in finally, so it is emptied even when dismissing
                    // throws.
                    setter(null)
                }
            }

        }
    }
}
