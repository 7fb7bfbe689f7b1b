/*
 * Stand-in for the clone engine's controller (a host program that is not rebuilt here): the class
 * that core/PlatformSdk finds by reflection in the engine jar (lbvmrt.jar) and uses as
 * VmController. It works on the same record of added clones as the engine's ApplicationProxy
 * stand-in, so a removal here is seen there too. It runs no other app.
 */
package com.tellatia.l6v;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.core.VmController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class mus47bx05zayp implements VmController {
    private static final mus47bx05zayp instance = new mus47bx05zayp();
    private Context context;

    public static mus47bx05zayp getInstance() {
        return instance;
    }

    public static mus47bx05zayp getDefault() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("engine_clones", Context.MODE_PRIVATE);
    }

    /** Package names of the added clones, over all users. */
    public List<String> getServerAppList() {
        TreeSet<String> names = new TreeSet<>();
        if (context != null) {
            for (String key : store().getAll().keySet()) {
                int slash = key.indexOf('/');
                if (slash > 0) {
                    names.add(key.substring(slash + 1));
                }
            }
        }
        return new ArrayList<>(names);
    }

    /** Folder of the app list files, ending in a separator; outside means external storage. */
    public String getConfigRoot(Context context, boolean isOutside) {
        File base = isOutside ? context.getExternalFilesDir(null) : null;
        if (base == null) {
            base = new File(context.getApplicationInfo().dataDir);
        }
        return base.getAbsolutePath() + File.separator + ".dygameres.apps" + File.separator;
    }

    @Override
    public void removeApp(String packageName) {
        if (context == null || packageName == null) {
            return;
        }
        SharedPreferences.Editor editor = store().edit();
        for (String key : store().getAll().keySet()) {
            if (key.endsWith("/" + packageName)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
