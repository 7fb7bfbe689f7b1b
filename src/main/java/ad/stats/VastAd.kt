package ad.stats

import java.util.EnumMap

/**
 * Vast 广告，包含 Vast 广告所有的数据
 * @property id 广告id
 * @property adSystem 广告系统类型
 * @property adTitle 广告标题
 * @property impressTracking 广告展示链接
 * @property vastVideoAd 广告视频部分
 * @property vastCompanionAd 非视频部分
 * @property price 价格
 * @property trackEvents 各播放事件对应的上报链接
 */
class VastAd {
    private var id: String? = null
    private var adSystem: String? = null
    private var adTitle: String? = null
    /**
     * Several impression URLs may be collected.
     */
    val impressTracking: MutableList<String> = mutableListOf()
    val vastVideoAd: VastVideoAd = VastVideoAd()
    val vastCompanionAd: VastCompanionAd = VastCompanionAd()
    /**
     * Stays 0.0 until a price is set.
     */
    private var price: Double = 0.0
    /**
     * Holds one URL per event, so storing an event again replaces its earlier URL.
     */
    val trackEvents: EnumMap<VastTrackingEvent, String> = EnumMap(VastTrackingEvent::class.java)

    fun getPrice() = price

    fun setAdSystem(adSystem: String?) {
        this.adSystem = adSystem
    }
    fun setAdTitle(adTitle: String?) {
        this.adTitle = adTitle
    }
    fun setId(id: String?) {
        this.id = id
    }
    fun setPrice(price: Double) {
        this.price = price
    }
    override fun toString(): String {
        return "VastAd(id=$id, adSystem=$adSystem, adTitle=$adTitle," +
                " impressTracking=$impressTracking, vastVideoAd=$vastVideoAd," +
                " vastCompanionAd=$vastCompanionAd, price=$price, trackEvents=$trackEvents)"
    }


}
