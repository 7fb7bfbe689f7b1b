/*
 * Lets Retrofit send and receive String bodies as plain text, and leaves every other type to other
 * factories.
 */
package unnamed

import java.lang.reflect.Type

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class TextPlainConverterFactory : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type, annotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Returning null for any type other than String makes Retrofit ask the next registered
        // factory, so model types still reach their own converter.
        return if (String::class.java == type) {
            Converter<String, RequestBody>(::toRequestBody)
        } else {
            null
        }
    }

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        return if (String::class.java == type) {
            Converter<ResponseBody, String>(::readBodyString)
        } else {
            null
        }
    }

    companion object {

        /**
         * Because this type has no charset, OkHttp encodes the text as UTF-8 and adds
         * charset=utf-8 to the header.
         */
        private val TEXT_PLAIN_TYPE = "text/plain".toMediaType()
        private fun toRequestBody(value: String) =
         value.toRequestBody(TEXT_PLAIN_TYPE)
        /**
         * Reads the whole body into memory, then closes it.
         */
        private fun readBodyString(body: ResponseBody) =
         body.string()
    }
}
