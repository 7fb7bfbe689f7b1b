/*
 * Declares Retrofit suspend endpoints for acquisition reporting. The paths are relative, so they
 * resolve against the base URL of the Retrofit instance that builds this interface. Each call
 * returns the server's ResponseData envelope.
 */
package app.network

import com.galtenor.kxqp.model.AttributionReportRequest
import com.galtenor.kxqp.model.BiItemSetRequest
import com.galtenor.kxqp.model.CampaignStrategyResponseItem
import com.galtenor.kxqp.model.ResponseData

import retrofit2.http.Body
import retrofit2.http.POST

interface AcqReportApi {
    @POST("apiservice/acq/report/attribution")
    suspend fun reportAttribution(@Body body: AttributionReportRequest): ResponseData<Any>

    @POST("apiservice/acq/campaign/strategy")
    suspend fun getCampaignStrategy(): ResponseData<List<CampaignStrategyResponseItem>>

    @POST("apiservice/acq/report/biitemset")
    suspend fun reportBiItemSet(@Body request: BiItemSetRequest): ResponseData<Any>
}
