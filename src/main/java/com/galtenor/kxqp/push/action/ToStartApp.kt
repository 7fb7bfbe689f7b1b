/*
 * Handles push type 3 by launching the clone app identified by the push's uid and clickPkg. It
 * acts only when InitialData holds an entry for that pair.
 */
package com.galtenor.kxqp.push.action

import android.content.Context
import android.text.TextUtils

import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.ui.InitialData
import com.galtenor.kxqp.util.AppStartUtil

/**
 * 打开启动App
 */
class ToStartApp : Action {

    override fun match(context: Context, data: PushData): Boolean {
        return data.type == 3 &&
                !TextUtils.isEmpty(data.clickPkg) &&
                InitialData.getInstance(context).searchEInfo(data.uid, data.clickPkg) != null
    }

    override fun handIntent(context: Context, data: PushData): Boolean {
        return if (match(context, data)) {
            // This repeats the lookup done in match. The null check still returns false if the
            // entry is gone by the second call.
            val info =
                InitialData.getInstance(context).searchEInfo(data.uid, data.clickPkg)
            if (info != null) {
                AppStartUtil.startCloneApp(context, info)
                true
            } else {
                false
            }
        } else false
    }
}
