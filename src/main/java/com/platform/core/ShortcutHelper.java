/*
 * Builds home-screen shortcuts for apps run inside the host, checks whether such a shortcut
 * already exists, and manages the host's plugin copies of installed packages. addShortcut draws a
 * rounded icon, sends the legacy install-shortcut broadcast, and on API 26+ also asks
 * ShortcutManager to pin one; getShortcutStatus and isShortcutAdded detect existing shortcuts
 * through pinned shortcuts or launcher favorites providers, found through the static
 * providerAuthorities cache. The other helpers copy installed APKs into the plugin store, install
 * login and service packages for a virtual user through PlatformSdk, kill matching processes and
 * start games. The singleton must be given a Context through attach before any instance method
 * that reads the context field is called.
 */
package com.platform.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.util.AbiUtil;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.BaseGameUtil;
import com.galtenor.kxqp.util.CheckUpdateUtil;
import com.galtenor.kxqp.util.CommonDataUtil;
import com.galtenor.kxqp.util.InstallerUtil;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.UmengAgentUtil;
import com.app.main.AppInfo;
import com.app.main.Arm64Utils;
import com.app.main.BroadcastHelper;
import com.app.main.SharedPrefsHelper;
import com.app.main.StatisticsBuilder;
import com.platform.core.res.AppResources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 处理与快捷方式及插件安装相关的功能
 */
public class ShortcutHelper extends BaseGameUtil {


    /**
     * Package names that addGoogleGames tries to install for a user; each is skipped once it is
     * recorded in that user's stored list.
     */
    public static final String[] googlePlayPackages = {
            "com.google.android.wearable.app", "com.google.android.wearable.app.cn", "com.google.android.play.games", "com.android.vending"
    };
    /**
     * Login activity class names, indexed in step with loginPackages: isLoginSdkPresent checks
     * loginActivities[i] inside the game and importLoginSdkInternal then installs
     * loginPackages[i].
     */
    public static final String[] loginActivities = {
            "com.facebook.FacebookActivity", "com.twitter.sdk.android.core.identity.OAuthActivity",
            "com.evernote.client.android.login.EvernoteLoginActivity", ".wxapi.WXEntryActivity",
            "com.tencent.tauth.AuthActivity"
    };
    /**
     * Companion packages installed for a game whose matching loginActivities entry resolves; the
     * index must stay aligned with loginActivities.
     */
    public static final String[] loginPackages = {
            "com.facebook.katana", "com.twitter.android",
            "com.evernote", "com.tencent.mm", "com.tencent.mobileqq"
    };

    /**
     * The five loginPackages entries followed by the four googlePlayPackages entries, in the same
     * order as those arrays.
     */
    public static final String[] allLoginPackages = {
            "com.facebook.katana", "com.twitter.android",
            "com.evernote", "com.tencent.mm", "com.tencent.mobileqq",
            "com.google.android.wearable.app", "com.google.android.wearable.app.cn", "com.google.android.play.games", "com.android.vending"
    };

    /**
     * Packages whose per-user install or uninstall checkGmsSdkStatus decides from ABI suitability
     * and a stored per-user flag.
     */
    public static final String[] gmsPackages = {
        "com.google.android.gsf", "com.google.android.gms",
        "com.google.android.gsf.login", "com.google.android.backuptransport",
        "com.google.android.backup", "com.google.android.gms.policy_sidecar_o",
        "com.google.android.instantapps.supervisor"
    };

    public static Map<String, Bitmap> iconCache = new HashMap<String, Bitmap>();
    /**
     * Process-wide flag read and written only through setSkipPrompt and isSkipPrompt.
     */
    private static boolean skipPrompt = false;
    /**
     * Created on the first setFlagged call; a package is present only while flagged true, since
     * clearing the flag removes its entry.
     */
    private static Map<String, Boolean> flaggedPackages = null;
    private final int codeOne = 1;
    private final int codeTwo = 2;
    /**
     * Application context set by attach; null until then, so any instance method that reads it
     * fails if attach was never called.
     */
    private Context context = null;
    private String pendingName = null;
    /**
     * Plugin store taken once in the constructor; attach initialises it with the caller's context.
     */
    private final AppListManager pluginStore;
    public static ShortcutHelper cm = null;
    /**
     * Maps a provider read or write permission name to the authorities of every installed provider
     * guarded by it; filled lazily by queryAuthorities and shared by all static shortcut checks.
     */
    private static Map<String, List<String>> providerAuthorities =
            new HashMap<String, List<String>>();

    /**
     * Lazily creates the single shared instance; callers still need attach to give it a context.
     */
    public static ShortcutHelper getInstance() {
        if (null == cm) {
            cm = new ShortcutHelper();
        }
        return cm;
    }

    private ShortcutHelper() {
        pluginStore = AppListManager.getInstance();
    }

    /**
     * 对象初始化必须调用
     *
     * @param ctx 当前上下文
     * @return ShortcutHelper 对象
     */
    public ShortcutHelper attach(Context ctx) {
        // A null context is ignored, leaving any earlier context and store initialisation in
        // place, so chained calls still return this.
        if (ctx != null) {
            // The application context is kept, not the caller's, so the long-lived singleton does
            // not hold on to an activity.
            this.context = ctx.getApplicationContext();
            pluginStore.init(ctx);
        }
        return this;
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isSupported(String name, Context asContext) {
        return true;
    }

    public boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns a copy of the drawable enlarged three times with rounded corners whose radius is a
     * fifth of the width, or null for a null drawable. Example: a 48x48 drawable becomes a 144x144
     * bitmap with corner radius 144 / 5 = 28.
     */
    static public Bitmap drawableToRoundIcon(Drawable dw) {
        if (dw == null) {
            return null;
        }
        Bitmap bm = drawableToBitmap(dw);
        // scale the icon up three times
        Matrix mtx = new Matrix();
        mtx.postScale(3, 3);
        // The scaled bitmap is three times the source size, which matches w and h below, so
        // drawing it with the same rectangle as source and destination maps it one to one.
        Bitmap modbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mtx, true);

        int w = bm.getWidth() * 3;
        int h = bm.getHeight() * 3;
        int rinnx = w / 5;
        // A zero-sized source gives no usable canvas, so null is returned and callers fall back to
        // another icon.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Rect mRect = new Rect(0, 0, w, h);
        Bitmap circleBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so the area outside the rounded rectangle
        // stays transparent after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        mPaint.setColor(0xff000000);

        Rect mRectF = new Rect(0, 0, w, h);
        RectF rectf = new RectF(mRectF);
        // The opaque rounded rectangle acts as the mask that the SRC_IN draw below keeps.
        canvas.drawRoundRect(rectf, rinnx, rinnx, mPaint);

        // keep only the part of the icon inside the rounded rectangle
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(modbm, mRect, mRect, mPaint);
        return circleBitmap;
    }

    /**
     * Writes the bitmap as PNG to the given path, creating missing parent directories; null
     * bitmap, null path or empty path are ignored, and write errors are swallowed. The quality
     * value has no effect for PNG, which is lossless.
     */
    static public void saveBitmap(Bitmap b, String strFileName) {
        if (b == null) {
            return;
        }
        if (strFileName == null) {
            return;
        }
        if (strFileName.length() == 0) {
            return;
        }
        File file = new File(strFileName);
        // Parents are created whenever the path is not an existing directory, so the
        // FileOutputStream below can open a file in a new folder.
        if (!file.exists() || !file.isDirectory()) {
            File f = file.getParentFile();
            f.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(strFileName)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
        }

    }

    /**
     * Resolves the default home activity and returns its package, or an empty string when none
     * resolves or the resolver answers with the system package, which happens when several home
     * apps exist and none is the default.
     */
    public String getLauncherPackage(Context context) {
        String pkName = "";
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(resolveIntent, 0);
        if (resolveInfo.activityInfo == null) {
            return "";
        }
        if (resolveInfo.activityInfo.packageName.equals("android")) {
            pkName = "";// have multi launcher(desktop)
        } else {
            pkName = resolveInfo.activityInfo.packageName;
        }
        return pkName;
    }

    /**
     * Builds a launcher-sized bitmap from the icon with the overlay bitmap drawn over it at the
     * same size. iconSize starts at the intrinsic width of the app's icon drawable; if that is
     * larger than the launcher large icon size and the icon is not already that size, it is capped
     * at the icon's width, otherwise the launcher size is used. Example: launcher size 144,
     * drawable 192, icon 160 gives 160.
     */
    public Bitmap mergeIconWithBadge(Bitmap cicon, Bitmap breditcon) {
        // Border width around the icon; at 0 both rectangles below cover the whole bitmap and the
        // output is exactly iconSize square.
        int routx = 0;
        Resources rs = ResourceHelper.getResources(context);
        Drawable dFront = rs.getDrawable(AppResources.DrawableIds.icon);
        int iconSize = dFront.getIntrinsicWidth();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int smallIcon = am.getLauncherLargeIconSize();
        if (iconSize > smallIcon && cicon.getWidth() != smallIcon) {
            iconSize = iconSize >= cicon.getWidth() ? cicon.getWidth() : iconSize;
        } else {
            iconSize = smallIcon;
        }
        int iconWidth = (iconSize + 2 * routx);
        int iconHeight = (iconSize + 2 * routx);
        Bitmap finBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finBitmap);

        Rect srcRect = new Rect(routx, routx, finBitmap.getWidth() - routx, finBitmap.getHeight() - routx);
        Rect dstRect = new Rect(0, 0, finBitmap.getWidth(), finBitmap.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        int badgeWidth = finBitmap.getWidth();
        Rect badgeSrcRect = new Rect(0, 0, breditcon.getWidth(), breditcon.getHeight());
        Rect badgeDstRect = new Rect(0, 0, iconSize, iconSize);
        // The result is drawn into this separate bitmap; finBitmap only supplies the size and is
        // recycled before returning.
        Bitmap badge = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(badge);
        // Draws the icon scaled to fill the result, then the overlay scaled to iconSize on top of
        // it.
        canvas.drawBitmap(cicon, dstRect, srcRect, paint);
        canvas.drawBitmap(breditcon, badgeSrcRect, badgeDstRect, paint);
        canvas.drawBitmap(finBitmap, iconSize, iconSize, paint);
        finBitmap.recycle();
        return badge;
    }

    /**
     * Creates a home-screen shortcut that opens the app through ShortCutActivity, unless
     * getShortcutStatus already reports one with the same name. The shortcut's name may get a
     * suffix first, the icon is rounded and may get an overlay, a legacy broadcast is sent, and on
     * API 26+ a pin request follows; afterwards the status is checked again to record success or
     * keep the name for later. Needs attach to have set context.
     */
    public void addShortcut(AppInfo appinfo) {
        String pkName = context.getPackageName();
        // Entries with cid 0 get the extra name suffix and the overlay icon below.
        boolean flagEncrypt = (appinfo.cid == 0) ? true : false;
        // The name gets a suffix only when the entry was not renamed: for user 0 with cid 0 the
        // string resource mate is appended, and any other user gets a space and uid + 1, so uid 1
        // gives "Name 2". The final name is also the key for the status checks, the pin id and
        // markShortcutOnce.
        if (appinfo.rename == false) {
            if (appinfo.getUid() == 0) {
                if (flagEncrypt) {
                    appinfo.setAppName(appinfo.getAppName() + context.getResources().getString(AppResources.StringIds.mate));
                }
            } else {
                appinfo.setAppName(appinfo.getAppName() + " " + (appinfo.getUid() + 1));
            }
        }
        SharedPreferences shortcutSp = context.getSharedPreferences("permissionSp", 0);
        int shortcutStatus = getShortcutStatus(context, appinfo.getAppName());
        // Status 0 means the shortcut is already on the home screen, so the method stops after
        // recording not_remind and showing a toast; statuses 1 and 2 go on to create it.
        if (shortcutStatus == 0) {
            shortcutSp.edit().putBoolean("not_remind", true).apply();
            Toast.makeText(context, AppResources.StringIds.shortcut_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent shortcut = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Asks launchers that honour this extra not to add a second copy with the same name.
            shortcut.putExtra("duplicate", false);
            Drawable dw = AppIconUtil.getDrawableWithFallback(context, appinfo.getAppIconPath(),
                    appinfo.getAppPackageName());
            Bitmap cicon = ShortcutHelper.drawableToRoundIcon(dw);

            Bitmap cicon2 = null;
            if (cicon != null) {
                Resources rs = ResourceHelper.getResources(context);
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                int iconSize = am.getLauncherLargeIconSize();
                Drawable dFront = rs.getDrawable(AppResources.DrawableIds.icon_front);
                int iconSizeDrawble = dFront.getIntrinsicWidth();
                Log.d("GameUtil", "addShortCut iconSize:" + iconSize + ", drawable size = " + iconSizeDrawble
                        + ", bm Width() = " + cicon.getWidth());
                // Same sizing rule as mergeIconWithBadge: the launcher size is replaced only when
                // the front drawable is larger and the icon differs from the launcher size, and
                // then the smaller of drawable width and icon width wins. Example: launcher 144,
                // drawable 192, icon 144 * 3 = 432 gives 192.
                if (iconSizeDrawble > iconSize && cicon.getWidth() != iconSize) {
                    iconSize = iconSizeDrawble < cicon.getWidth() ? iconSizeDrawble : cicon.getWidth();
                }
                Bitmap modbm = Bitmap.createScaledBitmap(cicon, iconSize, iconSize, true);
                int w = iconSize;
                int h = iconSize;
                // Corner radius in pixels for the shortcut icon, independent of icon size.
                int f = 12;
                Bitmap circleBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(circleBitmap);
                Paint mPaint = new Paint();
                Rect mRect = new Rect(0, 0, w, h);
                RectF mRectF = new RectF(mRect);
                mPaint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                mPaint.setColor(0xff424242);
                canvas.drawRoundRect(mRectF, f, f, mPaint);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(modbm, mRect, mRect, mPaint);
                // Only cid 0 entries get the front overlay; when it cannot be decoded they fall
                // back to the plain rounded icon.
                if (flagEncrypt) {
                    Resources res = ResourceHelper.getResources(context);
                    Bitmap breditcon = BitmapFactory.decodeResource(res, AppResources.DrawableIds.icon_front);
                    if (breditcon != null) {
                        cicon2 = mergeIconWithBadge(modbm, breditcon);
                    } else {
                        cicon2 = circleBitmap;
                    }
                } else {
                    cicon2 = circleBitmap;
                }
            }

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appinfo.getAppName());
            if (cicon2 != null) {
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, cicon2);
                // The final icon is also saved in the icon cache directory as the package name
                // plus "_sc.png".
                ShortcutHelper.saveBitmap(cicon2, getIconCacheDir(context) + appinfo.getAppPackageName() + "_sc.png");
            } else {
                // Without a drawn icon the host's own application icon resource is used; 0x80 is
                // PackageManager.GET_META_DATA, and if the lookup fails resId stays 0.
                int resId = 0;
                try {
                    resId = context.getPackageManager().getApplicationInfo(pkName, 0x80).icon;
                } catch (Exception localException) {
                }
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.getApplicationContext(),
                        resId));
            }
            Intent clickIntent = new Intent(Intent.ACTION_MAIN);
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            // These extras tell ShortCutActivity which game, user, save path and ABI to start.
            clickIntent.putExtra("gameid", appinfo.getGameId());
            clickIntent.putExtra("savePath", appinfo.getPath());
            clickIntent.putExtra("gamelib", appinfo.getAppPackageName());
            clickIntent.putExtra("flag", appinfo.getFlag());
            clickIntent.putExtra("user", appinfo.getUid());
            // The "lbExtra" text ends up in the shortcut intent stored by the launcher, which is
            // what isShortcutAdded and getShortcutStatus search for in favorites rows.
            clickIntent.putExtra("lbExtraName", "lbExtra");
            clickIntent.putExtra("arm64", appinfo.isArm64());
            clickIntent.setClass(context, ShortCutActivity.class);
            String launcherPackageName = getLauncherPackage(context);
            Log.d("GameUtil", "addShortCut currentLauncherPackage:" + launcherPackageName);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, clickIntent);
            context.sendBroadcast(shortcut);

            // Records the first creation time under the app name, so the local fallback in
            // isShortcutAdded reports the shortcut as added from now on.
            markShortcutOnce(context, appinfo.getAppName());

            // On API 26+ a pinned shortcut is also requested, using the app name as its id; its
            // icon is the rounded icon without the overlay, or the host's icon when none was
            // drawn.
            if (Build.VERSION.SDK_INT >= 26) {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    ShortcutInfo info = new ShortcutInfo.Builder(context, appinfo.getAppName())
                            .setIcon(cicon != null ? Icon.createWithBitmap(cicon) : Icon.createWithResource(context, context.getApplicationInfo().icon))
                            .setShortLabel(appinfo.getAppName())
                            .setIntent(clickIntent)
                            .build();
                    shortcutManager.requestPinShortcut(info, null);
                }
            }

            // A second status check decides the outcome: a shortcut now found sets not_remind and
            // sends a statistics event, while anything else saves the name under shortcut_name.
            if (getShortcutStatus(context, appinfo.getAppName()) == 0) {
                shortcutSp.edit().putBoolean("not_remind", true).apply();
                StatisticsBuilder.create()
                        .reset()
                        .description("创建桌面快捷方式成功")
                        .priKey1(10000)
                        .prepare(ParamsBuilder.create()
                                .reset()
                                .put("pkg", appinfo.getAppPackageName())
                                .put("uid", appinfo.getUid())
                                .build())
                        .buildImmediate(context);
            } else {
                shortcutSp.edit().putString("shortcut_name", appinfo.getAppName()).apply();
            }
        } catch (Exception e) {
            // Any failure while building or sending the shortcut is logged and the method returns
            // without creating one.
            Log.e("GameUtil", "addShortCut: ", e);
        }
    }

    /**
     * Copies the source file's bytes over the target file through buffered streams, creating or
     * truncating it; the same path on both sides is a no-op, and failures are thrown to the
     * caller.
     */
    public void copyFile(File sourceFile, File tarFile) throws Exception {
        Log.d("GameUtil", "copyFile " + sourceFile.getPath() + " to " + tarFile.getPath());
        if (sourceFile.getPath().equals(tarFile.getPath())) {
            return;
        }
        // 新建文件输出流并对它进行缓冲
        try (OutputStream outBuff = new BufferedOutputStream(new FileOutputStream(tarFile));
             // 新建文件输入流并对它进行缓冲
             InputStream inBuff = new BufferedInputStream(new FileInputStream(sourceFile))) {
            // 缓冲数组
            byte[] b = new byte[1024 * 8];
            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            // 刷新此缓冲的输出流
            outBuff.flush();
        }
    }

    /**
     * Moves or copies the contents of src into tar, creating tar when needed and recursing into
     * subdirectories. Each target path replaces the src prefix with tar: src "/a", tar "/b" and a
     * file "/a/x/y.png" give "/b/x/y.png". With copy false files are renamed, otherwise copyFile
     * is used and a failed copy is printed and skipped. Null arguments and a missing src do
     * nothing.
     */
    public void moveDir(final String src, final String tar, boolean copy) {
        Log.d("GameUtil", "moveDir " + src + " to " + tar);
        if (src == null || tar == null) {
            return;
        }
        File sourceFile = new File(src);
        File tarFile = new File(tar);
        if (!tarFile.exists() || !tarFile.isDirectory()) {
            tarFile.mkdirs();
        }
        if (sourceFile.exists()) {
            File[] files = sourceFile.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String path = files[i].getAbsolutePath();

                    if (files[i].isDirectory()) {
                        // Skips an entry that resolves back to src itself, with or without a
                        // trailing slash, so the recursion cannot restart on the same directory.
                        if (!path.equals(src) && !path.equals(src + "/")) {
                            moveDir(path, tar + path.substring(src.length(), path.length()), copy);
                        }
                    } else {
                        if (copy == false) {
                            files[i].renameTo(new File(tar + path.substring(src.length(), path.length())));
                        } else {
                            try {
                                copyFile(files[i], new File(tar + path.substring(src.length(), path.length())));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the pid of the first running process whose name ends with this package name plus
     * ":lbcore", or -1 when none is listed or the list is null.
     */
    public int getGameProcessPid() {
        ActivityManager actvityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int pid = -1;
        List<ActivityManager.RunningAppProcessInfo> procList = actvityManager.getRunningAppProcesses();
        if (procList != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                if (procInfo.processName.endsWith(context.getPackageName() + ":lbcore")) {
                    pid = procInfo.pid;
                    break;
                }
            }
        }

        return pid;
    }

    public static void setSkipPrompt(boolean skip) {
        skipPrompt = skip;
    }

    public static boolean isSkipPrompt() {
        return skipPrompt;
    }

    /**
     * Flags a package when flag is true and removes it when false; a null package name is ignored.
     */
    public static void setFlagged(String pkName, boolean flag) {
        if (pkName == null) {
            return;
        }
        if (flaggedPackages == null) {
            flaggedPackages = new HashMap<String, Boolean>();
        }
        if (flag) {
            flaggedPackages.put(pkName, true);
        } else {
            flaggedPackages.remove(pkName);
        }
    }

    /**
     * Runs ps through the shell and kills processes whose ps line contains pkg anywhere, so
     * packages whose names contain pkg also match. A process is killed when its parent pid is 1,
     * or when directly is true and it is not this process. Android only lets an app kill processes
     * it is allowed to, such as those under its own uid; errors are printed and the reader is
     * always closed.
     */
    public void killProcessByName(String pkg, boolean directly) {
        if (pkg == null || pkg.length() == 0) {
            return;
        }

        BufferedReader stdInput = null;
        try {
            List<String> pids = new ArrayList<String>();
            String s = "/system/bin/sh -c ps";
            Process processInstance = Runtime.getRuntime().exec(s);
            stdInput = new BufferedReader(
                    new InputStreamReader(processInstance.getInputStream()));
            String inputLine = null;
            while ((inputLine = stdInput.readLine()) != null) {
                // Columns are separated by runs of spaces, so splitting on one space yields empty
                // strings; only non-empty tokens advance field, which counts real columns.
                String[] lines = inputLine.split(" ");
                if (inputLine.indexOf(pkg) >= 0) {
                    int field = 0;
                    String pidString = "-1";
                    // the second column of the ps output is the pid, the third the parent pid
                    for (int i = 0; i < lines.length && field < 3; i++) {
                        if (lines[i].length() > 0) {
                            if (field == 1) {
                                pidString = lines[i];
                            }
                            if (field == 2) {
                                // Example: the line "u0_a12  4567  1 ..." gives pid 4567 and
                                // parent "1", so 4567 is killed and the kill is reported. A pid
                                // column that is not a number throws, and the exception ends the
                                // whole scan.
                                if(lines[i].equals("1") ||  (directly && Integer.parseInt(pidString) != android.os.Process.myPid())){
                                    android.os.Process.killProcess(Integer.parseInt(pidString));
                                    UmengAgentUtil.notifyKillProcess(context);
                                    break;
                                }
                            }
                            field++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stdInput != null) {
                    stdInput.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the authorities of installed providers guarded by the given read or write
     * permission, or null for a null name or no match. The first call scans every installed
     * package with GET_PROVIDERS and fills providerAuthorities; later calls reuse it, and it is
     * scanned again only while the map is empty.
     */
    static private List<String> queryAuthorities(Context context, String permissionName) {
        if (permissionName == null) {
            return null;
        }
        if (providerAuthorities == null || providerAuthorities.size() == 0) {
            providerAuthorities = new HashMap<String, List<String>>();
            List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(
                    PackageManager.GET_PROVIDERS);
            if (apps != null) {
                for (PackageInfo appInfo : apps) {
                    ProviderInfo[] providers = appInfo.providers;
                    if (providers == null) {
                        continue;
                    }
                    for (ProviderInfo provider : providers) {
                        if (provider == null) {
                            continue;
                        }

                        // A provider is listed under its read permission and, separately, under
                        // its write permission, so a lookup by either name finds it.
                        if (provider.readPermission != null) {
                            if (!providerAuthorities.containsKey(provider.readPermission)) {
                                List<String> authorities = new ArrayList<String>();
                                authorities.add(provider.authority);
                                providerAuthorities.put(provider.readPermission, authorities);
                            } else {
                                List<String> authorities =
                                        providerAuthorities.get(provider.readPermission);
                                if (authorities != null) {
                                    authorities.add(provider.authority);
                                    providerAuthorities
                                            .put(provider.readPermission, authorities);
                                }
                            }
                        }

                        if (provider.writePermission != null) {
                            if (!providerAuthorities.containsKey(provider.writePermission)) {
                                List<String> authorities = new ArrayList<String>();
                                authorities.add(provider.authority);
                                providerAuthorities.put(provider.writePermission, authorities);
                            } else {
                                List<String> authorities =
                                        providerAuthorities.get(provider.writePermission);
                                authorities.add(provider.authority);
                                providerAuthorities.put(provider.writePermission, authorities);
                            }
                        }
                    }
                }
            }
        }

        if (providerAuthorities != null && providerAuthorities.containsKey(permissionName)) {
            return providerAuthorities.get(permissionName);
        }
        return null;
    }

    /**
     * Tries a fixed series of vendor launcher settings permissions in order and returns the
     * authorities of the first one that any installed provider uses, or null when none matches.
     * Because each step runs only while the result is still null, permissions earlier in the
     * series win.
     */
    static public List<String> findLauncherAuthorities(Context context) {
        List<String> authorities = null;
        authorities = queryAuthorities(context, "com.huawei.launcher2.permission.READ_SETTINGS");
        if (authorities == null) {
            authorities = queryAuthorities(context, "com.huawei.launcher2.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context, "com.huawei.launcher3.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context, "com.huawei.launcher3.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities =
                    queryAuthorities(context, "com.htc.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities =
                    queryAuthorities(context, "com.htc.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities =
                    queryAuthorities(context, "com.google.android.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.google.android.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.sonyericsson.homescreen.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.sonyericsson.homescreen.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.motorola.dlauncher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.motorola.dlauncher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.motorola.mmsp.motoswitch.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.motorola.mmsp.motoswitch.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.motorola.dock.DesktopDock.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.motorola.dock.DesktopDock.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.oppo.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.oppo.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.qihoo360.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.qihoo360.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.aspire.mm.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.aspire.mm.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.lge.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.lge.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.thunderst.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.thunderst.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.ty.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.ty.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.mediatek.launcherplus.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.mediatek.launcherplus.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.baiqi.weather.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.baiqi.weather.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.fede.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.fede.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "mobi.SyndicateApps.ICS.launcher.permission.READ_SETTINGS");
        }
        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "mobi.SyndicateApps.ICS.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.s.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.s.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.lenovo.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.lenovo.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.huawei.android.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.huawei.android.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.bbk.launcher2.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.bbk.launcher2.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.teslacoilsw.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.teslacoilsw.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "cn.nubia.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "cn.nubia.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.mx.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.mx.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.apusapps.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.apusapps.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.apusapps.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.apusapps.launcher.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.tsf.shell.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.tsf.shell.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.android.launcher2.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.android.launcher2.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.android.launcher3.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.android.launcher3.permission.WRITE_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.google.android.launcher.permission.READ_SETTINGS");
        }

        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.google.android.launcher.permission.WRITE_SETTINGS");
        }
        return authorities;
    }

    /**
     * Reports whether a launcher favorites row with the given title and an intent containing
     * "lbExtra" exists, searching every authority found for the launcher settings permissions.
     * When no authority is found, or every query throws, it falls back to markShortcutOnce, which
     * answers false the first time for a name and true afterwards.
     */
    public static boolean isShortcutAdded(Context context, String appName) {
        Log.d("GameUtil", "isAddShortCut enter");
        boolean result = false;
        ContentResolver mResolver = context.getContentResolver();

        Uri uri = null;
        List<String> authorities = queryAuthorities(context,
                "com.android.launcher.permission.READ_SETTINGS");
        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.android.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = findLauncherAuthorities(context);
        }
        if (authorities == null) {
            Log.d("GameUtil", "isAddShortCut no authority");
            return markShortcutOnce(context, appName);
        }
        Log.d("GameUtil", "isAddShortCut authority:" + authorities);
        // Counts down once per authority whose query throws; reaching zero means no provider could
        // be read at all.
        int count = authorities.size();
        Cursor cursor = null;
        for (Iterator<String> iter = authorities.iterator(); iter.hasNext(); ) {
            String authority = iter.next();
            uri = Uri.parse("content://" + authority + "/favorites?notify=true");
            try {
                cursor = mResolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String targetIntent = cursor.getString(cursor.getColumnIndex("intent"));
                        String text = "isAddShortCut title=" + title + "|intent=" + targetIntent;
                        if (title != null && targetIntent != null) {
                            // indexOf must be above 0, so the marker has to appear after the start
                            // of the stored intent string, and the title must equal the name
                            // exactly.
                            if (title.equals(appName) && targetIntent.indexOf("lbExtra") > 0) {
                                Log.d("GameUtil", "isAddShortCut found our shortcut");
                                result = true;
                                break;
                            }
                        }
                    }
                    cursor.close();
                    // Stops at the first authority whose favorites contain the shortcut; a cursor
                    // that was not found continues with the next authority.
                    if (result == true) {
                        break;
                    }
                }
            } catch (Exception e) {
                count--;
                Log.d("GameUtil", "isAddShortCut Exception:" + count);
            }
        }

        // no launcher provider could be queried: fall back to the local record
        if (count <= 0) {
            return markShortcutOnce(context, appName);
        }

        return result;
    }

    /**
     * @return 0: 快捷方式已存在，1: 无法确定，2: 不存在
     */
    public static int getShortcutStatus(Context context, String appName) {
        Log.d("GameUtil", "shortcutStatus enter");
        // Starts at 1, meaning unknown, and stays 1 when no pinned shortcuts exist, no authority
        // is found, or every provider query throws.
        int result = 1;
        // On API 26+ only pinned shortcuts are consulted: 0 when one has the same short label and
        // its activity belongs to this package, otherwise 2 once at least one pinned shortcut
        // exists.
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager sm = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> pinnedShortcuts = sm.getPinnedShortcuts();
            if (pinnedShortcuts.size() < 1) {
                return result;
            }
            for (int i = 0; i < pinnedShortcuts.size(); i++) {
                Log.d("GameUtil", "shortcutStatus: shortcut" + i + "  " + pinnedShortcuts.get(i).getShortLabel());
                if (pinnedShortcuts.get(i).getShortLabel().toString().equals(appName)
                        && context.getPackageName().equals(pinnedShortcuts.get(i).getActivity().getPackageName())) {
                    return 0;
                }
            }
            result = 2;
            return result;
        }
        ContentResolver mResolver = context.getContentResolver();

        Uri uri = null;
        List<String> authorities = queryAuthorities(context,
                "com.android.launcher.permission.READ_SETTINGS");
        if (authorities == null) {
            authorities = queryAuthorities(context,
                    "com.android.launcher.permission.WRITE_SETTINGS");
        }
        if (authorities == null) {
            authorities = findLauncherAuthorities(context);
        }
        if (authorities == null) {
            Log.d("GameUtil", "shortcutStatus no authority");
            return 1;
        }

        Log.d("GameUtil", "shortcutStatus authority:" + authorities);
        int count = authorities.size();
        Cursor cursor = null;
        // Below API 26 the first authority that returns a cursor decides the answer: 0 if a row
        // matches the title and the "lbExtra" marker, otherwise 2; authorities whose query throws
        // are skipped.
        for (Iterator<String> iter = authorities.iterator(); iter.hasNext(); ) {
            String authority = iter.next();
            uri = Uri.parse("content://" + authority + "/favorites?notify=true");
            try {
                cursor = mResolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String targetIntent = cursor.getString(cursor.getColumnIndex("intent"));
                        String text = "shortcutStatus title=" + title + "|intent=" + targetIntent;
                        if (title != null && targetIntent != null) {
                            if (title.equals(appName) && targetIntent.indexOf("lbExtra") > 0) {
                                Log.d("GameUtil", "shortcutStatus found our shortcut");
                                result = 0;
                                break;
                            }
                        }
                    }
                    cursor.close();
                    if (result != 0) {
                        result = 2;
                    }
                    break;
                }
            } catch (Exception e) {
                Log.d("GameUtil", "shortcutStatus Exception:" + count);
            }
        }
        return result;
    }

    /**
     * Returns true when a creation time is already stored for this app name; otherwise stores the
     * current time and returns false, so the first call for a name answers false and every later
     * one true.
     */
    static public boolean markShortcutOnce(Context context, String appName) {
        SharedPreferences sp = null;

        // Mode 4 is Context.MODE_MULTI_PROCESS, so other processes of the app see the stored
        // times; versions before API 11 use private mode 0.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            sp = context.getSharedPreferences("platform", 0);
        } else {
            sp = context.getSharedPreferences("platform", 4);
        }

        long lastTime = sp.getLong("shortcut" + appName, 0);
        long currentTime = System.currentTimeMillis();
        if (lastTime == 0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("shortcut" + appName, currentTime);
            editor.commit();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Copies the installed APK of the named package into the plugin store and returns whether it
     * was copied. An install split into several APKs is copied file by file into a directory, and
     * a single APK to the store path. When a copy already exists the new one is written with a
     * ".tmp" suffix and then renamed over it.
     */
    public boolean copyInstalledApk(String fnName) {
        if (fnName == null || fnName.length() == 0) {
            return false;
        }
        AppListManager pluginStore = AppListManager.getInstance();
        // Relative fallback path used only when the package lookup below fails; the guessing step
        // further down adds ".apk" or "-n.apk" to it.
        String androidPath = "data/app/" + fnName;
        File sourceFile = new File(androidPath);
        Log.d("GameUtil", "copyInstalledApk: apkPath = " + androidPath);
        File parentFile = null;
        boolean multiApk = false;
        try {
            // 128 is PackageManager.GET_META_DATA; sourceDir gives the real base APK path, and
            // more than one ".apk" in its directory marks the install as split.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(fnName, 128);
            sourceFile = new File(info.sourceDir);
            androidPath = sourceFile.getAbsolutePath();

            int apkCounts = 0;
            File files[] = sourceFile.getParentFile().listFiles();
            for (int i = 0; i < files.length; i++) {
                String parentString = files[i].getAbsolutePath();
                if (parentString.endsWith(".apk")) {
                    apkCounts++;
                }
            }
            if (apkCounts > 1) {
                multiApk = true;
                parentFile = sourceFile.getParentFile();
            }
            Log.d("GameUtil", "copyInstalledApk: apkCounts = " + apkCounts + ", " +
                    multiApk + ", " + (parentFile != null ? parentFile.getAbsolutePath() : ""));
            Log.d("GameUtil", "copyInstalledApk: in = " + sourceFile.getAbsolutePath());
        } catch (Exception e) {
            Log.d("GameUtil", "copyInstalledApk getApplicationInfo NameNotFound");
            e.printStackTrace();
        }

        String out = pluginStore.getPackageDir(fnName);
        File outFile = null;
        boolean hasPlugin = false;
        // A split install is stored as a directory named after the store path without ".jar";
        // hasPlugin records whether that directory already exists.
        if (multiApk) {
            out = out.replace(".jar", "");
            outFile = new File(out);
            if (outFile.exists()) {
                hasPlugin = true;
            }
        } else {
            // For a single APK an existing target is kept while the new copy goes to out + ".tmp",
            // which is renamed over it after the copy succeeds.
            File out1 = new File(out);
            if (out1.exists()) {
                out = out + ".tmp";
                hasPlugin = true;
            }
        }
        Log.d("GameUtil", "copyInstalledApk: " + out + ", " + hasPlugin);
        outFile = new File(out);// create new file
        if (multiApk == false && !new File(out).getParentFile().exists()) {
            new File(out).getParentFile().mkdirs();
        } else {
            // Only a split install whose output path ends in ".tmp" clears out the old directory
            // and the old file before copying.
            if (multiApk && out != null && out.endsWith(".tmp")) {
                if (out.contains(".jar")) {
                    File directory = new File(out.replace(".jar", ""));
                    if (directory.exists()) {
                        ShortcutHelper.deleteFile(new File(out.replace(".jar", "")));
                    }
                }
                if (new File(out).getParentFile().exists()) {
                    ShortcutHelper.deleteFile(new File(out));
                }
            }
        }

        // Guessing happens only when the base APK path is missing, for example after the package
        // lookup failed.
        boolean needGuess = !sourceFile.exists();
        Log.d("GameUtil", "copyInstalledApk needGuess = " + needGuess);
        if (needGuess) {
            // try "<path>.apk" first, then "<path>-<n>.apk"
            if (!new File(androidPath + ".apk").exists()) {
                int i;
                // Example: for "data/app/com.x" with no "data/app/com.x.apk", the first existing
                // "data/app/com.x-1.apk" up to "-99.apk" is used; if none exists the check below
                // returns false.
                for (i = 1; i < 100; i++) {
                    if (new File(androidPath + "-" + i + ".apk").exists()) {
                        androidPath = androidPath + "-" + i + ".apk";
                        break;
                    }
                }
            } else {
                androidPath = androidPath + ".apk";
            }
        }
        if (!(new File(androidPath)).exists()) {
            Log.d("GameUtil", "copyInstalledApk not find");
            return false;
        }
        Log.d("GameUtil", "copyInstalledApk in:" + androidPath);
        Log.d("GameUtil", "copyInstalledApk out:" + out);

        if (multiApk) {
            File files[] = parentFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                try {
                    String parentString = files[i].getAbsolutePath();
                    Log.d("GameUtil", "copyInstalledApk: " + parentString);

                    if (parentString.endsWith(".apk")) {
                        String fileName = files[i].getName();
                        String tmp = outFile.getAbsolutePath();
                        // Turns the store path into the target directory by stripping ".jar.tmp"
                        // or ".jar": "/p/pkg.jar" gives "/p/pkg", so base.apk is copied to
                        // "/p/pkg/base.apk", with ".tmp" added while an older copy exists.
                        tmp = tmp.replace(tmp.contains(".jar.tmp") ? ".jar.tmp" : ".jar", "");
                        String apkName = tmp + "/" + fileName + (hasPlugin ? ".tmp" : "");
                        File newFile = new File(apkName);
                        Log.d("GameUtil", "copyInstalledApk: file = " + newFile.getAbsolutePath());
                        if (!newFile.getParentFile().exists()) {
                            newFile.getParentFile().mkdirs();
                        }
                        copyFile(files[i], newFile);
                        // Once copied, the ".tmp" suffix is cut off at its last occurrence so the
                        // new file replaces the old one.
                        if (hasPlugin) {
                            newFile.renameTo(new File(apkName.substring(0, apkName.lastIndexOf(".tmp"))));
                        }
                    }
                } catch (Exception e) {
                    Log.d("GameUtil", "copyInstalledApk copy error");
                    e.printStackTrace();
                    // The first failed copy stops the whole operation and returns false; files
                    // copied before it stay in place.
                    return false;
                }
            }
        } else {
            try {
                copyFile(sourceFile, outFile);
                if (hasPlugin) {
                    outFile.renameTo(new File(out.substring(0, out.lastIndexOf(".tmp"))));
                }
            } catch (Exception e) {
                Log.d("GameUtil", "copyInstalledApk copy error");
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static void deleteFile(File file) {
        CommonDataUtil.deleteFile(file);
    }

    @Deprecated
    public String getPluginPath(String packageName) {
        return CommonDataUtil.getPkgPath(context, packageName);
    }

    @Deprecated
    public String getPluginPathFor(Context context, String packageName) {
        return CommonDataUtil.getPkgPath(context, packageName);
    }

    public void importLoginSdks(Context context, String gamePkg) {
        importLoginSdkInternal(context, gamePkg, 0, false, true);
    }

    public void importLoginSdk(Context context, String gamePkg, int userId) {
        importLoginSdkInternal(context, gamePkg, userId, false, true);
    }

    /**
     * For each login activity that resolves inside the game, installs the matching companion
     * package for the user, then starts the asynchronous default-package check. bFullInstall
     * chooses addAppInternal, which skips packages that already have plugin data, over
     * installAppCacheWithCheck on the stored plugin path; bRebot is not read here.
     */
    public void importLoginSdkInternal(Context context, String gamePkg, int userId, boolean bRebot, boolean bFullInstall) {
        if (context == null || gamePkg == null)
            return;

        for (int i = 0; i < loginActivities.length; i++) {
            boolean isPkgAvaialble = isLoginSdkPresent(context, gamePkg, i);
            if (isPkgAvaialble) {
                // For index 0 when the game itself is not installed on the device, the fallback
                // package that isLoginSdkPresent also accepts is installed instead of
                // loginPackages[0].
                if (i == 0 && !AppUtil.isPackageInstalled(context, gamePkg)) {
                    if (bFullInstall) {
                        addAppInternal(context, "com.facebook.orca", userId);
                    } else {
                        String apkPath = getPluginPathFor(context, "com.facebook.orca");
                        Log.d("GameUtil", "checkAndImportLoginSdk: apkPath = " + apkPath);
                        PlatformSdk.getInstance().installAppCacheWithCheck(context, apkPath, false, userId, false);
                    }
                } else {
                    if (bFullInstall) {
                        addAppInternal(context, loginPackages[i], userId);
                    } else {
                        String apkPath = getPluginPathFor(context, loginPackages[i]);
                        PlatformSdk.getInstance().installAppCacheWithCheck(context, apkPath, false, userId, false);
                    }
                }
            }
        }
        CheckUpdateUtil.getInstance().checkDefaultPkgsAsync(context, userId);
    }

    /**
     * For each gmsPackages entry that has package info for the user, installs it once when its ABI
     * is suitable or checkInstalled32 allows it, and uninstalls it otherwise. Completion is stored
     * per package and user in "pkg_list_for_b64"; for user 3 the key is "install_<pkg>_3", and it
     * is written only when the install succeeds, so a failed install is retried on the next call.
     */
    public void checkGmsSdkStatus(Context context, int userId) {
        if (context == null)
            return;

        for (int i = 0; i < gmsPackages.length; i++) {
            PackageInfo packageInfo = BroadcastHelper.getInstance().getPackageInfo(userId, gmsPackages[i], 128);
            boolean ret = false;
            Boolean b64Installed = false;
            boolean abiIsSuitable = AbiUtil.isAbiSuitable(context, gmsPackages[i]);
            String apkPath = null;
            if (packageInfo != null) {
                if (abiIsSuitable || (!abiIsSuitable && InstallerUtil.checkInstalled32(context))) {
                    b64Installed = SharedPrefsHelper.getBoolean(context, "pkg_list_for_b64", "install_" + gmsPackages[i] + "_" + userId, false);
                    if (!b64Installed) {
                        apkPath = getPluginPathFor(context, gmsPackages[i]);
                        ret = PlatformSdk.getInstance().installAppCacheWithCheck(context, apkPath, false, userId, false);
                        if (ret)
                            SharedPrefsHelper.putBoolean2(context, "pkg_list_for_b64", "install_" + gmsPackages[i] + "_" + userId, true);
                    }
                } else if (!abiIsSuitable) {
                    PlatformSdk.getInstance().uninstallApp(context, gmsPackages[i], userId);
                }
                Log.d("GameUtil", "checkGMSSdkStatus: apkPath = " + apkPath + ", uid = " + userId + ", installed = " + b64Installed + ", ret = " + ret);
            }
            Log.d("GameUtil", "checkGMSSdkStatus: ret = " + ret + ", packgeInfo = " + packageInfo + ", uid = " + userId + ", abiIsSuitable = " + abiIsSuitable);
        }
    }

    // installs the package for the user unless its PluginInfo already exists
    private void addAppInternal(Context context, String gamePkg, int userId) {
        if (context == null || gamePkg == null)
            return;
        // User 0 uses gameplugins/<pkg>/PluginInfo and any higher user gets its id as an extra
        // folder, so user 2 gives gameplugins/2/<pkg>/PluginInfo.
        File loginFile = new File("/data/data/" + context.getPackageName() + "/gameplugins/" +
                (userId > 0 ? userId + "/" : "") + gamePkg + "/PluginInfo");
        boolean exists = loginFile.exists();
        Log.d("GameUtil", "addAppInternal: exits = " + exists + ", " + gamePkg + ", " + userId);
        if (!exists) {
            String apkPath = getPluginPathFor(context, gamePkg);
            PlatformSdk.getInstance().installAppCacheForUser(context, apkPath, false, userId);
        }
    }

    /**
     * 检查登录sdk是否在宿主应用中安装
     *
     * @param aga   调用者的context
     * @param gamePkg  游戏包名
     * @param index 检查登录sdk的类型索引（参考loginActivities数组）
     *
     * @return true: 已安装， false: 未安装
     */
    public static boolean isLoginSdkPresent(Context aga, String gamePkg, int index) {
        boolean ret = false;
        switch (index) {
            case 0:
                // Index 0 also counts when only the fallback package is installed, but the
                // activity is still looked up inside gamePkg; indexes 1 to 4 require gamePkg
                // itself, and any other index returns false.
                if (AppUtil.isPackageInstalled(aga, gamePkg) || AppUtil.isPackageInstalled(aga, "com.facebook.orca")) {
                    ret = activityExists(aga, gamePkg, loginActivities[index], false);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (AppUtil.isPackageInstalled(aga, gamePkg)) {
                    ret = activityExists(aga, gamePkg, loginActivities[index], false);
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 检查指定的activity是否可以显示
     *
     * @param aga     调用者的context
     * @param pkgName activity 所属的包名
     * @param cName   activity 完整类名
     *
     * @return true: 可以显示，false：不可以显示
     */
    public static boolean activityExists(Context aga, String pkgName, String cName, boolean skip) {
        // An activity counts as existing when the package manager resolves an explicit intent for
        // the package and class; lookup errors are printed and leave the result false.
        boolean ret = false;

        if (aga == null || pkgName == null || cName == null) {
            return ret;
        }
        try {
            PackageManager pm = aga.getPackageManager();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkgName, cName));
            if (pm.resolveActivity(intent, 0) != null) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // instagram 包中的 FacebookActivity 始终视为存在
        if ("com.instagram.android".equals(pkgName)
                && "com.facebook.FacebookActivity".equals(cName)) {
            ret = true;
        }

        Log.d("GameUtil", "activityExists: " + ret + ", " + pkgName + ", " + cName);
        return ret;
    }

    public void addGoogleGamesDefault(Context context) {
        addGoogleGames(context, 0);
    }

    /**
     * For userId, installs each googlePlayPackages entry that is not yet listed under
     * "google_play_all" and has a launch intent on the device. The key has the user id appended
     * for users above 0. The names installed in this call are added to the stored comma-separated
     * list.
     */
    public void addGoogleGames(Context context, int userId) {
        Log.d("GameUtil", "addGame: ");
        String[] googleAppList = googlePlayPackages;
        SharedPreferences sp = context.getSharedPreferences("GoogleList", Context.MODE_PRIVATE);
        // The list key has the user id appended only for users above 0, so user 0 reads
        // "google_play_all" and user 2 reads "google_play_all2".
        String googleAppNames = sp.getString("google_play_all" + (userId > 0 ? userId : ""), null);
        Log.d("GameUtil", "addGame googleAppName = " + googleAppNames);

        // install google app
        StringBuffer buffer = new StringBuffer(googleAppNames == null ? "" : googleAppNames);
        AppListManager store = AppListManager.getInstance();
        store.init(context);
        ArrayList<String> newarray = new ArrayList<String>();

        // Packages already in the stored comma-separated list are dropped from this run. Example:
        // stored "a,b" and candidates a, b, c, d leave c and d; if only c has a launch intent and
        // installs, the list becomes "a,b,c".
        if (googleAppNames != null) {
            String[] nameArray = googleAppNames.split(",");
            if (nameArray != null) {
                for (String temp : googleAppList) {
                    boolean add = (nameArray == null);
                    for (String temp1 : nameArray) {
                        if (temp.equals(temp1)) {
                            add = true;
                        }
                    }
                    if (add == false) {
                        newarray.add(temp);
                    }
                }
            }
        } else {
            for (String temp : googleAppList) {
                newarray.add(temp);
            }
        }
        Log.d("GameUtil", "addGame: newarray = " + newarray + ", " + newarray.size());
        // Nothing left to try means the stored list is not rewritten.
        if (newarray.size() <= 0) {
            Log.d("GameUtil", "addGame return");
            return;
        }
        int modity = 0;
        for (int i = 0; i < newarray.size(); i++) {
            String gameLib = newarray.get(i);
            Intent intent = null;
            try {
                intent = context.getPackageManager().getLaunchIntentForPackage(gameLib);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Log.d("GameUtil", "addGame: intent = " + intent + ", " + gameLib);
            // Only packages with a launch intent on the device are installed, from the plugin path
            // given by the shared instance.
            if (intent != null) {
                Log.d("GameUtil", "addGame: gameLib = " + gameLib);
                String apkPath = getInstance().getPluginPath(gameLib);
                boolean ret = PlatformSdk.getInstance().installAppCacheWithCheck(context, apkPath, false, userId, false);
                Log.d("GameUtil", "addGame: ret = " + ret + ", " + gameLib);
                if (ret) {
                    // An empty list takes the first name without a leading comma.
                    if (buffer.length() == 0) {
                        buffer.append(gameLib);
                        modity = 1;
                    } else {
                        buffer.append("," + gameLib);
                    }
                }
            }
        }
        // The list is written even when no install succeeded, which leaves it as it was.
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("google_play_all" + (userId > 0 ? userId : ""), buffer.toString());
        edit.commit();
    }

    /**
     * Any exception from the lookup, such as a missing package, is reported as not installed.
     */
    static public boolean isPackageInstalled(Context aga, String pkgName) {
        try {
            PackageInfo pkgInfo = aga.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            return (pkgInfo != null);
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Returns the directory "tmpSyncFile" under the app's /data/data folder.
     */
    public static String getTempSyncDir(Context context) {
        String tmp_sync = "tmp";
        tmp_sync += "Sync";
        tmp_sync += "File";

        return "/data/data/" + context.getPackageName() + "/" + tmp_sync;
    }

    /**
     * Arm64 apps always get false; any other app gets true only when
     * InstallerUtil.checkInstalled32 is false.
     */
    public static boolean canRunPlugin(Context aga, String pkgName) {
        boolean ret64 = Arm64Utils.isAppArm64(aga, pkgName);
        if (!ret64) {
            return !InstallerUtil.checkInstalled32(aga);
        }
        return false;
    }

    public static boolean launchGame(Context aga, final AppInfo appInfo) {
        return launchGameTracked(aga, appInfo, true);
    }

    /**
     * Installs the app's cached plugin for its user and returns that result, then pre-starts it
     * once per package and user. The "<pkg>_preStart_<uid>" flag in "pkg_list_for_b64" is set only
     * after a successful pre-start, so a failed one is tried again on the next launch; the
     * isBlocked result is only logged.
     */
    public static boolean launchGameTracked(Context aga, final AppInfo appInfo, boolean bFastBoot) {
        if (appInfo == null) {
            return false;
        }
        boolean ret = PlatformSdk.getInstance().installAppCacheFull(aga,
                CommonDataUtil.getPkgPath(aga, appInfo.getAppPackageName()),
                false, appInfo.getUid(), true, bFastBoot);
        if (!SharedPrefsHelper.getBoolean(aga, "pkg_list_for_b64", appInfo.getAppPackageName() + "_preStart_" + appInfo.getUid(), false)) {
            boolean canPreStart = AppListManager.isBlocked(appInfo.getAppPackageName(), aga);
            boolean preStarted = PlatformSdk.getInstance().preStartAppForUser(aga,
                    CommonDataUtil.getPkgPath(aga, appInfo.getAppPackageName()),
                    appInfo.getAppPackageName(),
                    appInfo.getUid());
            Log.d("GameUtil", "run: canPreStart = " + canPreStart +
                    ", " + appInfo.getAppPackageName() + ", " + preStarted);
            if (preStarted) {
                SharedPrefsHelper.putBoolean2(aga, "pkg_list_for_b64", appInfo.getAppPackageName() + "_preStart_" + appInfo.getUid(), true);
            }
        }
        return ret;
    }
}
