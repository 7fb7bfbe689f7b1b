/*
 * Reads a preference value, falling back to a default when unset.
 */
package app.datastore

import androidx.datastore.preferences.core.Preferences

fun <T> Preferences.getPreference(key: Preferences.Key<T>, defaultValue: T): T =
    this[key] ?: defaultValue
