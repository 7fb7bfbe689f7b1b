package app.applist;

import android.content.Context;

import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * The parameters of an add-app event, built only when EventTracker sends it
 * (see {@link AppLauncher#buildStatsMap}).
 */
final class AddAppTask implements Function0<Map<String, Object>> {
    private final AppLauncher launcher;
    private final int space;
    private final Context context;
    private final int zone;
    private final String pkgName;
    private final boolean isFirstAdd;
    private final boolean success;
    private final int failedReason;
    private final long firstAddStartTime;

    AddAppTask(AppLauncher launcher, int space, Context context, int zone, String pkgName,
               boolean isFirstAdd, boolean success, int failedReason, long firstAddStartTime) {
        this.launcher = launcher;
        this.space = space;
        this.context = context;
        this.zone = zone;
        this.pkgName = pkgName;
        this.isFirstAdd = isFirstAdd;
        this.success = success;
        this.failedReason = failedReason;
        this.firstAddStartTime = firstAddStartTime;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> invoke() {
        return AppLauncher.buildStatsMap(launcher, space, context, zone, pkgName, isFirstAdd,
                success, failedReason, firstAddStartTime);
    }
}
