/*
 * For a small fixed set of packages, registers a fixed list of external-package entries through
 * BroadcastHelper; any other package is ignored.
 */
package com.galtenor.kxqp.util;

import com.app.main.BroadcastHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 为特定应用设置不兼容的外部包列表
 */
public class IncompatiblePackageChecker {
    /**
     * Keys are exact package names; both keys share the same two entries.
     */
    private final static Map<String, String[]> incompatibleMap = new HashMap<String, String[]>() {{
        put("com.ss.android.ugc.trill.go", new String[]{"__EXTERNAL__:com.ss.android.ugc.trill", "__EXTERNAL__:com.zhiliaoapp.musically"});
        put("com.zhiliaoapp.musically.go", new String[]{"__EXTERNAL__:com.ss.android.ugc.trill", "__EXTERNAL__:com.zhiliaoapp.musically"});
    }};

    public static void checkIncompatiblePackage(int appUid, String packageName) {
        String[] array = incompatibleMap.get(packageName);
        if (array == null) {
            return;
        }
        try {
            // Failures are only printed; the result is only logged.
            boolean result = BroadcastHelper.getInstance().setIncompatibleList(appUid, packageName, array);
            LogUtil.logDebug("IncompatiblePackageUtil", "checkIncompatiblePackage: success = " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
