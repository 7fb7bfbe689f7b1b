/*
 * Receives loaded AppInfo batches, a load-finished signal and item clicks.
 */
package app.manager

interface AppListCallback {

    fun onAppsLoaded(appList: List<AppInfo>);

    fun onLoadFinished()

    fun onAppClicked(appInfo: AppInfo)
}
