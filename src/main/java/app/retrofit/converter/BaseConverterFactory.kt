/*
 * Adapts Retrofit's converter factory so that subclasses supply one function per direction, each
 * mapping a declared Type to a converter. Both Retrofit hooks call the matching function for every
 * type, so these factories never decline a type. The annotations and the Retrofit instance are
 * ignored.
 */
package app.retrofit.converter

import retrofit2.Converter
import retrofit2.Retrofit
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.lang.reflect.Type

abstract class BaseConverterFactory : Converter.Factory() {

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>,
                                      methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        return getRequestConverters().invoke(type) as Converter<*, RequestBody>
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return getResponseConverters().invoke(type) as Converter<ResponseBody, *>
    }

    abstract fun getRequestConverters() : (Type) -> RequestBodyConverter<Any>

    abstract fun getResponseConverters() : (Type) -> ResponseBodyConverter<Any>
}
