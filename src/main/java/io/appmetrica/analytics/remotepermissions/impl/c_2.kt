/*
 * Converts between a_2 and f_2. fromModel turns each string of a_2.a into bytes in f_2.a. toModel
 * decodes f_2.a back into a string set, which is empty when null and drops duplicates.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

class c_2 : ProtobufConverter {

    override fun fromModel(value: Any): Any {
        return a(value as a_2)
    }

    override fun toModel(value: Any): Any {
        return a(value as f_2)
    }

    fun a(value: a_2): f_2 {
        return f_2().apply {
            a = value.a.map { it.toByteArray() }.toTypedArray()
        }
    }

    fun a(value: f_2): a_2 {
        return a_2(
            value.a?.map { String(it) }?.toSet() ?: setOf(),
        )
    }
}
