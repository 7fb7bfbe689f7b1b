/*
 * Fixed package-name lists grouped by kind, plus a check for whether a given package is WhatsApp
 * at or above a minimum version code. The lists made with Arrays.asList have a fixed size, so
 * adding or removing entries throws; the array allows entries to be replaced.
 */
package com.ads.whitelist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class PackageLists {

    public static final List<String> messengerPackages = Arrays.asList(
            "jp.naver.line.android",
            "com.ktb.customer.qr"
    );

    public static final String[] systemServicePackages = {
            "com.xiaomi.gamecenter.sdk.service",
            "com.meizu.gamecenter.service",
            "com.huawei.hwid",
            "com.google.android.gsf",
            "com.google.android.gms",
            "com.google.android.gsf.login",
            "com.google.android.backuptransport",
            "com.google.android.backup",
            "com.google.android.gms.policy_sidecar_o",
            "com.google.android.instantapps.supervisor"
    };

    public static final List<String> cloneAppPackages = Arrays.asList(
            "com.lbe.parallel.intl",
            "com.ludashi.dualspace",
            "do.multiple.cloner"
    );

    public static final List<String> socialAppPackages = Arrays.asList(
            "com.instagram.android",
            "com.facebook.katana",
            "com.facebook.orca"
    );

    public static boolean isWhatsAppSupported(Context context, String packageName) {
        // Any other package name returns false without querying PackageManager.
        if (!"com.whatsapp".equals(packageName)) {
            return false;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_META_DATA);

            // The version code must be at least 204515003; a lower version, a missing package or
            // any lookup error gives false.
            if (packageInfo != null && packageInfo.versionCode >= 204515003) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is only printed, and the method then returns false.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
