/*
 * Declares the Retrofit endpoints the app calls on its backend. They cover VM and virtual device
 * settings, login, ads and activities, rewarded-video VIP exchange, obb and asset-pack data, user
 * attributes, order checks, domain fallback and several reports. Retrofit builds the
 * implementation from these annotations. Each suspend method runs one HTTP request and returns the
 * decoded body, so it must be called from a coroutine. Most replies are wrapped in ResponseData,
 * but a few return a raw String, a ResponseBody, Any or an unwrapped model, and their callers
 * handle that body directly. The interface holds no state and enforces no call order.
 */
package app.api

import com.galtenor.kxqp.model.ActivityBannerInfo
import com.galtenor.kxqp.model.ActivityInfoM
import com.galtenor.kxqp.model.AdConfigResponse
import com.galtenor.kxqp.model.AssetPacksInfo
import com.galtenor.kxqp.model.BackupDomain
import com.galtenor.kxqp.model.BackupServiceDomain
import com.galtenor.kxqp.model.DoaConfig
import com.galtenor.kxqp.model.DomainException
import com.galtenor.kxqp.model.DynamicInfo
import com.galtenor.kxqp.model.FakeDeviceInfo
import com.galtenor.kxqp.model.FunctionSwitchResponse
import com.galtenor.kxqp.model.GetObbListResponse
import com.galtenor.kxqp.model.GmpWebhookRequest
import com.galtenor.kxqp.model.IpApiResponse
import com.galtenor.kxqp.model.LocalVip
import com.galtenor.kxqp.model.LoginResponse
import com.galtenor.kxqp.model.NewUserInfo
import com.galtenor.kxqp.model.ObbInfoResponse
import com.galtenor.kxqp.model.ProductResponse
import com.galtenor.kxqp.model.RecommendRequest
import com.galtenor.kxqp.model.RecommendResponse
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.RewardReport
import com.galtenor.kxqp.model.RewardRuleInfo
import com.galtenor.kxqp.model.RewardUserData
import com.galtenor.kxqp.model.ServiceAbInfo
import com.galtenor.kxqp.model.SplashInfo
import com.galtenor.kxqp.model.TrackInfo
import com.galtenor.kxqp.model.UpdateInfo
import com.galtenor.kxqp.model.UserParamsUpdateRequest
import com.galtenor.kxqp.model.VMFlagBean
import com.galtenor.kxqp.model.VmInfo

import java.util.ArrayList
import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * 获取虚拟机配置信息
     */
    @POST("https://api.appbackend.example/virtual/vm")
    suspend fun fetchVmInfo(@Body params: JSONObject): ResponseData<VmInfo>

    /**
     * 日志上报（分片上传）
     */
    @Headers(value = ["Connection:Keep-Alive", "Charset:UTF-8"])
    @Multipart
    @POST
    suspend fun uploadLogParts(
        @Url url: String,
        @PartMap mapBody: HashMap<String, RequestBody>
    ): String

    /**
     * 上报追踪id
     */
    @POST("https://api.appbackend.example/activity/reportid")
    suspend fun reportTrackId(@Body trackInfo: TrackInfo): ResponseData<Any>

    /**
     * 上报奖励行为数据
     */
    @POST("https://api.appbackend.example/video/done")
    suspend fun reportRewardDone(@Body params: JSONObject): ResponseData<RewardReport>

    /**
     * 登录接口
     */
    @POST("https://api.appbackend.example/login")
    suspend fun login(@Body params: JSONObject): ResponseData<LoginResponse>

    /**
     * 登出接口
     */
    @POST("https://api.appbackend.example/login/out")
    suspend fun logout(@Body params: JSONObject): ResponseData<Any>

    /**
     * 广告闪屏信息
     */
    @POST("https://api.appbackend.example/activity/adlast")
    suspend fun querySplashAds(@Body params: JSONObject): ResponseData<List<SplashInfo>>


    /**
     * 活动获取
     */
    @POST("https://api.appbackend.example/activity/ad")
    suspend fun queryActivity(@Body params: JSONObject = JSONObject()): ResponseData<List<ActivityInfoM>>

    /**
     * 海外广告次数
     */
    @POST("https://api.appbackend.example/overseaad/freqtime")
    suspend fun queryAdFreqTime(@Body params: JSONObject): ResponseData<List<AdConfigResponse>>

    /**
     * 请求动态接口
     */
    @GET("https://ad.appbackend.example/adService/ad/autoPubCnt")
    suspend fun fetchAutoPubCount(): ResponseData<DynamicInfo>

    /**
     * 动态请求配置
     */
    @GET("https://ad.appbackend.example/adService/ad/interstitialEcpm")
    suspend fun fetchInterstitialEcpm(@Query("country") country: String): ResponseData<Map<String, Map<String, List<Double>>>>
    /**
     * 请求活动导航条
     */
    @POST("https://api.appbackend.example/gamecloud/index")
    suspend fun queryActivityBanner(@Body params: JSONObject = JSONObject()): ResponseData<ActivityBannerInfo>


    /**
     * 获取服务器下发的mico包名
     */
    @POST("https://api.appbackend.example/plugin/mgpkgs")
    suspend fun requestMicoGList(@Body params: JSONObject = JSONObject()): ResponseData<List<String>>

    /**
     * 获取功能比例
     */
    @POST("https://api.appbackend.example/plugin/ratio")
    suspend fun requestFunctionSwitch(@Body params: JSONObject = JSONObject()): ResponseData<FunctionSwitchResponse>

    /**
     * 请求域名接口
     */
    @POST("https://domain.backupdomain.example/backup/domain/v1")
    suspend fun fetchBackupDomain(@Body params: DomainException): ResponseData<BackupDomain>

    /**
     * 获取虚拟设备品牌系列型号等信息
     */
    @POST("https://api.appbackend.example/virtual/model")
    suspend fun fetchFakeDeviceModel(@Body model: JSONObject): ResponseData<FakeDeviceInfo>

    /**
     * 抓取网页的地址
     */
    @GET()
    suspend fun fetchUrlString(@Url url: String): String

    /**
     * 抓取网页的地址
     */
    @GET
    suspend fun fetchUrlText(@Url url: String): String

    /**
     * 获取分包的信息
     */
    @POST("https://api.appbackend.example/pkgobb/assetpacksparts")
    suspend fun fetchAssetPacksParts(@Body params: JSONObject): ResponseData<AssetPacksInfo>

    /**
     * 检查 obb 信息
     */
    @POST("https://api.appbackend.example/pkgobb/checkobbv2")
    suspend fun checkObbV2(@Body params: JSONObject): ResponseData<ObbInfoResponse>
    /**
     * Lists obb entries under the same pkgobb path as the two calls above. The caller builds the
     * JSONObject body, and the list has to be read out of the ResponseData wrapper.
     */
    @POST("https://api.appbackend.example/pkgobb/list")
    suspend fun fetchObbList(@Body params: JSONObject): ResponseData<GetObbListResponse>
    /**
     * 下载文件链接
     */
    @GET
    suspend fun downloadUrl(@Url url: String): ResponseBody

    /**
     * 请求本地VIP信息
     */
    @POST("https://api.appbackend.example/video/exch")
    suspend fun exchangeLocalVip(@Body params: JSONObject): ResponseData<LocalVip>

    /**
     * 请求本地VIP信息只能请求一次并发
     */
    @POST("https://api.appbackend.example/video/exchonce")
    suspend fun exchangeLocalVipOnce(@Body params: JSONObject): ResponseData<LocalVip>

    /**
     * 获取奖励次数
     */
    @POST("https://api.appbackend.example/video/exchnum")
    suspend fun fetchRewardUserData(@Body params: JSONObject): ResponseData<RewardUserData>

    /**
     * 激励广告规则数据获取
     */
    @POST("https://api.appbackend.example/video/conf")
    suspend fun fetchRewardRules(@Body params: JSONObject): ResponseData<RewardRuleInfo>

    /**
     * 更新服务器用户属性
     */
    @POST("https://api.appbackend.example/gp/userattr")
    suspend fun updateUserParams(@Body params: UserParamsUpdateRequest): ResponseData<Any>

    /**
     * 检测VIP内购接口
     */
    @POST("https://api.appbackend.example/checkorder")
    suspend fun checkOrder(@Body params: JSONObject): ResponseData<Any>

    /**
     * 请求ip国家
     */
    @POST("https://api.appbackend.example/activity/loc")
    suspend fun fetchIpLocation(@Body params: JSONObject): ResponseData<IpApiResponse>

    /**
     * 上报 GMP webhook 数据
     */
    @POST("https://webhook.vendor.example/gmp/webhook")
    suspend fun sendGmpWebhook(@Body params: GmpWebhookRequest): Any

    /**
     * 检查配置
     */
    @POST("https://api.appbackend.example/version/chk")
    suspend fun checkDoaConfig(@Body params: JSONObject): ResponseData<DoaConfig>

    /**
     * 获取用户 AB 信息
     */
    @POST("https://api.appbackend.example/apiservice/getuserab")
    suspend fun fetchServiceAb(@Body params: JSONObject): ResponseData<ServiceAbInfo>

    /**
     * 请求推荐数据
     */
    @POST
    suspend fun fetchRecommend(@Url url: String, @Body params: RecommendRequest): ResponseData<RecommendResponse>

    /**
     * Queries user info for this device. The caller fills the keys of the JSONObject body, and the
     * reply is decoded into NewUserInfo inside ResponseData.
     */
    @POST("https://api.appbackend.example/apiservice/device/userinfo")
    suspend fun fetchNewUserInfo(@Body params: JSONObject): ResponseData<NewUserInfo>



    /**
     * Loads the VIP price groups. The v1 is part of the fixed path, so calling another version
     * means editing this annotation.
     */
    @POST("https://api.appbackend.example/apiservice/vip/price-group/v1")
    suspend fun fetchProductPrices(@Body params: JSONObject): ResponseData<ProductResponse>

    /**
     * Asks whether a forced update applies. It differs from checkDoaConfig, which posts to
     * version/chk and decodes DoaConfig, while this call posts to version/forceupdate and decodes
     * UpdateInfo.
     */
    @POST("https://api.appbackend.example/version/forceupdate")
    suspend fun checkForceUpdate(@Body params: JSONObject): ResponseData<UpdateInfo>

    /**
     * 获取虚拟机属性标记
     */
    @POST("https://api.appbackend.example/virtual/attri")
    suspend fun fetchVmFlags(@Body flooJson: String): ResponseData<ArrayList<VMFlagBean>>

    /**
     * Posts a raw String and returns the reply text unparsed, with no ResponseData wrapper. Both
     * directions therefore depend on a String converter, and the caller must read any error
     * carried in the reply text itself.
     */
    @POST("https://api.appbackend.example/libcatch.php")
    suspend fun postLibCatch(@Body floData: String): String

    /**
     * Takes a JSONObject but declares ResponseData<Any>, so the data part comes back untyped and
     * callers must inspect or cast it themselves.
     */
    @POST("https://api.appbackend.example/feed/art")
    suspend fun fetchFeedArt(@Body floData: JSONObject): ResponseData<Any>

    /**
     * 上报设备 tee 信息
     */
    @POST("https://api.appbackend.example/apiservice/devicetee")
    suspend fun reportDeviceTee(@Body params: JSONObject): ResponseData<Any>

    /**
     * 上报 fb_token
     */
    @POST("https://api.appbackend.example/apiservice/gp/fb_token")
    suspend fun reportFbToken(@Body params: JSONObject): ResponseData<Any>

    /**
     * 上报应用内容
     */
    @POST("https://api.appbackend.example/spcapp/app")
    suspend fun postSpcAppContent(@Body jsonString: String): String

    /**
     * 上报包匹配统计
     */
    @POST("https://api.appbackend.example/spcapp/pkg-match-statistics")
    suspend fun reportPkgMatchStatistics(@Body jsonString: String): ResponseData<Any>

    /**
     * 备用服务域名配置
     */
    @GET("https://bucket.storage.example/dm.json")
    suspend fun fetchBackupServiceDomain(): BackupServiceDomain
}
