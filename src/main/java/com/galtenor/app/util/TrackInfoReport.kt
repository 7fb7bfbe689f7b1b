/*
 * Keeps the server updated with the device's tracking identifiers, and sends a TrackInfo only when
 * it differs from the last one the server accepted. init schedules a first report and registers
 * one listener on six DataStore values. Every change reschedules the report, and scheduleReport
 * cancels the pending job, so a burst of changes within 5 seconds ends in one report. doReport
 * skips when cid, uid and partnerId are all empty and compares against the JSON stored in
 * lastTrackInfo. It writes that JSON back only after a successful response, so a failed send is
 * retried on the next change.
 */
package com.galtenor.app.util

import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.bean.DeviceAttribution
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.TrackInfo
import com.google.gson.JsonSyntaxException
import ed.CoroutineLauncher
import kotlinx.coroutines.Job
import app.network.ApiClient
import java.util.concurrent.TimeUnit

/**
 * Reports tracking info for the device.
 */
object TrackInfoReport {
    /**
     * One listener instance is shared by every observed value. The new value itself is ignored,
     * and only a reschedule happens.
     */
    private val dataListener: (String) -> Unit = { handleDataChange(it) }
    /**
     * The pending delayed report, replaced on each schedule so that at most one is waiting.
     */
    private var reportJob: Job? = null

    private fun handleDataChange(value: String) {
        scheduleReport()
    }


    /**
     * Synchronized so two reports cannot overlap and both send and store the same info.
     */
    @Synchronized
    private fun doReport() {
        val cid = DataStore.cid.get() as String?
        val uid = DataStore.uid.get() as String?
        val partnerId = DataStore.partnerId.get() as String?
        // Nothing is reported until at least one of the ids is known.
        val allEmpty = listOf<String?>(cid, uid, partnerId).all { TextUtils.isEmpty(it) }
        if (allEmpty) {
            return
        }
        val deviceAttribution = DataStore.deviceAttribution.get() as DeviceAttribution?
        val uuidLogin = DataStore.uuidLogin.get() as String?
        val gadid = DataStore.gadid.get() as String?
        val currTrackInfo = TrackInfo(
            cid,
            uid,
            partnerId,
            deviceAttribution?.mediaSource,
            deviceAttribution?.campaign,
            deviceAttribution?.adSet,
            uuidLogin,
            gadid
        )
        val oldTrackInfoStr = DataStore.lastTrackInfo.get() as String?
        val oldTrackInfo = try {
            // Missing or unparsable stored JSON gives a null oldTrackInfo, so the comparison below
            // fails and the report is sent.
            JsonUtil.getGson().fromJson(oldTrackInfoStr, TrackInfo::class.java) as TrackInfo?
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
        StringBuilder().append("report: currTrackInfo = ").append(currTrackInfo).append(" oldTrackInfo = ")
            .append(oldTrackInfo)
        // Nothing is sent when the current info equals the last accepted one.
        if (currTrackInfo == oldTrackInfo) {
            return
        }
        try {
            // The call waits on get() for the response. Any exception ends the attempt without
            // updating lastTrackInfo.
            val serverResponse = ApiClient.getService().reportTrackInfo(currTrackInfo).h().get() as ResponseData<*>
            StringBuilder().append("report: onSuccess: responseData = ").append(serverResponse)
            if (serverResponse.isSuccess()) {
                // Storing the info only on success makes an unchanged TrackInfo resend after a
                // failure.
                DataStore.lastTrackInfo.set(JsonUtil.toJson2(currTrackInfo))
            }
        } catch (e: Exception) {
            StringBuilder().append("report: onError: e = ").append(e)
        }
    }

    private fun scheduleReport() {
        // Debounce step: for example, changes at 0 s and 3 s cancel the first job and give a
        // single report at about 8 s.
        reportJob?.cancel()
        reportJob = CoroutineLauncher.launchDelayed(TimeUnit.SECONDS.toMillis(5)) {
            doReport()
        }
    }

    fun init(context: Context) {
        CoroutineLauncher.launch {
            // The first scheduled report covers values that are already stored before any change
            // arrives.
            scheduleReport()
            DataStore.cid.observe(dataListener)
            DataStore.uid.observe(dataListener)
            DataStore.partnerId.observe(dataListener)
            // trackExtra is not part of TrackInfo. Its changes start a report attempt that stops
            // at the equality check unless another field also changed.
            DataStore.trackExtra.observe(dataListener)
            DataStore.uuidLogin.observe(dataListener)
            DataStore.gadid.observe(dataListener)

            // The fetched uid is written after the observers are registered, so storing it fires
            // the uid listener and schedules a report.
            UidProvider.fetch(context) {
                DataStore.uid.set(it)
            }
        }
    }
}
