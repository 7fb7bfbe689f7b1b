/*
 * Builds the event parameters for a confirmed clone deletion as a map filled once in its
 * constructor. ClonedAppManager passes it to EventTracker.
 */
package com.galtenor.kxqp.util;

import com.tellatia.l6v.dragsort.ShortcutGridAdapter;

import java.util.HashMap;

import app.manager.AppInfo;
import app.manager.AppListCallback;

class DeleteEventParams extends HashMap<String, Object> {

    final AppListCallback callback;
    final AppInfo appInfo;

    DeleteEventParams(AppListCallback callback, AppInfo appInfo) {
        super();
        this.callback = callback;
        this.appInfo = appInfo;
        // Area is "private" only for a ShortcutGridAdapter in edit mode; zone holds the uid.
        put("area", callback instanceof ShortcutGridAdapter
                && ((ShortcutGridAdapter) callback).editMode ? "private" : "normal");
        put("package_name", appInfo.getPackageName());
        put("zone", appInfo.getUid());
        put("clone_name", appInfo.getAppName());
    }
}
