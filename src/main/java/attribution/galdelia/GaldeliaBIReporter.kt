/*
 * Turns attribution outcomes into analytics calls on the callback held in the config. A success
 * report builds one parameter map, sets the same values as common properties, and tracks the
 * success event. It then starts a coroutine on the config's scope that passes a reduced map to
 * sendParams. A timeout report only tracks its own event, with the cached installation ID as Tid.
 * Null strings become empty strings and opt becomes "in" or "out", so the maps handed to the
 * callback hold no null values.
 */
package attribution.galdelia

import kotlinx.coroutines.launch

/**
 * 归因信息 BI 上报封装类
 * 负责处理所有需要上报到 BI 系统的数据
 */
internal class GaldeliaBIReporter(private val config: GaldeliaConfig) {
    
    private val logTag = "GaldeliaAttribution.BIReporter"
    /**
     * This is a getter, so the logger is read from the config on every use rather than stored
     * once.
     */
    private val logger get() = config.logger
    
    /**
     * 上报成功事件和公共事件参数
     */
    fun reportSuccess(
        tid: String?,
        campaignName: String?,
        remoteCampaignId: String?,
        campaignId: String?,
        advertisingId: String?,
        adNetwork: String?,
        duration: Long,
        getDuration: Long,
        count: Int,
        userOptIn: Boolean
    ) {
        // Exceptions from building the map or from the host's trackEvent are caught and logged
        // here, so reportSuccess returns normally.
        try {
            // Example: tid null, duration 1200, userOptIn false gives Tid "", t_duration 1200 and
            // opt "out"; durations and count pass through unchanged.
            val successParams = mutableMapOf<String, Any?>(
                "Tid" to (tid ?: ""),
                "t_campaign_name" to (campaignName ?: ""),
                "t_remote_campaign_id" to (remoteCampaignId ?: ""),
                "t_campaign_id" to (campaignId ?: ""),
                "t_advertising_id" to (advertisingId ?: ""),
                "t_network" to (adNetwork ?: ""),
                "t_duration" to duration,
                "t_get_duration" to getDuration,
                "count" to count,
                "opt" to (if (userOptIn) "in" else "out")
            )
            
            // The message, including the map's toString, is built only when logging is enabled.
            if (logger.isEnabled) {
                logger.d(logTag, "上报成功事件: get_attribution_info_suss, params: $successParams")
            }
            
            // 设置事件公共属性
            reportPublicParams(tid, campaignName, remoteCampaignId, campaignId, advertisingId, adNetwork)
            
            // 同步埋点上报
            config.attributionCallback?.trackEvent("get_attribution_info_suss", successParams)
            
            // 异步上传归因参数到服务器
            uploadPublicParamsToServerAsync(tid, campaignName, remoteCampaignId, campaignId, advertisingId, adNetwork)
            
        } catch (e: Exception) {
            if (logger.isEnabled) {
                logger.d(logTag, "Failed to report success event")
            }
        }
    }
    
    /**
     * 上报超时事件
     */
    fun reportTimeout(
        duration: Long,
        getDuration: Long,
        count: Int,
        userOptIn: Boolean
    ) {
        try {
            // 获取缓存的 installation ID
            val installationId = GaldeliaManager.getCachedInstallationId()
            
            // Tid falls back to an empty string when no installation ID is cached; no campaign
            // fields, common properties or server upload are involved here.
            val timeoutParams = mutableMapOf<String, Any?>(
                "Tid" to (installationId ?: ""),
                "t_duration" to duration,
                "t_get_duration" to getDuration,
                "count" to count,
                "opt" to (if (userOptIn) "in" else "out")
            )
            
            if (logger.isEnabled) {
                logger.w(logTag, "上报超时事件: get_attribution_info_timeout, params: $timeoutParams")
            }
            
            // 同步埋点上报
            config.attributionCallback?.trackEvent("get_attribution_info_timeout", timeoutParams)
            
        } catch (e: Exception) {
            if (logger.isEnabled) {
                logger.e(logTag, "Failed to report timeout event", e)
            }
        }
    }
    
    /**
     * 设置事件公共属性
     */
    private fun reportPublicParams(
        tid: String?,
        campaignName: String?,
        remoteCampaignId: String?,
        campaignId: String?,
        advertisingId: String?,
        adNetwork: String?
    ) {
        // Because of this catch, a throwing setCommonProperties is only logged, and reportSuccess
        // still goes on to track the success event and start the upload.
        try {
            if (logger.isEnabled) {
                logger.d(logTag, "设置事件公共属性: tenjinid=$tid, galdelia_campaign_name=$campaignName, galdelia_remote_campaign_id=$remoteCampaignId, galdelia_campaign_id=$campaignId, galdelia_advertising_id=$advertisingId, galdelia_network=$adNetwork")
            }
            
            // These are the same values as the success event, under galdelia_ keys instead of t_
            // keys, with Tid named tenjinid.
            val properties = mapOf(
                "tenjinid" to (tid ?: ""),
                "galdelia_campaign_name" to (campaignName ?: ""),
                "galdelia_remote_campaign_id" to (remoteCampaignId ?: ""),
                "galdelia_campaign_id" to (campaignId ?: ""),
                "galdelia_advertising_id" to (advertisingId ?: ""),
                "galdelia_network" to (adNetwork ?: "")
            )
            
            // With no callback this call is skipped, but the success message below is still
            // logged.
            config.attributionCallback?.setCommonProperties(properties)
            
            if (logger.isEnabled) {
                logger.d(logTag, "✅ 事件公共属性设置成功: $properties")
            }
            
        } catch (e: Exception) {
            if (logger.isEnabled) {
                logger.e(logTag, "❌ 设置事件公共属性失败: ${e.message}", e)
            }
        }
    }
    
    /**
     * 异步上传归因参数
     */
    private fun uploadPublicParamsToServerAsync(
        tid: String?,
        campaignName: String?,
        remoteCampaignId: String?,
        campaignId: String?,
        advertisingId: String?,
        adNetwork: String?
    ) {
        // The callback is read once into a non-null local; with no callback, no coroutine is
        // started.
        val currentCallback = config.attributionCallback ?: return
        
        // These are the same six identifying fields as the success event, without durations, count
        // or opt.
        val params = mapOf(
            "Tid" to (tid ?: ""),
            "t_campaign_name" to (campaignName ?: ""),
            "t_remote_campaign_id" to (remoteCampaignId ?: ""),
            "t_campaign_id" to (campaignId ?: ""),
            "t_advertising_id" to (advertisingId ?: ""),
            "t_network" to (adNetwork ?: "")
        )
        
        // This returns at once; sendParams runs later on the config's scope, possibly after
        // reportSuccess has returned.
        config.scope.launch {
            try {
                if (logger.isEnabled) {
                    logger.d(logTag, "异步上传归因参数: $params")
                }
                // With the interface's default implementation this does nothing, yet the
                // completion message is still logged.
                currentCallback.sendParams(params)
                if (logger.isEnabled) {
                    logger.d(logTag, "✅ 归因参数上传完成")
                }
            } catch (e: Exception) {
                if (logger.isEnabled) {
                    logger.e(logTag, "❌ 异步上传归因参数失败: ${e.message}", e)
                }
            }
        }
    }
}
