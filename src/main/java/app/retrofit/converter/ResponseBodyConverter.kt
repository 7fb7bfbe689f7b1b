/*
 * Reads the whole response body as a string, applies the optional response function from
 * CryptoConfig, then parses the resulting text with Gson's adapter for the declared type and casts
 * the result to T.
 */
package app.retrofit.converter

import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import retrofit2.Converter
import app.net.api.ApiClient
import okhttp3.ResponseBody
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

open class ResponseBodyConverter<T> constructor(private val config: CryptoConfig, private val type: Type) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        // The full body is held in memory, since the response function needs the complete string.
        var response = value.string()
        val responseFunction = config.getResponseFunction()
        if (responseFunction != null) {

            response = responseFunction.invoke(response)
        }
        ApiClient.checkMessage { "response convert response = $response"}

        val bytes = response.toByteArray(Charsets.UTF_8)
        val inputStream = ByteArrayInputStream(bytes)
        val inputStreamReader = InputStreamReader(inputStream, UTF_8)
        val reader = ApiClient.getGson().newJsonReader(inputStreamReader)

        // the body is closed afterwards, also when parsing fails
        return value.use {
            @Suppress("UNCHECKED_CAST")
            val adapter = ApiClient.getGson().getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
            // Parsing reads the transformed text, not the original body stream.
            val responseData: Any? = adapter.read(reader)
            // Trailing content after the first value fails the call, so text like {}{} throws
            // instead of yielding the first object.
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            ApiClient.checkMessage { "response convert responseData = $responseData"}

            // The cast to T is unchecked, so a type mismatch only shows up where the caller uses
            // the result.
            @Suppress("UNCHECKED_CAST")
            responseData as T
        }
    }

    companion object {

        private val UTF_8 : Charset = StandardCharsets.UTF_8
    }
}
