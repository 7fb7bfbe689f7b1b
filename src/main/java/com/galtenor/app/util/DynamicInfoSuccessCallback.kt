/*
 * Applies a successful dynamic-info response: if its data differs from the held config, it
 * replaces the in-memory value and saves it as JSON.
 */
package com.galtenor.app.util

import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.DynamicInfo
import com.galtenor.kxqp.model.ResponseData
import md.c_2

object DynamicInfoSuccessCallback : c_2<ResponseData<DynamicInfo>> {
    override fun accept(it: ResponseData<DynamicInfo>) {
        if (it.isSuccess().not()) {
            return
        }

        val newInfo = it.data
        val oldInfo = RemoteConfig.getInfo().value
        // Uses DynamicInfo equality, so an unchanged payload skips both the memory update and the
        // write.
        val changed = newInfo != oldInfo

        if (changed.not()) {
            return
        }

        RemoteConfig.getInfo().value = it.data

        DataStore.dynamicInfoPref().put(JsonUtil.toJson(it.data))
    }
}
