/*
 * Turns a Retrofit body argument into an OkHttp RequestBody in stages driven by CryptoConfig:
 * serialize to text, optionally merge common params, optionally return a form body, and otherwise
 * apply the optional request function before sending the text. Serialization follows the declared
 * type, not the runtime class of the value. The merge and form stages run only when that type is
 * not String.
 */
package app.retrofit.converter

import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.CommonParamsUtil
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import app.net.api.ApiClient
import retrofit2.Converter
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

open class RequestBodyConverter<T> constructor(private val config: CryptoConfig, private val type: Type) : Converter<T, RequestBody> {

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody? {
        // A body that is already built is returned as is, skipping params, form building and the
        // request function.
        if (value is RequestBody) {
            return value
        }
        var content: String
        // These types are sent as their toString text instead of going through Gson.
        if (type == String::class.java || type == JSONObject::class.java || type == JSONArray::class.java) {
            content = value.toString()
        } else {
            val buffer = Buffer()
            val outputStreamWriter = OutputStreamWriter(buffer.outputStream(), UTF_8)
            val writer = ApiClient.getGson().newJsonWriter(outputStreamWriter)

            @Suppress("UNCHECKED_CAST")
            val adapter = ApiClient.getGson().getAdapter(TypeToken.get(type)) as TypeAdapter<T>
            adapter.write(writer, value)
            // Closing flushes the OutputStreamWriter into the buffer; reading first could miss
            // bytes still held by the writer.
            writer.close()
            content = buffer.readByteString().utf8()
        }

        if (type != String::class.java) {
            if (config.getAddParam()) {
                try {
                    // Body fields are copied over the common params, so a body key wins: params
                    // {a:1,v:2} and body {v:3,x:4} give {a:1,v:3,x:4}. If the content is not a
                    // JSON object, such as an array, the exception is printed and the content is
                    // sent unmerged.
                    val paramsObject =  CommonParamsUtil.toCommonJson(DataStore.getCommonParams())
                    val rawContentObject = if (value is JSONObject) {
                        value
                    } else {
                        JSONObject(content)
                    }
                    val keys = rawContentObject.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val fieldValue = rawContentObject.get(key)
                        paramsObject.put(key, fieldValue)
                    }
                    content = paramsObject.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (config.getFormBody()) {
                try {
                    val formBuilder = FormBody.Builder()
                    val contentObject = JSONObject(content)
                    val keys = contentObject.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val fieldValue = contentObject.get(key)
                        formBuilder.add(key, fieldValue.toString())
                    }
                    // Returning here means form bodies never reach the request function or the log
                    // calls below.
                    return formBuilder.build()
                } catch (e : JSONException) {
                    // On failure the code falls through and sends the text body instead.
                    e.printStackTrace()
                }
            }
        }
        ApiClient.checkMessage { "request convert content = $content"}

        val requestFunction = config.getRequestFunction()
        if (requestFunction != null) {
            content = requestFunction.invoke(content)
        }

        ApiClient.checkMessage { "request convert encrypt content = $content"}
        // Transformed text goes out as text/plain, untransformed text as JSON.
        return content.toRequestBody(if (requestFunction == null) JSON_MEDIA_TYPE else TEXT_MEDIA_TYPE)
    }

    companion object {

        private val JSON_MEDIA_TYPE = "application/json; charset=UTF-8".toMediaType()

        private val TEXT_MEDIA_TYPE = "text/plain; charset=UTF-8".toMediaType()

        private val UTF_8: Charset = StandardCharsets.UTF_8
    }
}
