package app.meldara

/** The preferences file of the app's saved states. */
object StatePrefKeys {
    @JvmStatic
    fun getSpFileName(): String = "state_prefs"
}
