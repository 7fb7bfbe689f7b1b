/* Stand-in for Google Play's in-app update info: what the stand-in manager found. */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int availability;
    private final int availableVersionCode;

    AppUpdateInfo(int availability, int availableVersionCode) {
        this.availability = availability;
        this.availableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return availability;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }
}
