/*
 * Tracks one ad flow's place, cache and cold-launch state, and reports each action in a fixed
 * pending set at most once. reportAction goes through consumeAction, which removes the action from
 * pendingActions under the instance lock before building the statistic, so a second report of the
 * same action is dropped. Beans come from the supplied AdConfig's builder when it gives one,
 * otherwise from createStatBuilder with the current cache and cold-launch values.
 */
package ad.stats

import ads.AdStatisticTracker
import ads.PlaceFilter
import com.galtenor.kxqp.datastore.DataStore
import app.util.text.isTrue
import event.AdAction
import event.AdCheckEvent
import event.AdEventType
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 统计打点已经标记进行上报的次数串的信息
 */
class PreAdConfig(placeId: Int) {
    var placeId: Int = placeId
        private set
    /**
     * Computed once from the constructor argument; setPlaceId does not update it.
     */
    val placeIdText = placeId.toString()
    // 发起广告流程发生的时刻
    var startTimeMillis = 0L
        private set
    // 缓存状态
    var cache: Boolean ? =null
        private set
    // 冷启动的状态
    var coldLaunch: Boolean? = null
        private set
    // 暂存的、待上报的广告
    private val pendingActions = CopyOnWriteArrayList<AdAction>(listOf(
        AdCheckEvent.RUNTIME_START_REQUEST,
        AdCheckEvent.RUNTIME_AD_LOADED,
        AdEventType.AD_LOADED,
        AdEventType.BIDDING_SUCCESS))
    fun createStatBuilderForToc(tocAction: Int)= AdStatisticBean.Builder(placeId).setShowPlaceId(placeId).setCache(cache).setColdLaunch(coldLaunch).setTocAction(tocAction)
    fun createStatBuilder(action: AdAction)= AdStatisticBean.Builder(placeId).setCache(cache).setColdLaunch(coldLaunch).setAction(action)
    fun setPlaceId(placeId1:Int) = apply {
        this.placeId =placeId1
    }
    fun setCache(cache: Boolean?) = apply {
        this.cache = cache
    }

    fun setColdLaunch(coldLaunch: Boolean?) =apply {
        this.coldLaunch = coldLaunch
    }
    fun setStartTimeMillis(startTimeP: Long)=apply{
        this.startTimeMillis =startTimeP
    }

    /**
     * 统计打点的上报接口
     * */
    fun reportAction(stringKey2: AdAction, config: AdConfig ?= null) {
        consumeAction(stringKey2){
            resolveConfig(config, this, it)
        }
    }

   /**
    * Nothing is reported while the place isn't allowed or cache is true, and the action then stays
    * pending so a later call can still report it. Actions that are not in the list are never
    * reported.
    */
   @Synchronized
   fun consumeAction(stringKey2: AdAction, block: (AdAction) -> AdStatisticBean) {
       // 只有在允许广告打点的情况下进行上报
        if (PlaceFilter.alwaysAllowed(placeId) && !cache.isTrue()) {
            // 仅在待上报项未上报时进行操作
            if (pendingActions.remove(stringKey2)) {
                AdStatisticTracker.trackEvent(DataStore.appContext(),block.invoke(stringKey2))
            }
        }
    }

    private fun resolveConfig(
        config: AdConfig?,
        preAdConfig: PreAdConfig,
        stringKey2: AdAction
    ) = config?.statBuilderFor(stringKey2)?.build() ?: preAdConfig.createStatBuilder(stringKey2).build()


    override fun toString(): String {
        return "PreAdConfig(placeId=$placeId, coldLaunch=$coldLaunch, cache=$cache)"
    }


}
