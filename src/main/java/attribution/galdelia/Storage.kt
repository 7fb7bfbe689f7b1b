package attribution.galdelia

import android.content.Context

/**
 * Where the attribution flow keeps its counters and the last attributed install id.
 */
interface Storage {
    fun getString(key: String, defValue: String?): String?
    fun putString(key: String, value: String)
    fun getInt(key: String, defValue: Int): Int
    fun putInt(key: String, value: Int)
    fun getLong(key: String, defValue: Long): Long
    fun putLong(key: String, value: Long)
}

/** The default [Storage]: a private SharedPreferences file. */
class ContextStorage(context: Context) : Storage {
    private val prefs = context.getSharedPreferences("galdelia_attribution", Context.MODE_PRIVATE)

    override fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)
    override fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    override fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)
    override fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    override fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)
    override fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
}
