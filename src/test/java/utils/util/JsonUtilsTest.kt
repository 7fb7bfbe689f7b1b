package utils.util

import com.galtenor.kxqp.annotation.SkipDeserialize
import com.galtenor.kxqp.annotation.SkipSerialize
import com.galtenor.kxqp.util.JsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class JsonUtilsTest {

    class Bean {
        var kept: String = ""

        @SkipSerialize
        var notWritten: String = ""

        @SkipDeserialize
        var notRead: String = ""
    }

    @Test
    fun exclusionGsonSkipsMarkedFieldsInTheirDirectionOnly() {
        val gson = JsonUtils.getExclusionGson()
        val json = gson.toJson(Bean().apply { kept = "a"; notWritten = "b"; notRead = "c" })
        assertFalse(json.contains("notWritten"))
        assertEquals(true, json.contains("\"notRead\":\"c\""))

        val read = gson.fromJson("""{"kept":"a","notWritten":"b","notRead":"c"}""", Bean::class.java)
        assertEquals("a", read.kept)
        assertEquals("b", read.notWritten)
        assertEquals("", read.notRead)
    }
}
