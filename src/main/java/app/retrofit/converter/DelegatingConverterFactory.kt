/*
 * Uses PlainConverterFactory's converters in both directions, so bodies are serialized and parsed
 * with Gson with no common params, form encoding or string transform.
 */
package app.retrofit.converter

import java.lang.reflect.Type

object DelegatingConverterFactory : BaseConverterFactory() {

    private val requestConverters: (Type) -> RequestBodyConverter<Any> = PlainConverterFactory.getRequestConverters()

    private val responseConverters: (Type) -> ResponseBodyConverter<Any> = PlainConverterFactory.getResponseConverters()

    override fun getRequestConverters() = requestConverters

    override fun getResponseConverters() = responseConverters
}
