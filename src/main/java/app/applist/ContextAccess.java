/*
 * Stores a Context and forwards three lookups to it: the package manager, the package name and a
 * system service by key.
 */
package app.applist;

import android.content.Context;
import android.content.pm.PackageManager;

public class ContextAccess {
    private Context context;

    public ContextAccess(Context context) {
        this.context = context;
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public Object getSystemService(String key) {
        return context.getSystemService(key);
    }
}
