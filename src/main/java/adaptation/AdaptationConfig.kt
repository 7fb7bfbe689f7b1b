package adaptation

/**
 * What the permission switch dialog shows for one app start, and what runs after it.
 */
class AdaptationConfig(
    val packageRule: PackageRule,
    val packageName: String,
    val startCallback: () -> Unit,
    val cancelCallback: () -> Unit
)
