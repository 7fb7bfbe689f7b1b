/*
 * Collects device and app details for statistics and sets up the SettingsStore at most once.
 * getSdkDataParam puts the SDK and Android versions, model, screen size, network type, total
 * memory text, account id and a shortened signature into JSON, leaving out empty values. It then
 * passes the text through Hasher.encode and URL-encodes the result. Total memory comes from the
 * first line of /proc/meminfo. initVm guards setup with vmLock and sets vmInitialized only when
 * the store reports it is ready, so a setup that fails or is not ready runs again on the next
 * call.
 */
package com.galtenor.app.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import device.ScreenUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.illustration.Hasher;
import app.illustration.SettingsStore;

import prefs.PrefsUtil;

import account.AccountIdProvider;

public class SystemInfoUtils {

    /**
     * Serializes initVm calls so that two setups never run at the same time.
     */
    public static final Object vmLock = new Object();
    /**
     * Written under vmLock inside initVm; isVmInitialized reads it without the lock.
     */
    public static boolean vmInitialized;

    /**
     * drawable 转 bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a ColorDrawable, which reports -1, makes this
        // method return null.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = null;
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Drawable to BitmapDrawable.
     */
    public static BitmapDrawable drawableToBitmapDrawable(Context context, Drawable icon) {
        if (icon == null) {
            return null;
        }
        // The bitmap may be null when the icon has no intrinsic size.
        return new BitmapDrawable(context.getResources(), drawableToBitmap(icon));
    }

    public static String getCqid(Context context) {
        return PrefsUtil.getString(context, "hello", "statistics_cqid", "");
    }

    public static String getIconCacheDir(Context context) {
        // The path ends in a slash; getIconCachePath builds file paths in the same directory as
        // <packageName>.png.
        return context.getExternalCacheDir() + "/image/icon/";
    }

    public static String getIconCachePath(Context context, String packageName) {
        return context.getExternalCacheDir() + "/image/icon/" + packageName + ".png";
    }

    public static long getTotalMemoryKb() {
        long totalMemoryKb = 0;
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            // The first line of /proc/meminfo holds the total memory in kB.
            String[] memoryInfoArray = localBufferedReader.readLine().split("\\s+");
            // Example: the line "MemTotal: 3891500 kB" splits into "MemTotal:", "3891500" and
            // "kB", giving 3891500; on any failure the result stays 0.
            totalMemoryKb = Long.valueOf(memoryInfoArray[1]);
            localBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return totalMemoryKb;
    }

    public static String getSdkDataParam(Context mContext) {
        if (mContext == null)
            return "";
        String sdk = ScreenUtil.getSdkVersion();
        String andVer = ScreenUtil.getAndroidVersion();
        String model = ScreenUtil.getModel();
        String pix = ScreenUtil.getScreenSize(mContext);
        String nettype = ScreenUtil.getNetworkType(mContext);
        String signature = getSignature(mContext);

        String memInfo = getTotalMemoryText();

        String aid = AccountIdProvider.getAccountId(mContext);
        String results = "";
        JSONObject json = new JSONObject();
        try {
            if (sdk != null && sdk.length() > 0) {
                json.put("sdkver", sdk);
            }
            if (andVer != null && andVer.length() > 0) {
                json.put("andver", andVer);
            }
            if (model != null && model.length() > 0) {
                json.put("model", model);
            }
            if (pix != null && pix.length() > 0) {
                json.put("screen", pix);
            }
            if (nettype != null && nettype.length() > 0) {
                json.put("nettype", nettype);
            }
            if (memInfo != null && memInfo.length() > 0) {
                json.put("meminfo", memInfo);
            }
            if (aid != null && aid.length() > 0) {
                json.put("aid", aid);
            }
            if (signature != null && signature.length() > 0) {
                json.put("sign", signature);
            }
            // If Hasher.encode throws, the result stays empty; if URL encoding throws, the hashed
            // text is returned without URL encoding.
            results = Hasher.encode(json.toString());
            results = URLEncoder.encode(results, "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    public static String getSignature(Context context) {
        String signature = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is used: toCharsString gives its hex text, which is cut to
            // at most 128 characters.
            signature = info.signatures[0].toCharsString();
            if (signature != null && signature.length() > 128) {
                signature = signature.substring(0, 128);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    public static String getTotalMemoryText() {
        // Values are in kB, so mb is 1024 kB and gb is 1048576 kB; 500000 kB gives "488MB", and
        // 3891500 kB gives 3891500 / 1048576 ≈ "3.71GB".
        long mb = 1024;
        long gb = mb * mb;
        long memory = getTotalMemoryKb();
        if (memory < mb) {
            return memory + "KB";
        } else if (memory < gb) {
            return memory / mb + "MB";
        } else {
            return String.format(Locale.ENGLISH,"%.2fGB", (float) memory / mb / mb);
        }
    }

    public static String getUqid(Context mContext) {
        return PrefsUtil.getString(mContext, "hello", "statistics_uqid", "");
    }

    public static String getUqidCreateTime(Context mContext) {
        if (mContext == null)
            return "";
        // Reads the preferences file named "hello" directly, and returns an empty string when no
        // value is stored.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("hello", Context.MODE_PRIVATE);
        return sharedPreferences.getString("statistics_uqid_create_time", "");
    }

    public static boolean isVmInitialized() {
        return vmInitialized;
    }
    private static void clearPendingFlag() {
        try {
            SettingsStore store = SettingsStore.getInstance();
            Integer one = store.getPendingFlag();
            // A null value from getPendingFlag throws on unboxing, which is caught, leaving the
            // flag unchanged.
            if (one.intValue() != 0) {
                store.setPendingFlag(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void enableDefaultMode() {
        try {
            SettingsStore store = SettingsStore.getInstance();
            Integer two = store.getDefaultMode();
            // Sets the default mode to 1 unless it is already 1; a null value fails the same way
            // as in clearPendingFlag.
            if (two.intValue() != 1) {
                store.setDefaultMode(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initVm(Context context) {
        synchronized (vmLock) {
            if (!vmInitialized) {
                try {
                    SettingsStore store = SettingsStore.getInstance();
                    // The application context is cast to Application here and in
                    // attachApplication; any failure, including a failed cast, is caught below as
                    // a Throwable.
                    store.init(
                            (Application) context.getApplicationContext(),
                            context.getApplicationContext()
                    );
                    store.attachApplication((Application) context.getApplicationContext());
                    // These adjustments run only after init and attachApplication succeed, because
                    // an exception in either skips past them.
                    enableDefaultMode();
                    clearPendingFlag();
                    // When the store is not ready, vmInitialized stays false and the next initVm
                    // call repeats the whole setup.
                    if (store.isReady()) {
                        vmInitialized = true;
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }
}
