/*
 * Keeps app settings in a Preferences DataStore file named "app_settings", tied to the application
 * that DataStore.getApplication() returns on first use. Each read wraps the store's data flow in a
 * small cold Flow. That Flow maps every Preferences snapshot to one key's value, or to "" or a
 * caller default when the key is absent. Writes go through edit. A shared Int flow is handed out
 * for callers to exchange subscription state.
 */
package datastore

import android.app.Application
import android.content.Context
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.SafeLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first

object DataStoreManager {
    /**
     * Resolved on first access, so DataStore.getApplication() must already return the application
     * before any read or write.
     */
    private val appLazy = lazy { DataStore.getApplication() }
    /**
     * The delegate keeps one store per process for this file. If the file cannot be parsed, the
     * handler logs the error and replaces the contents with empty preferences, so every key then
     * reads as its default.
     */
    private val Context.dataStore by preferencesDataStore(
        name = "app_settings",
        corruptionHandler = ReplaceFileCorruptionHandler { exception ->
            SafeLogger.logLazyMessage("DataStore") {
                "DataStore file corrupted, replacing with empty preferences,$exception"
            }
            emptyPreferences()
        }
    )

    private val subsProductIdKey = stringPreferencesKey("subs_product_id")
    /**
     * Built once, on the first getSubsProductIdFlow call, and shared afterwards. Each collector
     * still subscribes to the data flow separately.
     */
    private val subsProductIdFlowLazy = lazy {
        SubsProductIdFlow(getDataStore().data)
    }
    /**
     * With no replay, subscribers see only values emitted after they subscribe. The one-slot
     * buffer lets a single tryEmit succeed while collectors are busy.
     */
    private val subsProductIdState = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    /**
     * Each snapshot becomes the stored product id, or "" when the key is absent.
     */
    private class SubsProductIdFlow(private val flow: Flow<Preferences>) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            flow.collect(SubsProductIdCollector(collector))
        }

        private class SubsProductIdCollector(private val collector: FlowCollector<String>) :
            FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                collector.emit(value[subsProductIdKey].orEmpty())
            }
        }
    }

    /**
     * For each snapshot it emits the stored value or, if the key is absent, defaultValue. For
     * example, a missing Boolean key with default false emits false.
     */
    private class GetFlow<T>(
        private val flow: Flow<Preferences>,
        private val keyFlow: Preferences.Key<T>,
        private val defaultValue: T
    ) :
        Flow<T> {
        override suspend fun collect(collector: FlowCollector<T>) {
            flow.collect(GetFlowCollector(collector, keyFlow, defaultValue))
        }

        private class GetFlowCollector<T>(
            private val collector: FlowCollector<T>,
            private val keyFlow: Preferences.Key<T>,
            private val defaultValue: T
        ) :
            FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                collector.emit(value[keyFlow] ?: defaultValue)
            }
        }
    }

    /**
     * Same mapping as GetFlow. getOrDefault uses it and takes only the first snapshot.
     */
    private class GetOrDefaultFlow<T>(
        private val flow: Flow<Preferences>,
        private val keyFlow: Preferences.Key<T>,
        private val defaultValue: T
    ) :
        Flow<T> {
        override suspend fun collect(collector: FlowCollector<T>) {
            flow.collect(GetOrDefaultCollector(collector, keyFlow, defaultValue))
        }

        private class GetOrDefaultCollector<T>(
            private val collector: FlowCollector<T>,
            private val keyFlow: Preferences.Key<T>,
            private val defaultValue: T
        ) :
            FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                collector.emit(value[keyFlow] ?: defaultValue)
            }
        }
    }

    /**
     * String-only variant that emits "" in place of a missing key.
     */
    private class StringFlow(
        private val flow: Flow<Preferences>,
        private val stringKey: Preferences.Key<String>
    ) :
        Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            flow.collect(StringFlowCollector(collector, stringKey))
        }

        private class StringFlowCollector(
            private val collector: FlowCollector<String>,
            private val stringKey: Preferences.Key<String>
        ) :
            FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                collector.emit(value[stringKey].orEmpty())
            }
        }
    }

    fun getSubsProductIdFlow(): Flow<String> = subsProductIdFlowLazy.value

    fun getSubsProductIdState(): MutableSharedFlow<Int> = subsProductIdState

    private fun getDataStore(): androidx.datastore.core.DataStore<Preferences> {
        return getApp().dataStore
    }

    fun getApp(): Application {
        return appLazy.value
    }

    /**
     * This uses the same key name as the subscription flow, so collectors of getSubsProductIdFlow
     * receive the new id after the write.
     */
    suspend fun saveSubsProductId(productId: String) {
        save(subsProductIdKey, productId)
    }

    /**
     * A key built from the same name points at the same entry as a typed key of that name. edit
     * suspends until the change is written.
     */
    suspend fun saveString(key: String, value: String) {
        getDataStore().edit { prefs ->
            prefs[stringPreferencesKey(key)] = value
        }
    }

    /**
     * This only builds a cold flow. Nothing is read until it is collected.
     */
    suspend fun getStringByName(key: String): Flow<String> {
        return getString(stringPreferencesKey(key))
    }

    suspend fun getString(key: Preferences.Key<String>): Flow<String> {
        return StringFlow(getDataStore().data, key)
    }

    /**
     * first() takes the current snapshot and then stops collecting, so later changes are not seen.
     */
    suspend fun getBoolean(key: Preferences.Key<Boolean>, defaultValue: Boolean): Boolean {
        return get(key, defaultValue).first()
    }

    suspend fun <T> get(key: Preferences.Key<T>, defaultValue: T): Flow<T> {
        return GetFlow(getDataStore().data, key, defaultValue)
    }

    suspend fun <T> getOrDefault(key: Preferences.Key<T>, defaultValue: T): T {
        return GetOrDefaultFlow(getDataStore().data, key, defaultValue).first()
    }

    suspend fun <T> save(key: Preferences.Key<T>, value: T) {
        getDataStore().edit { prefs ->
            prefs[key] = value
        }
    }
}
