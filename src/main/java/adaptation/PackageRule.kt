package adaptation

import app.settings.PermissionFlow

/**
 * The permission flows a cloned app needs before it starts; "com.all.package" matches any app.
 */
class PackageRule(val packageName: String, val permissions: List<PermissionFlow>)
