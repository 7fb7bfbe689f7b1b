/*
 * Caches SharedPreferences values for a family of keys, each formed by joining a fixed prefix with
 * an id. Each key is read through SharedPrefsUtil once and then served from a concurrent in-memory
 * map. set and clear update the map and the stored file together, so later get calls match what
 * was written.
 */
package com.galtenor.kxqp.datastore

import android.content.Context
import com.core.common.prefs.SharedPrefsUtil
import extension.getOrElse
import java.util.concurrent.ConcurrentHashMap

class SpListStoreValue<T>(
  private val context: Context,
  private val spFileName: String,
  private val key: String,
  private val defaultValue: T
) {

  private var valueMap: ConcurrentHashMap<String, T> = ConcurrentHashMap()

  fun get(id: String): T {
    var t = valueMap[key + id]
    return if (t == null) {
      t = SharedPrefsUtil.getSpValue<T>(context, spFileName, key + id, defaultValue)
      valueMap[key + id] = t
      t
    } else {
      t
    }
  }

  fun set(id: String, value: T) {
    // Skips null values and unchanged values. The comparison calls get(id), which may load from
    // storage first.
    if (value != null && value != get(id)) {
      valueMap[key + id] = value
      SharedPrefsUtil.setSpValue(context, spFileName, key + id, value)
    }
  }

  fun clear(id: String) {
    // Stores the default in the map rather than removing the entry, so the next get returns it
    // without reading the file.
    valueMap[key + id] = defaultValue
    SharedPrefsUtil.clearSpKey(context, spFileName, key + id)
  }

  fun getOrDefault(id: String) = get(id) getOrElse defaultValue

  fun isDefault(id: String) = get(id) == defaultValue

  fun hasValue(id: String) = get(id) != defaultValue
}
