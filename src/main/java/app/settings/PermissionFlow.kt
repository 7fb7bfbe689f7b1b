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
     * Whether [primaryLauncher] provides a launcher.
     */
    fun hasPrimaryLauncher(): Boolean {
        return primaryLauncher != null
    }

    /**
     * First available launcher among [launchers], or null if none is available.
     */
    val primaryLauncher: AppSettingsLauncher?
        // List order sets priority: the first available launcher wins over later available ones,
        // and an empty list or no available launcher gives null.
        get() = launchers.firstOrNull { it.isAvailable }

    /**
     * Candidate launchers of this flow.
     */
    val launchers: List<AppSettingsLauncher>
}
