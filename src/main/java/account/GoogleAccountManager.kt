package account

import android.content.Context
import app.meldara.VipPrefs

/** The Google account the user signed in with: signed in once its mail address is saved. */
object GoogleAccountManager {
    @JvmStatic
    fun isLoggedIn(context: Context): Boolean = VipPrefs.getAccountName(context).isNotEmpty()
}
