package utils.util

import android.content.Context
import com.galtenor.kxqp.model.RecommendResponse
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.util.AppUtil
import com.galtenor.kxqp.util.RecommendListManager
import com.galtenor.kxqp.util.RecommendListUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The server's recommend list and blacklist: stored, handed on, and what the add list leaves out. */
@RunWith(RobolectricTestRunner::class)
class RecommendListTest {

    private fun answer(recommend: List<String>?, black: List<String>?) = ResponseData<RecommendResponse>().apply {
        code = 1
        data = RecommendResponse().apply { recommendList = recommend; blackList = black }
    }

    @Test
    fun theServersListsReplaceTheDefaultsAndAnEmptyBlacklistStaysEmpty() {
        val context = RuntimeEnvironment.getApplication() as Context
        val manager = RecommendListManager.getInstance()
        val heard = mutableListOf<List<String>>()
        RecommendListUtil.registerCallback { _, list -> heard += list }
        // Before any answer the built-in defaults stand, and the default blacklist keeps its apps off the add list.
        assertTrue(RecommendListUtil.getRecommendList(context).isNotEmpty())
        assertTrue(AppUtil.isExcludedPackage(context, "com.google.android.gms"))

        manager.parseResponse(context, answer(listOf("com.example.a", "com.example.b"), emptyList()))
        assertEquals(listOf("com.example.a", "com.example.b"), RecommendListUtil.getRecommendList(context))
        // Stored for the next start, and told to the one-tap list builder.
        assertEquals(listOf("com.example.a", "com.example.b"), manager.getRecommendAppList(context))
        assertEquals(listOf(listOf("com.example.a", "com.example.b")), heard)
        assertFalse(AppUtil.isExcludedPackage(context, "com.google.android.gms"))

        // A failed answer or one without a list changes nothing.
        manager.parseResponse(context, answer(emptyList(), null).apply { code = 0 })
        manager.parseResponse(context, answer(emptyList(), null))
        assertEquals(listOf("com.example.a", "com.example.b"), RecommendListUtil.getRecommendList(context))
        assertEquals(1, heard.size)
    }
}
