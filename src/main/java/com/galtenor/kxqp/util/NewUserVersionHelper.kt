/*
 * Keeps the version code from the user's first run. In memory, -1 means prefs have not been read
 * yet. A stored 0 means nothing was ever saved; in that case the current DataStore.versionCode is
 * saved and kept from then on.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.prefs.SpManager
import com.galtenor.kxqp.datastore.DataStore

object NewUserVersionHelper {
    private var newUserVersion = -1

    fun initNewUserVersion(context: Context) {
        resolveNewUserVersion(context)
    }

    /**
     * 未保存过时，记录当前版本
     */
    private fun resolveNewUserVersion(context: Context): Int {
        if (newUserVersion == -1) {
            newUserVersion = SpManager.getSpInt(context, "hello", "new_user_version", 0)
        }
        if(newUserVersion == 0) {
            newUserVersion = DataStore.versionCode()
            SpManager.putSpInt(context, "hello", "new_user_version", newUserVersion)
        }
        return newUserVersion
    }

    fun getNewUserVersion(context: Context): Int {
        return resolveNewUserVersion(context)
    }
}
