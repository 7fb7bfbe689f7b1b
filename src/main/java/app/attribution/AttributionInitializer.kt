/*
 * Sets up attribution and campaign-strategy handling at app start, and reports a nuser attribution
 * record to the server as a BiItemSet event. init builds a fetcher over the config service, a
 * cache over DataStore and a forwarder that sends JSON params. It hands all three to
 * CampaignStrategyManager, starts GaldeliaManager with a callback that passes results and fields
 * onward, registers the nuser id callback, and finally launches fetchAndCache on the shared IO
 * scope. Sends go through a two-attempt retry, and params that still fail are kept in
 * DataStore.pendingParams for consumePendingBiItemSet to resend. init must run first, because
 * sendBiItemSet aborts while application is null.
 */
package app.attribution

import android.app.Application
import app.bi.BiManager
import app.bi.EventTracker
import app.net.api.ApiClient
import attribution.galdelia.AttributionCallback
import attribution.galdelia.AttributionResult
import attribution.galdelia.Logger2
import attribution.galdelia.GaldeliaConfig
import attribution.galdelia.GaldeliaManager
import campaign.strategy.CampaignStrategyApi
import campaign.strategy.CampaignStrategyCache
import campaign.strategy.CampaignStrategyConfig
import campaign.strategy.CampaignStrategyFetcher
import campaign.strategy.CampaignStrategyManager
import campaign.strategy.StrategyCache
import com.welviza.strategy.CampaignStrategyItem
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.BiItemSetEvent
import com.galtenor.kxqp.model.BiItemSetHeader
import com.galtenor.kxqp.model.BiItemSetRequest
import com.galtenor.kxqp.model.BiItemSetUser
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.NewUserHelper
import com.galtenor.kxqp.util.SafeLogger
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Application 级别的归因初始化器。
 *
 * 职责：
 * 1. 接管 attributionResolved / userFields / trackEvent 等回调；
 * 2. 把 Nuser bi_item_set 上报能力注入到归因策略中。
 */
object AttributionInitializer {

    /**
     * Guards init so that any later call returns at once without registering anything again. It is
     * set before any work is done, so a call that throws partway still counts as done.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * A separate one-time flag for launching fetchAndCache; it is only checked inside init, after
     * initialized has already let the caller through.
     */
    private val startupStarted = AtomicBoolean(false)
    private val gson = Gson()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later fetches,
     * forwards and pending resends can still run. The same scope is passed to both
     * CampaignStrategyManager and Galdelia.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Volatile so that coroutines on IO threads see the value written by init; it stays null until
     * init runs.
     */
    @Volatile
    private var application: Application? = null

    /** 发送参数日志 */
    private fun describeSendParams(params: String): String = "sendBiItemSet() params=$params"

    /** 发送结果日志 */
    private fun describeSendResult(success: Boolean): String = "sendBiItemSet() → success=$success"

    private fun firstSendMessage(): String = "sendBiItemSetWithRetry() 第1次发送"

    private fun retryAfterFailureMessage(): String = "sendBiItemSetWithRetry() 第1次失败，等待 3s 后重试"

    private fun secondSendMessage(): String = "sendBiItemSetWithRetry() 第2次发送"

    private fun pendingFoundMessage(): String = "consumePendingBiItemSet() 发现 pending 缓存，开始重试上报"

    private fun retrySucceededMessage(): String = "consumePendingBiItemSet() 重试上报成功，清除 pending"

    private fun retryFailedMessage(): String = "consumePendingBiItemSet() 重试上报仍失败，保留 pending"

    private fun noPendingMessage(): String = "consumePendingBiItemSet() 无 pending 缓存，跳过"

    private fun forwardParamsMessage(
        adNetwork: String?, remoteCampaignId: String?, nuserId: String, campaignName: String?
    ) = "NuserCampaignForwarder.forward() " +
            " adNetwork=$adNetwork remoteCampaignId=$remoteCampaignId nuserId=$nuserId campaignName=$campaignName"

    private fun forwardSuccessMessage(): String = "NuserCampaignForwarder.forward() → BiItemSet 上报成功，清除 pending"

    private fun forwardFailureMessage(): String = "NuserCampaignForwarder.forward() → BiItemSet 上报失败，写入 pending 缓存"

    /**
     * Wires the strategy fetcher, storage and forwarder into CampaignStrategyManager, then starts
     * Galdelia, then launches strategy startup. Only the first call has any effect.
     */
    fun init(application: Application, galdeliaApiKey: String) {
        // compareAndSet lets exactly one caller through, even when several threads call init at
        // the same time.
        if (!initialized.compareAndSet(false, true)) return
        this.application = application

        val strategyFetcher = object : CampaignStrategyFetcher {
            override suspend fun fetch(): List<CampaignStrategyItem>? {
                // An exception from the call becomes null, and so does a response whose isSuccess
                // is false, so the manager gets the same null for a network failure and a server
                // error.
                val response = runCatching {
                    ApiClient.getConfigService().fetchCampaignStrategy()
                }.getOrNull() ?: return null
                return if (response.isSuccess) {
                    // Maps each server item's cid to remoteCampaignId and its sid to
                    // strategyLabel; a null data field gives a null list.
                    response.data?.map { CampaignStrategyItem(remoteCampaignId = it.cid, strategyLabel = it.sid) }.also {
                        // 仅构建日志消息，不输出
                        val countMessage = "fetchList() → count=${it?.size}"
                    }
                } else {
                    val errorMessage = "fetchList() → server error code=${response.code} msg=${response.msg}"
                    null
                }
            }
        }

        val strategyStore = object : StrategyCache {
            override fun loadDecision(): CampaignStrategyCache? {
                val cid = DataStore.remoteCampaignId.get()
                val sid = DataStore.strategyLabel.get()
                // An empty stored campaign id means no decision is saved, even when a label is
                // present; for example, cid "" with sid "x" returns null.
                return if (cid.isNotEmpty()) CampaignStrategyCache(cid, sid) else null
            }

            override fun saveDecision(cache: CampaignStrategyCache, isRemote: Boolean) {
                val decisionMessage = "saveStrategyDecision() isRemote=$isRemote " +
                        "remoteCampaignId=${cache.remoteCampaignId} strategyLabel=${cache.strategyLabel}"
                // Overwrites any earlier decision with both values; isRemote does not change what
                // is stored.
                DataStore.remoteCampaignId.value = cache.remoteCampaignId
                DataStore.strategyLabel.value = cache.strategyLabel
                BiManager.reportAttr("campaign_strategy_id", cache.strategyLabel)
            }

            override fun loadLastForwardedNuserId(): String? = DataStore.lastNuserId.value

            override fun saveLastForwardedNuserId(nuserId: String) {
                val nuserIdMessage = "saveLastForwardedNuserId() nuserId=$nuserId"
                DataStore.lastNuserId.value = nuserId
            }

            override fun saveStrategyList(list: List<CampaignStrategyItem>) {
                val countMessage = "saveStrategyList() count=${list.size}"
                // Stored as a JSON array string, which loadStrategyList reads back through
                // Array::class because the element type of a List is erased at runtime.
                DataStore.strategyList.value = gson.toJson(list)
            }

            override fun loadStrategyList(): List<CampaignStrategyItem>? {
                val json = DataStore.strategyList.get()
                // A missing or empty string means nothing is cached, and malformed JSON also
                // yields null through runCatching instead of throwing.
                if (json.isNullOrEmpty()) return null
                return runCatching {
                    gson.fromJson(json, Array<CampaignStrategyItem>::class.java)?.toList()
                }.getOrNull()
            }
        }

        val nuserCampaignForwarder = object : CampaignStrategyApi {
            override suspend fun forward(
                nuserId: String, remoteCampaignId: String?, campaignName: String?, adNetwork: String?
            ) {
                val paramsMessage = { forwardParamsMessage(adNetwork, remoteCampaignId, nuserId, campaignName) }
                // Null arguments become empty strings, so the JSON always carries all five keys;
                // for example, adNetwork null gives "ad_network":"".
                val params = JSONObject().apply {
                    put("item_name", "nuser_attribution")
                    put("item_id", nuserId)
                    put("ad_network", adNetwork ?: "")
                    put("remote_campaign_id", remoteCampaignId ?: "")
                    put("campaign_name", campaignName ?: "")
                }.toString()

                // Success clears pending; failure overwrites pending with these params, so only
                // the most recent failed forward is kept.
                val success = sendBiItemSetWithRetry(params)
                if (success) {
                    val successMessage = { forwardSuccessMessage() }
                    DataStore.pendingParams.value = ""
                } else {
                    val failureMessage = { forwardFailureMessage() }
                    DataStore.pendingParams.value = params
                }
            }
        }

        val quietLogger = object : Logger2 {
            override val isEnabled = false
        }
        // configure runs before GaldeliaManager.init, so the manager already holds its fetcher,
        // storage and forwarder by the time onResult can call it.
        CampaignStrategyManager.configure(
            CampaignStrategyConfig(
                fetcher = strategyFetcher,
                storage = strategyStore,
                scope = scope,
                logger = quietLogger,
                nuserCampaignForwarder = nuserCampaignForwarder
            )
        )

        GaldeliaManager.init(
            applicationContext = application,
            apiKey = galdeliaApiKey,
            config = GaldeliaConfig(
                scope = scope,
                logger = object : Logger2 {
                    override val isEnabled = false
                },
                attributionCallback = object : AttributionCallback {
                    override fun setCommonProperties(fields: Map<String, Any?>) {
                        // Entries with null values are dropped first, so the !! never throws; for
                        // example, {a=1, b=null} becomes a HashMap holding {a=1}.
                        BiManager.reportAttrs(HashMap(fields.filterValues { it != null }.mapValues { it.value!! }))
                    }

                    override fun trackEvent(eventName: String, params: Map<String, Any?>) {
                        // The params lambda returns the incoming map unchanged.
                        EventTracker.trackWithParams(eventName) { params }
                    }

                    override fun onResult(result: AttributionResult) {
                        val resultMessage = "onAttributionResolved() result=$result"
                        CampaignStrategyManager.onAttributionResolved(result)
                    }
                }
            )
        )
        // The nuser id that NewUserHelper gets from the server is what the forwarder reports.
        NewUserHelper.setInfoCallback { nuserId, _ -> CampaignStrategyManager.onNuserIdResolved(nuserId) }
        // Start is launched only after configure and GaldeliaManager.init have returned, so the
        // manager already has its fetcher, storage and forwarder.
        if (startupStarted.compareAndSet(false, true)) {
            // Runs on the IO scope, so init returns before the fetch finishes.
            scope.launch {
                CampaignStrategyManager.fetchAndCache()
            }
        }
    }

    /**
     * Never throws: a missing app, any exception from reportBiItemSet, and a non-success response
     * all come back as false.
     */
    private suspend fun sendBiItemSet(params: String): Boolean {
        val app = application
        if (app == null) {
            SafeLogger.log("AttributionInit", "sendBiItemSet() app 为 null，中止")
            return false
        }
        // 仅构建日志消息，不输出
        val paramsMessage = { describeSendParams(params) }
        val success = runCatching {
            // Sends one "__item_set" event that carries the params string and the current time,
            // with the app name read from resources as the header.
            ApiClient.getConfigService().reportBiItemSet(
                BiItemSetRequest(
                    user = BiItemSetUser("__rangers"),
                    header = BiItemSetHeader(app.getString(R.string.da_app_name)),
                    events = listOf(
                        BiItemSetEvent(
                            event = "__item_set",
                            params = params,
                            localTimeMs = System.currentTimeMillis()
                        )
                    )
                )
            ).isSuccess
        }.getOrDefault(false)
        val resultMessage = { describeSendResult(success) }
        return success
    }

    private suspend fun sendBiItemSetWithRetry(params: String): Boolean {
        val firstMessage = { firstSendMessage() }
        // Makes at most two attempts. A first success returns with no delay; otherwise it waits
        // 3000 ms and returns the second result, so the worst case adds 3 s plus two request
        // durations.
        if (sendBiItemSet(params)) return true
        val retryMessage = { retryAfterFailureMessage() }
        delay(3_000)
        val secondMessage = { secondSendMessage() }
        return sendBiItemSet(params)
    }

    /**
     * 将 pending 缓存的 BiItemSet 参数重新上报。
     */
    fun consumePendingBiItemSet() {
        // Asynchronous: the caller returns immediately, and the result only shows in DataStore.
        scope.launch {
            val pending = DataStore.pendingParams.value
            // An empty string means nothing is pending, so nothing is sent.
            if (pending.isEmpty()) { val skipMessage = { noPendingMessage() }; return@launch }
            val foundMessage = { pendingFoundMessage() }
            val success = sendBiItemSetWithRetry(pending)
            if (success) {
                val succeededMessage = { retrySucceededMessage() }
                // Clears pending only if it still holds what was sent, so a newer failure stored
                // meanwhile is kept. For example, pending is A, the forwarder writes B during the
                // retry, A succeeds, and B stays.
                if (DataStore.pendingParams.value == pending) DataStore.pendingParams.value = ""
            } else {
                // A failure writes nothing, so the pending params stay for the next call.
                val failedMessage = { retryFailedMessage() }
            }
        }
    }
}
