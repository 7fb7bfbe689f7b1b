/*
 * Static helpers that read statistics identifiers, start the virtual space engine once, build icon
 * cache paths and pack device details into an encrypted parameter. getCqID reads shared
 * preferences first and falls back to a JSON file under the directory from getAppRootDir. vmInit
 * starts the engine under EXTRACT_SYNC and sets the shared mPtLoaded flag only on success, so a
 * later call retries after a failed start. getSDKDataParam gathers device fields and calls
 * getSignature and getTotalMemory, which parses /proc/meminfo through getLongTotalMemory. The
 * drawable helpers turn any Drawable into a Bitmap or a BitmapDrawable.
 */
package com.galtenor.kxqp.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.PhoneInfoUser;
import com.virtual.platform.core.CryptoUtil;
import app.prefs.SpManager;
import com.virtual.platform.core.VirtualSpaceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseGameUtil {
    private static final String TAG = "BaseGameUtil";
    //是否加载pt
    public static boolean mPtLoaded;

    public static String getUqID(Context context) {
        // Reads the "statistics_uqid" key of the "hello" preferences and returns an empty string
        // when it was never stored.
        return SpManager.getSpString(context, "hello", "statistics_uqid", "");
    }

    // 先从SharedPreferences获取，为空时再从文件获取
    public static String getCqID(Context context) {
        // When the preference is empty the file value is used instead; if both are empty or the
        // file is absent the result is an empty string, never null, because cqid keeps the empty
        // preference value.
        String temp = SpManager.getSpString(context, "hello", "statistics_cqid", "");
        String cqid = temp;
        if (TextUtils.isEmpty(temp)) {
            temp = getInfoFromFile(context, "cqid");
            if (!TextUtils.isEmpty(temp)) {
                cqid = temp;
            }
        }
        return cqid;
    }

    public static String getInfoFromFile(Context context, String key) {
        // The file sits under the app root directory, so it lives on external storage when that is
        // mounted and under the user data path otherwise.
        String name = getAppRootDir(context) + "game_res/info.data";
        File file = new File(name);
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, which is fine for JSON because line
                    // breaks are only whitespace there.
                    sb.append(line);
                }
                if (sb.length() > 0) {
                    String data = sb.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optString yields an empty string when the key is absent, whereas a
                        // missing, empty or unparsable file makes the method return null.
                        String result = jsonObject.optString(key);
                        return result;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static String getAppRootDir(Context context) {
        String pkgName = context.getPackageName();
        String dirPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // With storage mounted this gives the external storage root plus a hidden folder named
            // after the package, such as "/storage/emulated/0/.com.example/"; every branch ends
            // with a slash so callers can append file names directly.
            dirPath = Environment.getExternalStorageDirectory().toString() + "/." + pkgName + "/";
        } else {
            dirPath = CommonUtil.getUserDataPath(context) + "/";
        }
        return dirPath;
    }

    /**
     * Lock shared by vmInit so that concurrent callers run engine startup one at a time.
     */
    public static final Object EXTRACT_SYNC = new Object();

    public static void setPtLoaded(boolean ptLoaded) {
        mPtLoaded = ptLoaded;
    }

    public static void vmInit(Context context) {
        Log.d(TAG, "vmInit: start = " + context);
        // Holding the lock while checking mPtLoaded means a second thread waits for the first
        // start to finish and then skips the work once the flag is set.
        synchronized (EXTRACT_SYNC) {
            if (!mPtLoaded) {
                try {
                    VirtualSpaceManager virtualSpaceManager = VirtualSpaceManager.getInstance();
                    // attachBaseContext must run before onCreate, and both take the application
                    // context rather than the caller's, so an Activity passed in is not held by
                    // the engine.
                    virtualSpaceManager.attachBaseContext((Application) context.getApplicationContext(), context.getApplicationContext());
                    virtualSpaceManager.onCreate((Application) context.getApplicationContext());
                    setPackageInstallerState();
                    setAutoInstallState();
                    // The flag stays false when the engine reports it did not load, so the next
                    // vmInit runs the whole sequence again.
                    boolean isLoaded = virtualSpaceManager.isVmLoaded();
                    if (isLoaded) {
                        mPtLoaded = true;
                    }
                } catch (Throwable throwable) {
                    // Throwable is caught so that errors during engine startup are logged instead
                    // of crashing the caller; mPtLoaded then stays false.
                    throwable.printStackTrace();
                }
            }
        }
        Log.d(TAG, "vmInit: end = " + context);
    }

    private static void setPackageInstallerState() {
        try {
            VirtualSpaceManager virtualSpaceManager = VirtualSpaceManager.getInstance();
            int mPackageInstallerState = virtualSpaceManager.getPackageInstallerState();
            // The value is written only when it differs from 1, so repeated startups make no
            // redundant writes.
            if (mPackageInstallerState != 1) {
                virtualSpaceManager.setPackageInstallerState(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAutoInstallState() {
        try {
            VirtualSpaceManager virtualSpaceManager = VirtualSpaceManager.getInstance();
            int mAutoInstallState = virtualSpaceManager.getAutoInstallState();
            // Same pattern as setPackageInstallerState, but the value kept here is 0.
            if (mAutoInstallState != 0) {
                virtualSpaceManager.setAutoInstallState(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPtLoaded() {
        return mPtLoaded;
    }

    /**
     * 获取自定义图标存放目录
     */
    public static String getCustomIconCacheDir(Context context) {
        // Uses the app-specific external files directory; the returned path ends with a slash.
        return context.getExternalFilesDir("/image/icon/").getAbsolutePath() + "/";
    }

    /**
     * 获取缓存图标的路径
     */
    public static String getIconCachePath(Context context, String pkg) {
        // Builds the cache file for a package, for example pkg "com.a.b" gives "<external
        // cache>/image/icon/com.a.b.png"; it lies inside the directory that getIconCacheDir
        // returns.
        return context.getExternalCacheDir() + "/image/icon/" + pkg + ".png";
    }

    /**
     * 获取图标缓存目录
     */
    public static String getIconCacheDir(Context context) {
        return context.getExternalCacheDir() + "/image/icon/";
    }

    /**
     * 判断是否连接网络
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnected();
            }
        }
        return false;
    }

    /**
     * 拿到sdk所需要的数据
     */
    public static String getSDKDataParam(Context context) {
        String result = "";
        // A null context yields an empty string, which is also the result when encoding fails.
        if (context == null) {
            return result;
        }
        String sdkVer = PhoneInfoUser.getSDKVersion();
        String andVer = PhoneInfoUser.getAndroidVersion();
        String model = PhoneInfoUser.getModel();
        String screen = PhoneInfoUser.getScreenDensity(context);
        String netType = PhoneInfoUser.getNetType(context);
        String sign = getSignature(context);
        String memInfo = getTotalMemory();
        String aid = PhoneInfoUser.getAndroidId(context);

        Log.d(TAG, "getSDKDataParam totalmem:" + memInfo);

        JSONObject obj = new JSONObject();
        try {
            // Each field is added only when it is non-null and non-empty, so the JSON object
            // carries only the keys that have values.
            if (sdkVer != null && sdkVer.length() > 0) {
                obj.put("sdkver", sdkVer);
            }

            if (andVer != null && andVer.length() > 0) {
                obj.put("andver", andVer);
            }

            if (model != null && model.length() > 0) {
                obj.put("model", model);
            }

            if (screen != null && screen.length() > 0) {
                obj.put("screen", screen);
            }

            if (netType != null && netType.length() > 0) {
                obj.put("nettype", netType);
            }

            if (memInfo != null && memInfo.length() > 0) {
                obj.put("meminfo", memInfo);
            }

            if (aid != null && aid.length() > 0) {
                obj.put("aid", aid);
            }

            if (sign != null && sign.length() > 0) {
                obj.put("sign", sign);
            }

            LogUtil.d(TAG, "getSDKDataParam: json =" + obj);

            String toString = obj.toString();
            // The JSON text is encrypted by CryptoUtil and then URL-encoded as UTF-8 so it can be
            // placed in a query string.
            result = URLEncoder.encode(CryptoUtil.encrypt(toString), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getSignature(Context context) {
        String sign = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is used, and its character form is cut to at most
            // 128 characters; any failure returns an empty string.
            sign = packageInfo.signatures[0].toCharsString();
            if (sign != null && sign.length() > 128) {
                sign = sign.substring(0, 128);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    public static String getTotalMemory() {
        long memTotal = getLongTotalMemory();
        String result;
        // Input is in KB: 800 gives "800KB", 512000 gives 512000 / 1024 = "500MB", and 3923456
        // gives 3923456 / 1024 / 1024 ≈ 3.74, so "3.74GB".
        if (memTotal < 1024) {
            result = String.valueOf(memTotal) + "KB";
        } else if (memTotal < 1024 * 1024) {
            result = String.valueOf(memTotal / 1024) + "MB";
        } else {
            float temp = memTotal / 1024.0F / 1024.0F;
            // Locale.ENGLISH keeps the decimal point as a dot whatever the device locale is.
            result = String.format(Locale.ENGLISH, "%.2fGB", temp);
        }
        return result;
    }

    public static long getLongTotalMemory() {
        long memTotal = 0;
        BufferedReader fileReader = null;
        try {
            try {
                fileReader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
                //KB
                memTotal = Long.valueOf(fileReader.readLine().split("\\s+")[1]);
                fileReader.close();
            } catch (Exception e) {
                // On any read or parse failure the total stays 0, which getTotalMemory reports as
                // "0KB".
                e.printStackTrace();
            }
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                }
            }
        }
        return memTotal;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable gives back its own bitmap, not a copy, so changing the result
            // changes the drawable's image.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // Drawables with no intrinsic size report a non-positive width or height and yield
            // null, since a bitmap cannot be created with that size.
            if (w <= 0 || h <= 0) {
                return null;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            // 建立对应 bitmap 的画布
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set to the full bitmap so the drawable fills the canvas at its intrinsic
            // size.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            // 把 drawable 内容画到画布中
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public static BitmapDrawable drawableToBitmapDrawable(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The bitmap comes from drawableToBitmap and is wrapped with the context's resources,
        // which gives it the display density.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), drawableToBitmap(drawable));
        return bitmapDrawable;
    }
}
