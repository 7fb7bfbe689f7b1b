/*
 * Callback for app selection, list changes and the end of data loading.
 */
package app.illustration

interface AppListCallback {

    fun onAppSelected(appInfo: AppInfo)

    fun onAppListChanged(appList: List<AppInfo>)

    fun onDataLoaded()
}
