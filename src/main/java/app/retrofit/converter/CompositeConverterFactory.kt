/*
 * Combines FormConverterFactory's request converter, which sends a JSON object as form fields with
 * no common params or transform, with PlainConverterFactory's untransformed response converter.
 */
package app.retrofit.converter

import java.lang.reflect.Type

object CompositeConverterFactory : BaseConverterFactory() {

    private val requestConverters: (Type) -> RequestBodyConverter<Any> = FormConverterFactory.getRequestConverters()

    private val responseConverters: (Type) -> ResponseBodyConverter<Any> = PlainConverterFactory.getResponseConverters()

    override fun getRequestConverters() = requestConverters

    override fun getResponseConverters() = responseConverters
}
