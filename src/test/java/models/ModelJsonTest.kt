package models

import com.galtenor.kxqp.model.FunctionSwitchResponse
import com.galtenor.kxqp.model.OrderDeployResponse
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.UmengSwitch
import com.galtenor.kxqp.model.VMFlagBean
import com.galtenor.kxqp.model.ZendeskSwitch
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelJsonTest {

    private val gson = Gson()

    @Test
    fun functionSwitchesKeepTheirServerNames() {
        val json = """{"umengSwitch":{"open":2,"proportion":30},"zendeskSwitch":{"open":1}}"""
        val response = gson.fromJson(json, FunctionSwitchResponse::class.java)
        val switches = response.switches
        val umeng = switches[0]!!
        assertTrue(umeng is UmengSwitch)
        assertEquals(2, umeng.status)
        assertEquals(30, umeng.percent)
        assertTrue(switches[1] is ZendeskSwitch)
        assertNull(switches[1]!!.percent)
        assertNull(switches[2])
        // Written back under the same names, the response reads back equal.
        assertEquals(response, gson.fromJson(gson.toJson(response), FunctionSwitchResponse::class.java))
    }

    @Test
    fun vmFlagParsesTheBinaryAttribute() {
        val type = object : TypeToken<List<VMFlagBean>>() {}.type
        val beans: List<VMFlagBean> = gson.fromJson("""[{"pkg":"a.b","atr":"101"},{"pkg":"c","atr":"x"}]""", type)
        assertEquals("a.b", beans[0].packageName)
        assertEquals(5L, beans[0].flag)
        assertEquals("[0,2]", VMFlagBean.describeFlags(beans[0].flag))
        // A string that is not binary leaves the flag at 0.
        assertEquals(0L, beans[1].flag)
        assertEquals("[]", VMFlagBean.describeFlags(0))
    }

    @Test
    fun responseEnvelopeNeedsCodeOneAndData() {
        val type = object : TypeToken<ResponseData<OrderDeployResponse>>() {}.type
        val empty: ResponseData<OrderDeployResponse> = gson.fromJson("""{"code":1,"msg":"ok"}""", type)
        assertEquals("ok", empty.msg)
        assertFalse(empty.isSuccess())
        val json = """{"code":1,"message":"m","data":{"allPrice":{"oldMonthPrice":["m1"],"oldTrialPrice":["t1"]},
            |"payUiConfig":{"bannerImg":"b","payDialogOffText":"#111111","payActivityOffImg":"p"}}}""".trimMargin()
        val full: ResponseData<OrderDeployResponse> = gson.fromJson(json, type)
        assertTrue(full.isSuccess())
        assertEquals("m", full.msg)
        val deploy = full.data
        assertEquals(listOf("m1"), deploy.allSku!!.monthlySkus)
        assertEquals(listOf("t1"), deploy.allSku!!.monthlyFreeSkus)
        assertEquals("b", deploy.payUiConfig!!.bannerImageUrl)
        assertEquals("#111111", deploy.payUiConfig!!.discountTextColor)
        assertEquals("p", deploy.payUiConfig!!.buyPicUrl)
        val failed: ResponseData<OrderDeployResponse> = gson.fromJson("""{"code":0,"data":{}}""", type)
        assertFalse(failed.isSuccess())
    }
}
