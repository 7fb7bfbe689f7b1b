/*
 * Wraps a single SharedPreferences key through SpManager and caches the value in a field after the
 * first read. A write reaches storage only when the value differs from the cached one; clear runs
 * StoreValue's clear and then removes the key.
 */
package com.galtenor.kxqp.datastore

import android.content.Context
import app.prefs.SpManager

class SpStoreValue<T : Any>(
  private val context: Context,
  private val spFileName: String,
  private val key: String,
  private val defaultValue: T
) : StoreValue<T>(defaultValue) {

  private var value: T? = null

  override fun setValue(value: T) {
    // Compares with the cached field, not with storage, so before any getValue call every non-null
    // write goes through.
    if (value != null && value != this.value) {
      this.value = value
      SpManager.putSpValue(context, spFileName, key, value)
    }
  }

  override fun getValue(): T {
    var value = value
    if (value == null) {
      value = SpManager.getSpValue(context, spFileName, key, defaultValue)
      this.value = value
    }
    return value
  }

  override fun clear() {
    super.clear()
    SpManager.removeSpValue(context, spFileName, key)
  }
}
