/*
 * Start-up helpers: drawable-to-bitmap conversion, icon cache paths, stored statistics ids, device
 * data for reporting and one-time setup of PlatformBridge. getSdkDataParam gathers device fields,
 * the signature from getSignature and memory from getTotalMemoryText, which reads /proc/meminfo
 * through readTotalMemKb. vmInit guards its setup with vmInitLock and sets vmInitialized, which
 * isVmInited reports.
 */
package com.galtenor.kxqp.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.manager.Base64Util;
import app.manager.PlatformBridge;
import app.prefs.SpManager;
import app.version.DeviceInfo2;

import device.BaseDeviceInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InitHelper {

    /**
     * Set true by vmInit while holding vmInitLock; isVmInited reads it without the lock.
     */
    public static boolean vmInitialized = false;
    public static final Object vmInitLock = new Object();

    /**
     * A BitmapDrawable's own bitmap is returned directly, and other drawables are drawn onto a new
     * ARGB_8888 bitmap at their intrinsic size. Null is returned for a null drawable, or when
     * either intrinsic dimension is not positive, as with drawables that report -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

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
     * Wraps the result of drawableToBitmap with the context's resources; null input gives null.
     */
    public static BitmapDrawable toBitmapDrawable(Context ctx, Drawable icon) {
        if (icon == null) {
            return null;
        }
        Bitmap bitmap = drawableToBitmap(icon);
        return new BitmapDrawable(ctx.getResources(), bitmap);
    }

    /**
     * 获取通用唯一Id
     */
    public static String getCqid(Context context) {
        // Read from the hello preferences; empty when never stored.
        return SpManager.getSpString(context, "hello", "statistics_cqid", "");
    }

    /**
     * 获取图标缓存文件夹
     */
    public static String getIconCacheDir(Context context) {
        // Both paths sit under the external cache directory; getIconCachePath appends the package
        // name plus .png, so com.example.app gives .../image/icon/com.example.app.png.
        return context.getExternalCacheDir() + "/image/icon/";
    }

    /**
     * 获取图标缓存路径
     */
    public static String getIconCachePath(Context context, String pkgName) {
        return context.getExternalCacheDir() + "/image/icon/" + pkgName + ".png";
    }

    public static long readTotalMemKb() {
        long totalMem = 0;
        BufferedReader reader = null;
        try {
            // Only the first line is read, which on Linux is the MemTotal line: MemTotal: 3809884
            // kB splits on whitespace into fields whose second, 3809884, is returned. Any failure
            // is logged and returns 0.
            FileReader fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader, 8192);
            String line = reader.readLine();
            String[] fields = line.split("\\s+");
            totalMem = Long.valueOf(fields[1]).longValue();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        return totalMem;

    }


    /**
     * 获取上报SDK相关的参数
     */
    public static String getSdkDataParam(Context context) {
        String result = "";
        if (context == null) {
            return "";
        }
        String sdkVer = BaseDeviceInfo.getSdkVersion();
        String andVer = BaseDeviceInfo.getAndroidVersion();
        String model = BaseDeviceInfo.getModel();
        String screen = BaseDeviceInfo.getScreenResolution(context);
        String netType = BaseDeviceInfo.getNetworkType(context);
        String sign = getSignature(context);
        String totalRam = getTotalMemoryText();
        String aId = DeviceInfo2.getAndroidId(context);

        JSONObject json = new JSONObject();
        try {
            // Null or empty fields are left out of the JSON rather than sent as empty values.
            if (sdkVer != null && (sdkVer.length() > 0)) {
                json.put("sdkver", sdkVer);
            }
            if (andVer != null && (andVer.length() > 0)) {
                json.put("andver", andVer);
            }
            if (model != null && (model.length() > 0)) {
                json.put("model", model);
            }
            if (screen != null && (screen.length() > 0)) {
                json.put("screen", screen);
            }
            if (netType != null && (netType.length() > 0)) {
                json.put("nettype", netType);
            }
            if (totalRam != null && (totalRam.length() > 0)) {
                json.put("meminfo", totalRam);
            }
            if (aId != null && (aId.length() > 0)) {
                json.put("aid", aId);
            }
            if (sign != null && (sign.length() > 0)) {
                json.put("sign", sign);
            }
            // The JSON text is passed to Base64Util.encodeBase64 and then URL-encoded as UTF-8; if
            // any step throws, result keeps the last value assigned, which is the empty string
            // when the JSON step fails.
            result = Base64Util.encodeBase64(json.toString());
            result = URLEncoder.encode(result, "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取签名
     */
    public static String getSignature(Context context) {
        String sign = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is used, cut to its first 128 characters; any failure,
            // including an empty array, leaves the empty string.
            sign = signatures[0].toCharsString();
            if (sign != null && sign.length() > 128) {
                sign = sign.substring(0, 128);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    public static String getTotalMemoryText() {
        long kb = readTotalMemKb();
        // Units step at 1024: 512000 kB gives 500MB by integer division, and 3809884 kB gives
        // 3809884 / 1048576 ≈ 3.63GB with two decimals; the English locale keeps the dot
        // separator.
        if (kb < 1024L) {
            return String.valueOf(kb) + "KB";
        } else if (kb < 1048576L) {
            return String.valueOf(kb / 1024L) + "MB";
        } else {
            return String.format(Locale.ENGLISH, "%.2fGB", kb / 1024f / 1024f);
        }
    }

    /**
     * 获取用户唯一Id
     */
    public static String getUqid(Context context) {
        return SpManager.getSpString(context, "hello", "statistics_uqid", "");
    }

    /**
     * 获取用户UQID创建时间
     */
    public static String getUqidCreateTime(Context context) {
        // Unlike the other id getters, this reads the hello preferences straight from the context
        // and guards against a null context.
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("hello", Context.MODE_PRIVATE).getString("statistics_uqid_create_time", "");
    }

    public static boolean isVmInited() {
        return vmInitialized;
    }

    /**
     * Each of these helpers calls the setter only when the current value differs, and logs
     * failures rather than rethrowing them.
     */
    private static void applyVmOpt0() {
        try {
            PlatformBridge vm = PlatformBridge.getInstance();
            if (vm.getIntegerValue() != 0) {
                vm.isEnabledState(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void applyVmOpt1() {
        try {
            PlatformBridge vm = PlatformBridge.getInstance();
            if (vm.getIntegerStatus() != 1) {
                vm.isSupported(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void vmInit(Context context) {
        synchronized (vmInitLock) {
            // The lock plus the flag allow at most one successful setup; if isProxyClassPresent is
            // false or anything throws, the flag stays false and the next call repeats the whole
            // sequence.
            if (!vmInitialized) {
                try {
                    PlatformBridge platformBridgeWrapper = PlatformBridge.getInstance();
                    // The application context is cast to Application, so attachBaseContext and
                    // onCreate receive the app-wide instance.
                    platformBridgeWrapper.attachBaseContext((Application) context.getApplicationContext(), context.getApplicationContext());
                    platformBridgeWrapper.onCreate((Application) context.getApplicationContext());
                    applyVmOpt1();
                    applyVmOpt0();
                    if (platformBridgeWrapper.isProxyClassPresent()) {
                        vmInitialized = true;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }


}
