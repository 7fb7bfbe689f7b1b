/*
 * Fetches the app set ID and the advertising ID inside CoroutineLauncher.notify, saves each to its
 * DataStore preference and passes it to an optional callback. Exceptions are printed and then
 * swallowed, so the callback may never run.
 */
package com.galtenor.app.util

import android.annotation.SuppressLint
import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import ext.CoroutineLauncher

object IdentifierUtils {

    fun getAppSetId(
        context: Context,
        supplier: (appSetId: String) -> Unit = {},
    ) {
        CoroutineLauncher.notify {
            try {
                val appSet = AppSet.getClient(context)

                // appSetIdInfo is a Play services Task, so the save and the callback run only from
                // its success listener, and a failed task goes unhandled here.
                val info = appSet.appSetIdInfo

                val handleAppSetId = { it: AppSetIdInfo ->
                    val appSetId = it.id
                    DataStore.appSetIdPref().save(appSetId)
                    supplier(appSetId)
                }

                info.addOnSuccessListener(handleAppSetId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @SuppressLint("AdvertisingIdPolicy")
    fun getGAid(
        context: Context,
        supplier: (gaid: String) -> Unit = {},
    ) {
        CoroutineLauncher.notify {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // A null ID is saved and reported as an empty string.
                val gaid = info.id ?: ""
                DataStore.gaidPref().save(gaid)
                supplier(gaid)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
