/*
 * Declares Retrofit endpoints, mostly as RxJava Observables, with one Single and one suspend
 * function. Each annotated path is an absolute URL, which Retrofit uses in place of its base URL,
 * so the calls reach several hosts. Methods with a bare @GET or @POST take their whole URL per
 * call through @Url. Bodies are mostly a JSONObject or a raw String, encoded by whatever converter
 * the Retrofit instance registers, and most replies arrive wrapped in ResponseData. The
 * Observables are cold: no request is sent until one is subscribed.
 */
package app.network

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
import com.galtenor.kxqp.model.OrderDeployResponse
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

import io.reactivex.Observable
import io.reactivex.Single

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

/**
 * The trailing ? on some return types only forces Kotlin callers into safe calls, because the
 * RxJava adapter still hands back a stream.
 */
interface ServiceApi {

    @POST("https://api.service.example/pkgobb/list")
    fun getObbList(@Body jsonObject: JSONObject?): Observable<ResponseData<GetObbListResponse>>

    @POST("https://api.service.example/activity/loc")
    fun getIpApiList(@Body jsonObject: JSONObject?): Observable<ResponseData<IpApiResponse>>

    @POST("https://api.service.example/video/exchnum")
    fun getRewardExchangeNum(@Body jsonObject: JSONObject?): Observable<ResponseData<RewardUserData>>

    /**
     * This is the only call to the fallback host. It sends a DomainException model instead of a
     * JSONObject, so the registered converter decides how that model is written.
     */
    @POST("https://fallback.example/backup/domain/v1")
    fun getBackupDomain(@Body domain: DomainException?): Observable<ResponseData<BackupDomain>>

    /**
     * The payload is typed Any?, so the caller gets no typed result and can only inspect the
     * ResponseData envelope.
     */
    @POST("https://api.service.example/login/out")
    fun logout(@Body jsonObject: JSONObject?): Observable<ResponseData<Any?>?>?

    @POST("https://api.service.example/pkgobb/checkobbv2")
    fun checkObbInfo(@Body jsonObject: JSONObject?): Observable<ResponseData<ObbInfoResponse>>

    @POST("https://api.service.example/login")
    fun login(@Body jsonObject: JSONObject?): Observable<ResponseData<LoginResponse>>

    @POST("https://api.service.example/version/chk")
    fun checkVersionConfig(@Body jsonObject: JSONObject?): Observable<ResponseData<DoaConfig>>

    @POST("https://api.service.example/apiservice/device/userinfo")
    fun getNewUserInfo(@Body jsonObject: JSONObject?): Observable<ResponseData<NewUserInfo>?>?

    @POST("https://api.service.example/gamecloud/index")
    fun queryActivityBanner(@Body jsonObject: JSONObject? = JSONObject()): Observable<ResponseData<ActivityBannerInfo>>

    @POST("https://api.service.example/apiservice/devicetee")
    fun sendTeInfo(@Body jsonObject: JSONObject?): Observable<ResponseData<Any>>

    /**
     * Shares the LocalVip reply type with requestCancelVip, so the exchange reply and the cancel
     * reply decode into the same model.
     */
    @POST("https://api.service.example/video/exch")
    fun requestLocalVip(@Body jsonObject: JSONObject?): Observable<ResponseData<LocalVip>>?

    @POST("https://api.service.example/spcapp/app")
    fun pullStartAppConfig(@Body content: String?): Observable<String>?

    @POST("https://api.service.example/pkgobb/assetpacksparts")
    fun getAssetPacks(@Body jsonObject: JSONObject?): Observable<ResponseData<AssetPacksInfo>?>?

    @POST("https://api.service.example/plugin/ratio")
    fun requestFunctionSwitch(@Body jsonObject: JSONObject? = JSONObject()): Observable<ResponseData<FunctionSwitchResponse>?>?

    @POST("https://api.service.example/checkorder")
    fun reportPurchase(@Body jsonObject: JSONObject?): Observable<ResponseData<Any?>?>?

    @GET
    fun requestUrl(@Url url: String?): Observable<String>

    @POST("https://api.service.example/apiservice/getuserab")
    fun getUserAb(@Body jsonObject: JSONObject?): Observable<ResponseData<ServiceAbInfo>?>?

    @POST("https://api.service.example/activity/ad")
    fun queryActivity(@Body jsonObject: JSONObject? = JSONObject()): Observable<ResponseData<List<ActivityInfoM>>>

    @POST("https://api.service.example/version/forceupdate")
    fun getUpdateInfo(@Body jsonObject: JSONObject?): Observable<ResponseData<UpdateInfo>>

    /**
     * Sends and receives plain Strings instead of ResponseData, so any parsing of the reply falls
     * to the caller.
     */
    @POST("https://api.service.example/libcatch.php")
    fun reportLibCatch(@Body content: String?): Observable<String>

    @POST("https://api.service.example/apiservice/gp/fb_token")
    fun uploadPushInfo(@Body jsonObject: JSONObject?): Observable<ResponseData<Any?>>

    /**
     * The default empty JSONObject lets Kotlin callers omit the body while Retrofit still gets a
     * non-null one. Java callers must pass it explicitly, because interface default arguments
     * exist only in Kotlin.
     */
    @POST("https://api.service.example/plugin/mgpkgs")
    fun requestMicoGList(@Body jsonObject: JSONObject? = JSONObject()): Observable<ResponseData<List<String?>?>?>

    /**
     * Takes no arguments, so every call requests the same fixed URL.
     */
    @GET("https://ads.service.example/adService/ad/autoPubCnt")
    fun getDynamicInfo(): Observable<ResponseData<DynamicInfo>>

    /**
     * Both the envelope and its list are nullable, so a missing list and a missing envelope must
     * each be handled.
     */
    @POST("https://api.service.example/overseaad/freqtime")
    fun getAdFrequency(@Body jsonObject: JSONObject?): Observable<ResponseData<List<AdConfigResponse>?>?>?

    @POST("https://api.service.example/video/done")
    fun reportRewardDone(@Body jsonObject: JSONObject?): Observable<ResponseData<RewardReport?>?>?

    @POST("https://api.service.example/order/info")
    fun fetchSkuConfigSingle(@Body jsonObject: JSONObject? = JSONObject()): Single<ResponseData<OrderDeployResponse>>

    @POST("https://api.service.example/feed/art")
    fun postFeedArt(@Body jsonObject: JSONObject?): Observable<ResponseData<Any?>?>?

    @GET
    fun generateUser(@Url url: String?): Observable<String>

    /**
     * Sends a raw String body but expects a typed reply: an ArrayList of VMFlagBean inside a
     * nullable ResponseData.
     */
    @POST("https://api.service.example/virtual/attri")
    fun getVirtualAttributes(@Body content: String?): Observable<ResponseData<ArrayList<VMFlagBean>>?>

    /**
     * The caller supplies the target URL. A full URL replaces the base URL, a relative one
     * resolves against it, and Retrofit rejects null. The RecommendRequest body goes through the
     * converter.
     */
    @POST
    fun postRecommend(@Url url: String?, @Body request: RecommendRequest?): Observable<ResponseData<RecommendResponse?>?>?

    @GET
    fun reportEvent(@Url url: String?): Observable<ResponseBody?>

    /**
     * Reads a static JSON document straight into BackupServiceDomain, with no ResponseData
     * envelope, so its shape differs from the other replies.
     */
    @GET("https://files.storage.example/dm.json")
    fun getBackupServiceDomain(): Observable<BackupServiceDomain?>?

    @POST
    @Headers("Connection:Keep-Alive", "Charset:UTF-8")
    @Multipart
    fun uploadFile(@Url url: String?, @PartMap partMap: HashMap<String?, RequestBody>): Observable<String>?

    @POST("https://api.service.example/virtual/vm")
    fun getVmInfo(@Body jsonObject: JSONObject?): Observable<ResponseData<VmInfo>?>?

    @POST("https://api.service.example/activity/reportid")
    fun reportTrackInfo(@Body currTrackInfo: TrackInfo?): Observable<ResponseData<Any?>?>?

    @POST("https://api.service.example/activity/adlast")
    fun getSplashAds(@Body jsonObject: JSONObject?): Observable<ResponseData<List<SplashInfo?>?>?>?

    @POST("https://api.service.example/video/conf")
    fun getRewardRule(@Body jsonObject: JSONObject?): Observable<ResponseData<RewardRuleInfo?>?>?

    @POST("https://api.service.example/virtual/model")
    fun getFakeDeviceInfo(@Body jsonObject: JSONObject?): Observable<ResponseData<FakeDeviceInfo?>?>?

    @POST("https://hooks.example/gmp/webhook")
    fun postGmpWebhook(@Body gmpWebhook: GmpWebhookRequest): Observable<Any>

    /**
     * Posts to the same URL as login and decodes the same LoginResponse; the two differ only in
     * the body their callers build.
     */
    @POST("https://api.service.example/login")
    fun zmLogin(@Body jsonObject: JSONObject?): Observable<ResponseData<LoginResponse>>

    @POST("https://api.service.example/video/cancel")
    fun requestCancelVip(@Body jsonObject: JSONObject?): Observable<ResponseData<LocalVip>>

    @POST("https://api.service.example/login/delete")
    fun deleteAccount(@Body jsonObject: JSONObject?): Observable<ResponseData<Any?>>

    /**
     * country is sent as a URL-encoded query parameter. The reply nests two string-keyed maps over
     * lists of doubles: for example, {"A":{"B":[0.8,1.2]}} yields a two-value list under A, then
     * B.
     */
    @GET("https://api.service.example/adService/ad/interstitialEcpm")
    fun getEcpmInfo(@Query("country") country: String): Observable<ResponseData<Map<String, Map<String, List<Double>>>>>

    @POST("https://api.service.example/apiservice/vip/price-group/v1")
    fun postProductConfig(@Body jsonObject: JSONObject?): Observable<ResponseData<ProductResponse>>

    /**
     * Unlike the other String bodies here, content is non-null, so Kotlin callers cannot pass
     * null.
     */
    @POST("https://api.service.example/spcapp/pkg-match-statistics")
    fun reportPkgMatchStatistics(@Body content: String): Observable<ResponseData<Any?>>

    @POST("https://api.service.example/apiservice/device/apistate")
    fun reportApiState(@Body jsonObject: JSONObject?): Observable<ResponseData<Any?>>

    /**
     * This is the only suspend call. It returns the decoded ResponseData directly and throws
     * instead of emitting onError: HttpException for a non-2xx status and IOException for a
     * network failure.
     */
    @POST("https://api.service.example/gp/userattr")
    suspend fun updateUserAttributes(@Body request: UserParamsUpdateRequest): ResponseData<Any>
}
