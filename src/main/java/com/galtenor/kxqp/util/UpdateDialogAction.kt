/*
 * Shows the checking-for-updates progress dialog while checkObbUpdateAction fetches server OBB
 * info.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.top.R
import kotlin.jvm.internal.Ref

internal fun ObbUtil.showUpdateDialog(
    context: Context,
    userDismiss: Ref.BooleanRef,
    onError: () -> Unit
) {
    setUpdateDialog(
        AssetPacksUtil.createProgressDialog(
            context,
            context.getString(R.string.checking_for_updates),
            {
                // The flag makes checkObbUpdateAction return after its fetch, and onError reports
                // the cancel; the second callback clears the stored reference.
                userDismiss.element = true
                CommonUtil.dismissDialog(getUpdateDialog())
                onError()
            },
            { setUpdateDialog(null) }
        )
    )
}
