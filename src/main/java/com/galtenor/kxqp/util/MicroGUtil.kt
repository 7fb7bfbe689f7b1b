/*
 * Decides whether a cloned app needs microG and whether microG is present. The package list merges
 * a fixed default set with a list downloaded from the server. The merged list lives in a lazily
 * created DefaultValueState that is rebuilt whenever the stored download changes.
 * requestMicroGListIfStale refreshes that download no more often than every two hours, and
 * isMicroGInstalled inspects the gms package inside a given clone uid.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.net.api.ApiClient
import com.galtenor.kxqp.model.ResponseData
import io.reactivex.Observable
import com.galtenor.kxqp.datastore.DataStore
import app.util.text.subscribeSafely
import app.manager.PlatformBridge
import datastore.DefaultValueState
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object MicroGUtil {
    private const val TAG = "MicroGUtil"

    private const val MICRO_G_PACKAGE = "com.google.android.gms"

    /**
     * Created on first use, which is also when the update listener below is registered.
     */
    private val microGList by lazy { createMicroGList() }

    private fun defaultMicroGList(): List<String> = listOf(
        "com.whatsapp",
        "com.android.chrome",
        "com.netease.newspike",
        "com.ss.android.ugc.trill",
        "com.wejoy.weplay.ar",
        "com.ea.gp.fifamobile",
        "com.hellotalk",
        "com.live.soulchill",
        "com.fun.share",
        "com.xparty.androidapp",
        "com.blockchainvault",
        "com.scopely.monopolygo"
    ) + DataStore.microGPackageList().get()

    private fun createMicroGList(): DefaultValueState<List<String>> {
        return DefaultValueState<List<String>>(defaultMicroGList()).also { holder ->
            // 存储的列表更新时重新合并默认列表
            DataStore.microGPackageList().doOnUpdate {
                // Rebuilds from the defaults plus the current stored list instead of appending, so
                // repeated updates do not pile up entries. A name found in both lists appears
                // twice, which contains() handles fine.
                holder.setValue(defaultMicroGList())
            }
        }
    }

    private fun microGList(): DefaultValueState<List<String>> = microGList

    fun isMicroGPackage(packageName: String) = microGList().getValue().contains(packageName)

    fun isMicroGInstalled(context: Context, uid: Int): Boolean {
        // True only when the gms package exists for that uid and its source path contains this
        // app's package name. A missing package, or any null along the chain, gives false.
        return PlatformBridge.getInstance().getPackageInfoSafe(uid, MICRO_G_PACKAGE, 0)
            ?.applicationInfo
            ?.sourceDir
            ?.contains(context.packageName) ?: false
    }

    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // Requires both a 64-bit process and PackageSupportCache reporting the package as
        // supported.
        return ApkFileUtil.is64BitProcess() && PackageSupportCache.isPackageSupported(context, packageName)
    }

    fun isMicroGAvailable(context: Context, addPackageName: String, packageName: String): Boolean {
        return isMicroGPackage(addPackageName)
                && isPackageInstalled(context, packageName)
    }

    fun requestMicroGListIfStale() {
        // Because of abs, a stored time more than two hours in the future also counts as stale.
        // The time is written only after a successful response, so a failure leaves it unchanged
        // and the next call requests again. For example, a last success 1.5 hours ago skips the
        // request, while 2.5 hours ago sends one.
        if (abs(System.currentTimeMillis() - DataStore.microGListRequestTime().read()) > TimeUnit.HOURS.toMillis(2L)) {
            @Suppress("UNCHECKED_CAST")
            (ApiClient.getDefaultService().requestMicoGList() as Observable<ResponseData<List<String>>>)
                .subscribeSafely(
                    { responseData ->
                        SafeLogger.logText(TAG, "requestMicoGList: onSuccess: responseData = $responseData")
                        if (responseData.isSuccess) {
                            DataStore.microGPackageList().set(responseData.data)
                            DataStore.microGListRequestTime().write(System.currentTimeMillis())
                        }
                    },
                    { throwable ->
                        "requestMicoGList: onError: throwable = $throwable"
                    })
        }
    }
}
