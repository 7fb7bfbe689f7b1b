package app.applist

import android.content.Context
import com.galtenor.kxqp.datastore.DataStore

/**
 * How many times the hint that app icons can be moved was shown. The home grid shows the hint on
 * its app cells while the count is 0.
 */
object EditGuideStore {
    @JvmStatic
    fun getShownCount(): Int = DataStore.appContext
        .getSharedPreferences("sp_app_guide", Context.MODE_PRIVATE)
        .getInt("edit_guide_shown_count", 0)
}
