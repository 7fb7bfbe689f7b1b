package com.galtenor.kxqp.util

import android.content.Context
import android.os.Build
import app.manager.PlatformBridge
import app.net.api.ApiClient
import app.prefs.SpManager
import com.galtenor.kxqp.model.FakeDeviceInfo
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The device identity that clones see: fetched from the server once a day, kept in the
 * "fake_device_info" preferences, and handed to the engine once per clone user.
 */
object FakeDeviceInfoManager {

    private const val SP_NAME = "fake_device_info"
    private const val KEY_INFO = "info"
    private const val KEY_TIME = "time"
    private val EXPIRY = TimeUnit.DAYS.toMillis(1)

    /** Fetches the info again when the stored one is older than a day. */
    @JvmStatic
    fun refreshIfExpired(context: Context) {
        val time = SpManager.getSpLong(context, SP_NAME, KEY_TIME, 0L)
        if (System.currentTimeMillis() - time < EXPIRY) return
        val body = JSONObject()
            .put("brand", Build.BRAND)
            .put("device", Build.DEVICE)
            .put("model", Build.MODEL)
            .put("product", Build.PRODUCT)
        ApiClient.getDefaultService().getFakeDeviceInfo(body)?.subscribe({ response ->
            val info = response?.data
            if (response != null && response.isSuccess() && info != null) {
                SpManager.putSpString(context, SP_NAME, KEY_INFO, JsonUtils.toJsonString(info))
                SpManager.putSpLong(context, SP_NAME, KEY_TIME, System.currentTimeMillis())
            }
        }, { })
    }

    /** Hands the stored info to the engine for [userId] unless that user already has it. */
    @JvmStatic
    fun checkFakeDeviceInfo(context: Context, userId: Int) {
        val json = SpManager.getSpString(context, SP_NAME, KEY_INFO, "")
        if (json.isEmpty() || SpManager.getSpString(context, SP_NAME, checkedKey(userId), "") == json) return
        val info = JsonUtils.getGson().fromJson(json, FakeDeviceInfo::class.java) ?: return
        val map = hashMapOf(
            "brand" to info.fakeBrand.orEmpty(),
            "device" to info.fakeDevice.orEmpty(),
            "model" to info.fakeModel.orEmpty(),
            "product" to info.fakeProduct.orEmpty()
        )
        if (PlatformBridge.getInstance().getPolicyMap(userId, map) >= 0) {
            SpManager.putSpString(context, SP_NAME, checkedKey(userId), json)
        }
    }

    /** Before a launch: a user whose info was replaced since the last check gets the new one. */
    @JvmStatic
    fun recheckFakeDeviceInfo(context: Context, userId: Int) = checkFakeDeviceInfo(context, userId)

    /** The clone user is gone; a new one with the same id gets the info again. */
    @JvmStatic
    fun clearFakeCheck(context: Context, userId: Int) =
        SpManager.removeSpValue(context, SP_NAME, checkedKey(userId))

    private fun checkedKey(userId: Int) = "checked_$userId"
}
