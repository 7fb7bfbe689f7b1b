/*
 * Pairs EncryptingConverterFactory's request converter, which merges common params and
 * Base64-encodes the body, with PlainConverterFactory's response converter, which parses responses
 * without any transform.
 */
package app.retrofit.converter

import java.lang.reflect.Type

object AppConverterFactory : BaseConverterFactory() {

    private val requestConverters: (Type) -> RequestBodyConverter<Any> = EncryptingConverterFactory.getRequestConverters()

    private val responseConverters: (Type) -> ResponseBodyConverter<Any> = PlainConverterFactory.getResponseConverters()

    override fun getRequestConverters() = requestConverters

    override fun getResponseConverters() = responseConverters
}
