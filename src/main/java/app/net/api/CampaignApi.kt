/*
 * Declares three Retrofit suspend calls on relative paths: one fetches the campaign strategy list
 * and two post report bodies. Each result comes wrapped in ResponseData, with Any where the reply
 * is not read into a typed model.
 */
package app.net.api

import com.galtenor.kxqp.model.AttributionReportRequest
import com.galtenor.kxqp.model.BiItemSetRequest
import com.galtenor.kxqp.model.CampaignStrategyResponseItem
import com.galtenor.kxqp.model.ResponseData
import retrofit2.http.Body
import retrofit2.http.POST

interface CampaignApi {
    @POST("apiservice/acq/campaign/strategy")
    suspend fun fetchCampaignStrategy(): ResponseData<List<CampaignStrategyResponseItem>>

    @POST("apiservice/acq/report/biitemset")
    suspend fun reportBiItemSet(@Body request: BiItemSetRequest): ResponseData<Any>

    @POST("apiservice/acq/report/attribution")
    suspend fun reportAttribution(@Body body: AttributionReportRequest): ResponseData<Any>
}
