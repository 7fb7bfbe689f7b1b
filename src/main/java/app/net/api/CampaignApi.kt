package app.net.api

import com.galtenor.kxqp.model.AttributionReportRequest
import com.galtenor.kxqp.model.BiItemSetRequest
import com.galtenor.kxqp.model.CampaignStrategyResponseItem
import com.galtenor.kxqp.model.ResponseData
import li.a_2
import li.o_2

/**
 * All three are suspend functions that return ResponseData directly, so they must be called from a
 * coroutine.
 */
interface CampaignApi {
    @o_2("apiservice/acq/campaign/strategy")
    suspend fun fetchCampaignStrategy(): ResponseData<List<CampaignStrategyResponseItem>>

    @o_2("apiservice/acq/report/biitemset")
    suspend fun reportBiItemSet(@a_2 request: BiItemSetRequest): ResponseData<Any>

    @o_2("apiservice/acq/report/attribution")
    suspend fun reportAttribution(@a_2 body: AttributionReportRequest): ResponseData<Any>
}
