/*
 * Lists the steps of the ad loading chain (cache checks, realtime and cached requests, timeouts
 * and SDK initialization), each carrying a description exposed through AdAction.
 */
package ad.event

enum class AdChainEvent(private val description: String) : AdAction {
    CHECK_CACHE("广告链路-检查缓存"),
    CHECK_CACHE_LEGAL("广告链路-检查缓存有效"),
    RUNTIME_START_REQUEST("广告链路-发起实时请求"),
    RUNTIME_AD_LOADED("广告链路-实时广告平台填充"),
    RUNTIME_TIMEOUT_AD_LOADED("广告链路-实时广告超时填充"),
    START_TIMEOUT("广告链路-开始计时"),
    SDK_CHECK_INIT("广告链路-检查SDK初始化"),
    SDK_INIT_DONE("广告链路-SDK初始化完成"),
    CACHE_START_REQUEST("广告链路-缓存广告-发起请求"),
    CACHE_AD_LOADED("广告链路-缓存广告-平台填充"),
    CACHE_TIMEOUT_AD_LOADED("广告链路-缓存广告-超时填充");

    override fun getDescription(): String = description
}
