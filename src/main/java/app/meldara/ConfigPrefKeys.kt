package app.meldara

/** Keys of the configuration preferences; the file that holds them is [getSpFileName]. */
enum class ConfigPrefKeys(val key: String) {
    CUSTOM_DNS("custom_dns");

    companion object {
        @JvmStatic
        fun getSpFileName(): String = "config_prefs"
    }
}
