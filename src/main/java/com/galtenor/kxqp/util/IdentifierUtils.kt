/*
 * Fetches the app set id and the advertising id off the main thread, saves each to its DataStore
 * entry, then hands it to the optional callback; errors caught here are only printed.
 */
package com.galtenor.kxqp.util

import android.annotation.SuppressLint
import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import app.util.text.launchIo

object IdentifierUtils {

    fun getAppSetId(
        context: Context,
        supplier: (String) -> Unit = {}
    ){
        launchIo {
            try{
                val client = AppSet.getClient(context)
                // The id arrives later in the success listener, so the callback runs only on
                // success.
                client.appSetIdInfo.addOnSuccessListener { info->
                    val appSetId = info.id
                    // Persist the id before handing it to the caller
                    DataStore.appSetIdEntry().save(appSetId)
                    supplier.invoke(appSetId)
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    @SuppressLint("AdvertisingIdPolicy")
    fun getGAid(
        context: Context,
        supplier: (String) -> Unit = {}
    ){
        launchIo {
            try{
                // This call blocks, so it runs inside launchIo.
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // A null id is saved and passed on as an empty string.
                val gAid = adInfo.id?:""
                DataStore.gaidEntry().save(gAid)
                supplier.invoke(gAid)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
