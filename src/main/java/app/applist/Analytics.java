package app.applist;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Records which users (spaces) were used and which packages were added to each, before the add
 * reaches the engine.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("clone_records", Context.MODE_PRIVATE);
    }

    private static void addTo(Context context, String key, String value) {
        Set<String> set = new HashSet<>(prefs(context).getStringSet(key, new HashSet<>()));
        if (set.add(value)) {
            prefs(context).edit().putStringSet(key, set).apply();
        }
    }

    /** isCloned tells a package added from a clone apart from one added from the device. */
    public void recordPackage(Context context, int userId, String pkg, boolean isCloned) {
        addTo(context, "packages_" + userId, (isCloned ? "clone:" : "") + pkg);
    }

    public void recordUser(Context context, int userId) {
        addTo(context, "users", String.valueOf(userId));
    }
}
