package app.settings

/**
 * Resolves which settings launcher should be used for a permission.
 */
interface PermissionFlow {
    /**
     * Unique identifier of the permission flow.
     */
    val id: Int

    /**
     * Whether [getPrimaryLauncher] provides a launcher.
     */
    fun hasPrimaryLauncher(): Boolean {
        return getPrimaryLauncher() != null
    }

    /**
     * First available launcher among [getLaunchers], or null if none is available.
     */
    fun getPrimaryLauncher(): AppSettingsLauncher? {
        // List order sets priority: the first available launcher wins over later available ones,
        // and an empty list or no available launcher gives null.
        return getLaunchers().firstOrNull { it.isAvailable() }
    }

    /**
     * Candidate launchers of this flow.
     */
    fun getLaunchers(): List<AppSettingsLauncher>
}
