/*
 * Declares three suspend Retrofit calls that report attribution and BI item sets and fetch the
 * campaign strategy.
 */
package app.api

import com.galtenor.kxqp.model.AttributionReportRequest
import com.galtenor.kxqp.model.BiItemSetRequest
import com.galtenor.kxqp.model.CampaignStrategyResponseItem
import com.galtenor.kxqp.model.ResponseData

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * These paths have no leading slash, so each resolves relative to the Retrofit instance's base
 * URL.
 */
interface ReportApi {

    @POST("apiservice/acq/report/attribution")
    suspend fun reportAttribution(@Body body: AttributionReportRequest): ResponseData<Any>

    @POST("apiservice/acq/campaign/strategy")
    suspend fun fetchCampaignStrategy(): ResponseData<List<CampaignStrategyResponseItem>>

    @POST("apiservice/acq/report/biitemset")
    suspend fun reportBiItemSet(@Body request: BiItemSetRequest): ResponseData<Any>
}
