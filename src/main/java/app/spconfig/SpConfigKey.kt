package app.spconfig

/**
 * 基础对象，持有一个 SharedPreferences 名称。
 */
open class SpConfigKey(val spName: String)
