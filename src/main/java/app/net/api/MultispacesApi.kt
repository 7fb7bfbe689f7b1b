/*
 * Declares the app's network calls as an interface. Each method names its target in an annotation
 * and passes its payload through an annotated parameter. Most methods send a JSONObject body and
 * get back an e wrapping ResponseData of a model. A few send raw strings or typed request objects,
 * and one is a suspend function that returns ResponseData directly. Several methods name no fixed
 * target and take the whole URL as a y_2 parameter, so the caller picks the endpoint at run time.
 * The hosts differ between methods, so the calls do not all go to one server.
 */
package app.net.api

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

import id.e

import java.util.ArrayList
import java.util.HashMap

import li.a_2
import li.f_2
import li.k_2
import li.l_2
import li.o_2
import li.r_2
import li.t_2
import li.y_2

import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

interface MultispacesApi {
    @o_2("https://service.example/virtual/model")
    fun fetchFakeDeviceModel(@a_2 jsonObject: JSONObject): e<ResponseData<FakeDeviceInfo>>

    /**
     * The reply type is Any and not ResponseData, so, unlike most calls here, no envelope is
     * assumed.
     */
    @o_2("https://hooks.example/gmp/webhook")
    fun postGmpWebhook(@a_2 gmpWebhook: GmpWebhookRequest): e<Any>

    @o_2("https://service.example/pkgobb/list")
    fun listObbPackages(@a_2 jsonObject: JSONObject): e<ResponseData<GetObbListResponse>>

    @o_2("https://service.example/activity/loc")
    fun fetchIpLocation(@a_2 jsonObject: JSONObject): e<ResponseData<IpApiResponse>>

    @o_2("https://service.example/video/exchnum")
    fun fetchExchangeCount(@a_2 jsonObject: JSONObject): e<ResponseData<RewardUserData>>

    @o_2("https://service.example/video/exchonce")
    fun exchangeRewardOnce(@a_2 jsonObject: JSONObject): e<ResponseData<LocalVip>>

    /**
     * The body is a DomainException object rather than a JSONObject. The target host differs from
     * the one most calls here use.
     */
    @o_2("https://fallback.example/backup/domain/v1")
    fun fetchBackupDomain(@a_2 domain: DomainException): e<ResponseData<BackupDomain>>

    @o_2("https://service.example/login/out")
    fun logout(@a_2 jsonObject: JSONObject): e<ResponseData<Any>>

    @o_2("https://service.example/pkgobb/checkobbv2")
    fun checkObbVersion(@a_2 jsonObject: JSONObject): e<ResponseData<ObbInfoResponse>>

    @o_2("https://service.example/login")
    fun login(@a_2 jsonObject: JSONObject): e<ResponseData<LoginResponse>>

    @o_2("https://service.example/version/chk")
    fun checkVersion(@a_2 jsonObject: JSONObject): e<ResponseData<DoaConfig>>

    @o_2("https://service.example/apiservice/device/userinfo")
    fun fetchUserInfo(@a_2 jsonObject: JSONObject): e<ResponseData<NewUserInfo>>

    /**
     * This is the only suspend method here. It returns ResponseData directly rather than through
     * e, so it must be called from a coroutine.
     */
    @o_2("https://service.example/gp/userattr")
    suspend fun updateUserAttributes(@a_2 request: UserParamsUpdateRequest): ResponseData<Any>

    /**
     * The default empty JSONObject lets Kotlin callers leave out the body. requestFunctionSwitch,
     * queryActivity and requestMicoGList carry the same default.
     */
    @o_2("https://service.example/gamecloud/index")
    fun queryActivityBanner(@a_2 jsonObject: JSONObject = JSONObject()): e<ResponseData<ActivityBannerInfo>>

    @o_2("https://service.example/apiservice/devicetee")
    fun reportDeviceTee(@a_2 jsonObject: JSONObject): e<ResponseData<Any>>

    @o_2("https://service.example/video/exch")
    fun exchangeReward(@a_2 jsonObject: JSONObject): e<ResponseData<LocalVip>>

    /**
     * The body is a plain String and the reply is a String with no ResponseData envelope, the same
     * shape uploadCatchLog uses.
     */
    @o_2("https://service.example/spcapp/app")
    fun uploadAppInfo(@a_2 content: String): e<String>

    @o_2("https://service.example/pkgobb/assetpacksparts")
    fun fetchAssetPacks(@a_2 jsonObject: JSONObject): e<ResponseData<AssetPacksInfo>>

    @o_2("https://service.example/plugin/ratio")
    fun requestFunctionSwitch(@a_2 jsonObject: JSONObject = JSONObject()): e<ResponseData<FunctionSwitchResponse>>

    @o_2("https://service.example/checkorder")
    fun checkOrder(@a_2 jsonObject: JSONObject): e<ResponseData<Any>>

    /**
     * This method carries no fixed target; the whole URL comes from the y_2 parameter.
     * fetchRawString and reportEvent share this shape, but reportEvent returns the ResponseBody
     * instead of a String.
     */
    @f_2
    fun fetchStringFromUrl(@y_2 url: String): e<String>

    @o_2("https://service.example/apiservice/getuserab")
    fun fetchUserAbTest(@a_2 jsonObject: JSONObject): e<ResponseData<ServiceAbInfo>>

    @o_2("https://service.example/activity/ad")
    fun queryActivity(@a_2 jsonObject: JSONObject = JSONObject()): e<ResponseData<List<ActivityInfoM>>>

    @o_2("https://service.example/version/forceupdate")
    fun checkForceUpdate(@a_2 jsonObject: JSONObject): e<ResponseData<UpdateInfo>>

    @o_2("https://service.example/libcatch.php")
    fun uploadCatchLog(@a_2 content: String): e<String>

    @o_2("https://service.example/apiservice/gp/fb_token")
    fun uploadFbToken(@a_2 jsonObject: JSONObject): e<ResponseData<Any>>

    @o_2("https://service.example/plugin/mgpkgs")
    fun requestMicoGList(@a_2 jsonObject: JSONObject = JSONObject()): e<ResponseData<List<String>>>

    /**
     * This method takes no arguments, so the request is fixed entirely by its annotation, as it is
     * for fetchBackupServiceDomains.
     */
    @f_2("https://promo.example/adService/ad/autoPubCnt")
    fun fetchAutoPubCount(): e<ResponseData<DynamicInfo>>

    @o_2("https://service.example/overseaad/freqtime")
    fun fetchAdFrequency(@a_2 jsonObject: JSONObject): e<ResponseData<List<AdConfigResponse>>>

    @o_2("https://service.example/apiservice/vip/price-group/v1")
    fun fetchPriceGroup(@a_2 jsonObject: JSONObject): e<ResponseData<ProductResponse>>

    @o_2("https://service.example/video/done")
    fun reportRewardDone(@a_2 jsonObject: JSONObject): e<ResponseData<RewardReport>>

    @o_2("https://service.example/feed/art")
    fun postFeedArticle(@a_2 jsonObject: JSONObject): e<ResponseData<Any>>

    /**
     * The country argument is bound by t_2 under the name "country". The reply nests maps from
     * string keys two levels deep, ending in lists of doubles.
     */
    @f_2("https://promo.example/adService/ad/interstitialEcpm")
    fun fetchInterstitialEcpm(@t_2("country") country: String): e<ResponseData<Map<String, Map<String, List<Double>>>>>

    @f_2
    fun fetchRawString(@y_2 url: String): e<String>

    /**
     * The body is a pre-serialised String, and the reply list is typed as ArrayList rather than
     * List, so callers receive a mutable list.
     */
    @o_2("https://service.example/virtual/attri")
    fun fetchVirtualAttribution(@a_2 content: String): e<ResponseData<ArrayList<VMFlagBean>>>

    @f_2
    fun reportEvent(@y_2 url: String): e<ResponseBody>

    /**
     * This method pairs a caller-supplied URL through y_2 with a typed RecommendRequest body
     * through a_2. The target is chosen at run time while the payload stays typed.
     */
    @o_2
    fun postRecommend(
        @y_2 url: String,
        @a_2 request: RecommendRequest
    ): e<ResponseData<RecommendResponse>>

    /**
     * The reply is a bare BackupServiceDomain with no ResponseData envelope around it.
     */
    @f_2("https://files.example/dm.json")
    fun fetchBackupServiceDomains(): e<BackupServiceDomain>

    /**
     * k_2 lists two strings in HTTP header name:value form. This is the only method here taking a
     * map of RequestBody parts, keyed by String. The target URL again comes from the caller.
     */
    @k_2("Connection:Keep-Alive", "Charset:UTF-8")
    @l_2
    @o_2
    fun uploadMultipart(
        @y_2 url: String,
        @r_2 partMap: HashMap<String, RequestBody>
    ): e<String>

    @o_2("https://service.example/virtual/vm")
    fun fetchVmInfo(@a_2 jsonObject: JSONObject): e<ResponseData<VmInfo>>

    /**
     * This method sends a typed TrackInfo object instead of a JSONObject.
     */
    @o_2("https://service.example/activity/reportid")
    fun reportTrack(@a_2 currTrackInfo: TrackInfo): e<ResponseData<Any>>

    @o_2("https://service.example/activity/adlast")
    fun fetchSplashAds(@a_2 jsonObject: JSONObject): e<ResponseData<List<SplashInfo>>>

    /**
     * The body is a pre-serialised String, but unlike uploadAppInfo the reply is read into
     * ResponseData.
     */
    @o_2("https://service.example/spcapp/pkg-match-statistics")
    fun reportPkgMatchStatistics(@a_2 content: String): e<ResponseData<Any>>

    @o_2("https://service.example/video/conf")
    fun fetchRewardRules(@a_2 jsonObject: JSONObject): e<ResponseData<RewardRuleInfo>>
}
