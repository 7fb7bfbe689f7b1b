/*
 * Enumerates ad lifecycle steps from show opportunity through frequency check, request, fill,
 * bidding, display, click, payment and close, each with an AdAction description.
 */
package ad.event

enum class AdEvent(private val description: String) : AdAction {
    SHOW_CHANCE("广告展示机会"),
    FREQUENCY_CHECK("频控判断开始"),
    FREQUENCY_SUCCESS("频控满足"),
    CONFIG_LEGAL("广告配置存在"),
    START_REQUEST("发起请求动作"),
    AD_LOADED("广告填充"),
    BIDDING_SUCCESS("广告比价成功"),
    START_SHOW("广告展示"),
    SHOW_SUCCESS("广告展示回调"),
    CLICK("点击"),
    AD_PAID("广告支付"),
    AD_CLOSE("广告关闭");

    override fun getDescription(): String = description
}
