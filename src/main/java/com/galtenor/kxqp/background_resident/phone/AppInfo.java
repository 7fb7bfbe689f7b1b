package com.galtenor.kxqp.background_resident.phone;

import android.content.Context;

/**
 * A system settings screen of a phone model (package and activity), with the name of the string
 * that tells the user what to switch on there. An empty activity means no screen can be opened.
 */
public class AppInfo {
    private final String packageName;
    private final String activityName;
    private final String hintName;
    private final String label;

    public AppInfo(String packageName, String activityName, String hintName, String label) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.hintName = hintName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getLabel() {
        return label;
    }

    /** The hint text named by hintName in the app's strings; empty when there is none. */
    public String getHint(Context context) {
        int id = context.getResources().getIdentifier(hintName, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
