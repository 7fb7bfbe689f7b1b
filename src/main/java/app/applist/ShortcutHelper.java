/*
 * Builds home-screen shortcuts that reopen apps hosted by this app, and registers hosted, share
 * and store packages with AppLauncher. In addShortCut, the icon is masked twice (makeRoundIcon,
 * then a fixed-radius rounded square). It then sends the legacy install-shortcut broadcast with an
 * intent aimed at ShortCutActivity, and on Android O and later it also asks ShortcutManager to pin
 * the shortcut. Presence checks (getShortcutStatus, isShortcutAdded) read launcher "favorites"
 * content providers, whose authorities queryAuthorities finds by permission name and keeps in the
 * static authorityCache. When no provider answers, they fall back to a timestamp kept in
 * SharedPreferences. attach must run before the instance methods that use appContext (addShortCut,
 * getCorePid).
 */
package app.applist;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import app.bi.EventTracker;
import app.manager.AppInfo;
import app.prefs.SpManager;

import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.util.ApkPathUtil;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.InitHelper;
import com.galtenor.kxqp.util.AssistantPermissionHelper;
import com.galtenor.kxqp.util.CommonUtil;
import com.galtenor.kxqp.util.IconLoader;
import com.galtenor.kxqp.util.PackageUpdateChecker;
import com.galtenor.kxqp.util.PackageUtil;
import com.galtenor.kxqp.util.ApkPathHelper;
import com.tellatia.l6v.dragsort.Bit32InstallHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared through the static instance field; most helpers are static, and only shortcut creation,
 * slot registration and process lookup need the attached application context.
 */
public class ShortcutHelper extends AppUtil {

    /**
     * Public and mutable; getInstance fills it on the first call and returns the same object
     * afterwards.
     */
    public static ShortcutHelper instance = null;

    /**
     * Maps a provider permission name to the authorities of every installed provider that declares
     * it as read or write permission; it is rebuilt only while empty, so once any entry exists,
     * providers installed later are not picked up.
     */
    private static Map<String, List<String>> authorityCache = new HashMap<>();//launcher全局缓存

    /**
     * Lazy creation on first call; the constructor also fetches the AppListManager singleton, but
     * that manager is initialised only by attach.
     */
    public static ShortcutHelper getInstance() {
        if (instance == null) {
            instance = new ShortcutHelper();
        }
        return instance;
    }
    /**
     * Packages addGoogleGamesForSlot registers for a slot when they are installed on the device
     * and not yet in that slot's stored list.
     */
    public static final String[] googlePackages = {
        "com.google.android.wearable.app",
        "com.google.android.wearable.app.cn",
        "com.google.android.play.games",
        "com.android.vending"
    };
    /**
     * Index-aligned with sharePackages: addShareApps checks loginActivities[i] in the hosted
     * package and, if present, registers sharePackages[i]; both arrays hold five entries, so
     * reordering one without the other pairs the wrong package.
     */
    public static final String[] loginActivities = {
        "com.facebook.FacebookActivity",
        "com.twitter.sdk.android.core.identity.OAuthActivity",
        "com.evernote.client.android.login.EvernoteLoginActivity",
        ".wxapi.WXEntryActivity",
        "com.tencent.tauth.AuthActivity"
    };
    public static final String[] sharePackages = {//分享登录时，需要有对应顺序
        "com.facebook.katana",
        "com.twitter.android",
        "com.evernote",
        "com.tencent.mm",
        "com.tencent.mobileqq"
    };
    /**
     * The first five entries repeat sharePackages in the same order, followed by the store and
     * other packages.
     */
    public static final String[] shareAndGamePackages = {//分享登录时，需要有对应顺序
        "com.facebook.katana",
        "com.twitter.android",
        "com.evernote",
        "com.tencent.mm",
        "com.tencent.mobileqq",
        "com.google.android.wearable.app",
        "com.google.android.wearable.app.cn",
        "com.google.android.play.games",
        "com.android.chrome",
        "com.android.vending"
    };
    public static Map<String, Bitmap> iconCache = new HashMap<>();

    private static boolean ready = false;
    private static Map<String, Boolean> existenceCache = null;

    /**
     * Application context set once by attach; it stays null until then, and addShortCut and
     * getCorePid dereference it directly.
     */
    private Context appContext = null;
    private final AppListManager appListManager;
    /**
     * These hold 1 and 2, the same codes getShortcutStatus returns for "nothing could be checked"
     * and "checked but no match".
     */
    private final int statusNone = 1;
    private final int statusPending = 2;
    private String pendingName = null;

    private ShortcutHelper() {
        this.appListManager =  AppListManager.getInstance();
    }

    /**
     * Scans every installed package's providers (GET_PROVIDERS) and indexes each authority under
     * its readPermission and under its writePermission, so a provider with both appears under both
     * keys; returns the list for perm, or null when no provider declares it. A null perm returns
     * null before any scan. Example: two providers declaring the same read permission give a
     * two-element list in install-list order.
     */
    private static List<String> queryAuthorities(Context context, String perm) {
        if (perm==null) {
            return null;
        }
        // An empty cache, including one left empty by a scan that found no permission-protected
        // provider, triggers a full rescan on every call.
        if(authorityCache==null || authorityCache.size()==0) {//未缓存
            authorityCache = new HashMap<>();
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packs != null) for (PackageInfo pack : packs) {
                ProviderInfo[] providers = pack.providers;
                if (providers != null) for (ProviderInfo provider : providers) {
                    if (provider != null)  {
                        if (provider.readPermission != null) {   // 先判断provider是否有读写权限
                            // The first provider for a permission creates its list; later
                            // providers append to that same list object, so the put that follows
                            // only stores the same reference again.
                            if(!authorityCache.containsKey(provider.readPermission)){
                                List<String> authorities = new ArrayList<>();
                                authorities.add(provider.authority);
                                authorityCache.put(provider.readPermission,authorities);
                            }else{
                                List<String> authorities = authorityCache.get(provider.readPermission);
                                if(authorities!=null){
                                    authorities.add(provider.authority);
                                    authorityCache.put(provider.readPermission,authorities);
                                }
                            }
                        }
                        if (provider.writePermission != null) {
                            if(!authorityCache.containsKey(provider.writePermission)){
                                List<String> authorities = new ArrayList<>();
                                authorities.add(provider.authority);
                                authorityCache.put(provider.writePermission,authorities);
                            }else{
                                List<String> authorities = authorityCache.get(provider.writePermission);
                                authorities.add(provider.authority);
                                authorityCache.put(provider.writePermission,authorities);
                            }
                        }
                    }
                }
            }
        }
        // Returns the cached list object itself, so callers share it with every later lookup.
        if(authorityCache!=null && authorityCache.containsKey(perm)){
            return authorityCache.get(perm);
        }
        return null;
    }

    /**
     * Tries the standard launcher read permission, then write, then the vendor list in
     * getLauncherAuthorities, and queries each authority's favorites table. A row matches when its
     * title equals name and its intent URI contains "lbExtra" after position 0; addShortCut puts
     * that value in the lbExtraName extra of its shortcut intent.
     */
    public static boolean isShortcutAdded(Context context, String name) {
        ContentResolver resolver = context.getContentResolver();
        List<String> authority = queryAuthorities(context,"com.android.launcher.permission.READ_SETTINGS");
        if(authority==null) authority = queryAuthorities(context,"com.android.launcher.permission.WRITE_SETTINGS");
        if (authority==null) authority = ShortcutHelper.getLauncherAuthorities(context);
        if(authority==null){
            return isShortcutRecorded(context, name);
        }else {
            // count starts at the number of authorities and drops by one for each query that
            // throws. Example: three authorities where two throw and one returns no match gives
            // count 1 and so false; if all three throw, count is 0 and the preference record
            // decides.
            int count = authority.size();
            for (String authorityName:authority) {
                Uri contentUri = Uri.parse("content://" + authorityName + "/favorites?notify=true");
                try {
                    Cursor cursor = resolver.query(contentUri, null, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            String intentUri = cursor.getString(cursor.getColumnIndex("intent"));
                            if (title != null && intentUri != null && title.equals(name) && intentUri.indexOf("lbExtra") > 0) {
                                cursor.close();
                                return true;
                            }
                        }
                        cursor.close();
                    }
                }catch(Exception e){
                    --count;
                }
            }
            // A null cursor is not counted as a failure, so an authority returning null leads to
            // false rather than to the preference fallback.
            return count<=0?isShortcutRecorded(context, name):false;
        }
    }

    /**
     * Checks and marks in one step: the first call for a name stores the current time under
     * "shortcut"+name in the "platform" prefs and returns false, and every later call returns
     * true. So calling it, as addShortCut does after broadcasting, makes later checks report the
     * shortcut as present.
     */
    public static boolean isShortcutRecorded(Context context, String name){
        SharedPreferences sp = context.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);

        String key = "shortcut"+name;
        long time = sp.getLong(key, 0);
        long nowTime = System.currentTimeMillis();

        if(time == 0){
            SharedPreferences.Editor editor = sp.edit();
            // commit writes synchronously, so a following call in the same process already sees
            // the stored time.
            editor.putLong(key,nowTime).commit();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Any exception from getPackageInfo, including the one thrown for an unknown package, yields
     * false.
     */
    public static boolean hasPackageInfo(Context context, String packageName) {
        boolean installed = false;
        try {
            if (context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA) != null) {
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * index must be within 0..loginActivities.length-1, or the array access throws.
     */
    public static boolean hasLoginActivity(Context context, String packageName, int index) {
        return activityExists(context, packageName, loginActivities[index]);
    }

    public static boolean addGame(Context context, AppInfo appInfo) {
        return addGameWithFlag(context, appInfo, true);
    }

    /**
     * Registers the app through AppLauncher, telling it whether the path is a game resource path
     * and passing enable. It then tries a pre-start once per package and uid. The
     * "pkg_list_for_b64" flag is set only when the package is blocked and preStartApp succeeds, so
     * a failed pre-start is tried again on the next call. The result is addApp's, whatever the
     * pre-start does.
     */
    public static boolean addGameWithFlag(Context context, AppInfo appInfo, boolean enable) {
        if (appInfo == null) {
            return false;
        }
        boolean isGameResPath = ApkPathUtil.isGameResPath(context, appInfo.getPath());
        boolean ret = AppLauncher.getInstance().addApp(context, appInfo.getUid(), appInfo.getPackageName(), appInfo.getPath(), isGameResPath, true, enable, false);
        // 每个应用与用户只做一次预启动
        String key = appInfo.getPackageName() + "_preStart_" + appInfo.getUid();
        // The stored-flag check comes first, so once the flag is set neither the blocked check nor
        // preStartApp runs again for that key.
        if (!SpManager.getSpBoolean(context, "pkg_list_for_b64", key, false)
                && AppListManager.isBlockedPackage(context, appInfo.getPackageName())
                && AppLauncher.getInstance().preStartApp(context, ApkPathHelper.getPluginDir(context, appInfo.getPackageName()), appInfo.getPackageName(), appInfo.getUid())) {
            SpManager.putSpBoolean(context, "pkg_list_for_b64", key, true);
        }
        return ret;
    }

    @Deprecated
    public String getGamePath(Context context, String packageName) {
        // Delegates to ApkPathHelper.getPluginDir; addAppInternal and addShareApps use it as the
        // source path.
        return ApkPathHelper.getPluginDir(context, packageName);
    }

    /**
     * Registers a package only when its PluginInfo marker file is missing, so repeat calls are
     * skipped once the plugin exists. A uid of 0 or less omits the uid directory. Example: uid 2
     * and package p check <appDataDir>/gameplugins/2/p/PluginInfo.
     */
    private void addAppInternal(Context context, String packageName, int uid){
        if (context != null && packageName != null) {
            File f = new File(CommonUtil.getAppDataDir(context) + "/gameplugins/" + (uid > 0 ? uid + "/" : "") + packageName + "/PluginInfo");
            if (!f.exists()) {
                String sourceDir = getGamePath(context, packageName);
                AppLauncher.getInstance().addApp(context, uid, packageName, sourceDir, false, true, true, false);
            }
        }
    }

    /**
     * 检查是否能安装，需要应用未安装，并且，助手也没安装
     */
    public static boolean canInstall(Context context, String packageName) {
        // Going by the code, an arm64 package always gives false, and a non-arm64 package gives
        // true only when the assistant is not installed.
        boolean isArm64 = Bit32InstallHelper.isArm64App(context, packageName);
        if (!isArm64) {
            boolean assistantInstalled = AssistantPermissionHelper.isAssistantInstalled(context);
            return !assistantInstalled;
        } else {
            return false;
        }
    }


    /**
     * Tries a fixed list of launcher permission names in order and stops at the first that some
     * installed provider declares, so earlier entries win when several launchers are installed.
     * After the first scan every lookup is served from authorityCache; returns null when none
     * match.
     */
    public static List<String> getLauncherAuthorities(Context context) {
        List<String> authorities = queryAuthorities(context, "com.huawei.launcher2.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.huawei.launcher2.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.huawei.launcher3.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.huawei.launcher3.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.htc.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.htc.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.google.android.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.google.android.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.sonyericsson.homescreen.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.sonyericsson.homescreen.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.motorola.dlauncher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.motorola.dlauncher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.motorola.mmsp.motoswitch.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.motorola.mmsp.motoswitch.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.motorola.dock.DesktopDock.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.motorola.dock.DesktopDock.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.oppo.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.oppo.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.qihoo360.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.qihoo360.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.aspire.mm.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.aspire.mm.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.lge.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.lge.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.thunderst.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.thunderst.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.ty.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.ty.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.mediatek.launcherplus.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.mediatek.launcherplus.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.baiqi.weather.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.baiqi.weather.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.fede.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.fede.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "mobi.SyndicateApps.ICS.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "mobi.SyndicateApps.ICS.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.s.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.s.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.lenovo.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.lenovo.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.huawei.android.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.huawei.android.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.bbk.launcher2.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.bbk.launcher2.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.teslacoilsw.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.teslacoilsw.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "cn.nubia.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "cn.nubia.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.mx.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.mx.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.apusapps.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.apusapps.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.apusapps.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.apusapps.launcher.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.tsf.shell.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.tsf.shell.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.android.launcher2.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.android.launcher2.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.android.launcher3.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.android.launcher3.permission.WRITE_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.google.android.launcher.permission.READ_SETTINGS");
        if(authorities==null) authorities = queryAuthorities(context, "com.google.android.launcher.permission.WRITE_SETTINGS");
        return authorities;
    }

    /**
     * Resolves the default HOME activity. It returns "" when no activity info comes back, or when
     * the resolver lives in the "android" package, which is what the platform returns when no
     * default home app is set.
     */
    public String getLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, 0);
        if(resolveInfo.activityInfo==null) return "";
        if(resolveInfo.activityInfo.packageName.equals("android")) return "";
        return resolveInfo.activityInfo.packageName;
    }

    //获取bitmap后存储到本地
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path==null || path.length()==0) return;
        FileOutputStream out = null;
        File f = new File(path);
        // For a normal file path the first condition is true, so the parent directories are always
        // requested; mkdirs does nothing when they already exist.
        if (!f.exists()||!f.isDirectory()) f.getParentFile().mkdirs();
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }catch (Exception e) {
        } finally {
            try { if (out != null) out.close(); } catch (Exception e) { }
        }
    }

    @SuppressLint("NewApi")
    public static int getShortcutStatus(Context context, String name){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcuts = shortcutManager.getPinnedShortcuts();

            // An empty pinned list gives 1, not 2, so addShortCut's status check cannot tell "no
            // pinned shortcuts at all" from "unable to check".
            if (shortcuts.size() < 1) {
                return 1;
            }
            for (int i = 0; i < shortcuts.size(); i ++) {
                if (shortcuts.get(i).getShortLabel().toString().equals(name) && context.getPackageName().equals(shortcuts.get(i).getActivity().getPackageName())) {
                    return 0;
                }
            }
            return 2;
        } else {
            ContentResolver resolver = context.getContentResolver();
            List<String> authority = queryAuthorities(context, "com.android.launcher.permission.READ_SETTINGS");
            if (authority == null)
                authority = queryAuthorities(context, "com.android.launcher.permission.WRITE_SETTINGS");
            if (authority == null)
                authority = ShortcutHelper.getLauncherAuthorities(context);
            if (authority == null) {
                return 1;
            } else {
                for (String authorityName : authority) {
                    Uri contentUri = Uri.parse("content://" + authorityName + "/favorites?notify=true");
                    try {
                        Cursor cursor = resolver.query(contentUri, null, null, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String title = cursor.getString(cursor.getColumnIndex("title"));
                                String intentUri = cursor.getString(cursor.getColumnIndex("intent"));
                                if (title != null && intentUri != null && title.equals(name) && intentUri.indexOf("lbExtra") > 0) {
                                    cursor.close();
                                    return 0;
                                }
                            }
                            cursor.close();
                            // Returns 2 after the first authority whose query gives a cursor, so
                            // later authorities are not searched. Example: for [a, b], if a throws
                            // and b returns rows without a match, the result is 2.
                            return 2;
                        }
                    } catch (Exception e) {
                    }
                }
                // Reached when every query threw or returned null.
                return 1;
            }
        }
    }

    /**
     * Resolves the explicit component through PackageManager and returns false for any null
     * argument or when resolution fails or throws. For one specific package and class pair, true
     * is forced even when the component does not resolve.
     */
    public static boolean activityExists(Context context, String packageName, String className){
        boolean result = false;
        if (context != null && packageName != null && className != null) {
            try {
                PackageManager pm = context.getPackageManager();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, className));
                if (pm.resolveActivity(intent, 0)!= null) {
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if("com.instagram.android".equals(packageName) && "com.facebook.FacebookActivity".equals(className)){
                result = true;
            }
        }
        return result;
    }

    /** Draws the drawable at its intrinsic size (1x1 when it has none) into a new bitmap. */
    private static Bitmap drawableToBitmap(Drawable d) {
        // Returns the drawable's backing bitmap itself rather than drawing a new one, so later
        // scaling works on the original pixels.
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        }
        int w = Math.max(d.getIntrinsicWidth(), 1);
        int h = Math.max(d.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap 3x and paints a black rounded rectangle whose corner radius is one fifth
     * of the new width. It then draws the scaled icon with SRC_IN, so only pixels inside the
     * rounded shape remain. Example: a 48x48 icon becomes 144x144 with a corner radius of 28
     * (144/5 in integer division).
     */
    public static Bitmap makeRoundIcon(Drawable d) {
        if (d == null) return null;
        Bitmap bm = drawableToBitmap(d);
        Matrix matrix = new Matrix();
        float scaleWidth = 3f;
        float scaleHeight = 3f;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap scaled = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        int iconWidth = bm.getWidth() * 3;
        int iconHeight = bm.getHeight() * 3;

        // The source bitmap is at least 1x1, so this only catches a size that overflowed when
        // multiplied by 3.
        if (iconWidth <= 0 || iconHeight <= 0) return null;
        Rect frameToDraw = new Rect(0, 0, iconWidth, iconHeight);
        Bitmap output = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        RectF rectF = new RectF(new Rect(0, 0, iconWidth, iconHeight));
        // The division is done in int before conversion to float, so the radius is truncated, for
        // example 100/5 = 20 but 101/5 = 20 as well.
        float roundPx = (iconWidth / 5);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The source rect equals the scaled bitmap's full size, so the icon is copied 1:1 into the
        // masked frame.
        canvas.drawBitmap(scaled, new Rect(0, 0, iconWidth, iconHeight), frameToDraw, paint);

        return output;
    }

    // 查找本应用 ":lbcore" 进程的 pid，找不到时返回 -1
    public int getCorePid() {
        // appContext must already be set by attach; a process name ending with "<package>:lbcore"
        // is taken as a match.
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.endsWith(appContext.getPackageName() + ":lbcore")) {
                    return info.pid;
                }
            }
        }
        return -1;
    }

    /**
     * Only the first call with a non-null context takes effect; later calls keep the stored
     * application context and do not initialise AppListManager again. Returns this so calls can be
     * chained.
     */
    public ShortcutHelper attach(Context context) {
        if (context != null && this.appContext == null) {
            this.appContext = context.getApplicationContext();
            this.appListManager.init(context);
        }

        return this;
    }

    public void addGoogleGames(Context context) {
        addGoogleGamesForSlot(context,0);
    }
    /**
     * Reads the comma-separated list stored under "google_play_all" plus the slot number when slot
     * > 0 (slot 0 uses "google_play_all", slot 2 uses "google_play_all2"). It collects the
     * googlePackages entries missing from that list and registers each one installed on the
     * device, using slot as the uid. Packages that are not installed or fail to register stay off
     * the list, so they are tried again on the next call.
     */
    public void addGoogleGamesForSlot(Context context, int slot){
        SharedPreferences sp = context.getSharedPreferences("GoogleList", Context.MODE_PRIVATE);
        String googleAppName =  sp.getString("google_play_all"+(slot>0? slot :""), null);
        // Seeded with the stored list so that newly registered packages are appended after the
        // existing names.
        StringBuffer sb = new StringBuffer(googleAppName == null ? "" : googleAppName);
        AppListManager.getInstance().init(context);
        List<String> missingPackages = new ArrayList<String>();
        if (googleAppName != null) {
            String[] names = googleAppName.split(",");
            if (names != null) for (String packageName : googlePackages) {
                boolean find = false;
                for (String name : names) {
                    if (packageName.equals(name)) find = true;
                }
                if (!find) missingPackages.add(packageName);
            }
        } else {
            for (String name:googlePackages) missingPackages.add(name);
        }
        // When every package is already listed, the method returns without writing the preference.
        if (missingPackages.size() <= 0) {
            return;
        }
        boolean append = false;
        for (int i = 0; i < missingPackages.size(); i++) {
            String gameLib = missingPackages.get(i);
            if(!PackageUtil.isPackageInstalled(context, gameLib)) continue;
            String sourceDir = PackageUtil.getApkSourcePath(context, gameLib);
            boolean ret = AppLauncher.getInstance().addApp(context, slot, gameLib, sourceDir, false, false, true, false);
            if (ret) {
                // The first name in an empty list gets no leading comma, so splitting on "," never
                // yields an empty entry.
                if (sb.length() == 0) {
                    sb.append(gameLib);
                    append = true;
                } else {
                    sb.append("," + gameLib);
                }
            }
        }
        // Written even when nothing new was registered, which stores the unchanged list.
        sp.edit().putString("google_play_all"+(slot>0? slot :""),sb.toString()).commit();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void addShortCut(AppInfo appInfo) {

        String appPackageName = appContext.getPackageName();
        // Copies for a non-zero user get the user number plus one as a suffix unless renamed, for
        // example uid 1 turns "Game" into "Game 2"; the change is made on appInfo itself.
        if(!appInfo.rename && appInfo.getUid()!=0){
            appInfo.setAppName(appInfo.getAppName() + " " + (appInfo.getUid() + 1));
        }
        SharedPreferences sp = appContext.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        // A status of 0 means the launcher already lists this name, so no duplicate is broadcast.
        if (getShortcutStatus(appContext, appInfo.getAppName()) == 0) {
            sp.edit().putBoolean("not_remind", true).apply();
            Toast.makeText(appContext, R.string.shortcut_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);

            shortcut.putExtra("duplicate", false);

            Drawable drawable = IconLoader.loadIcon(appContext, appInfo.getIconPath(), appInfo.getPackageName());
            Bitmap bm = makeRoundIcon(drawable);

            Bitmap toPng = null;
            if (bm != null) {
                // Starts from the launcher's large icon size. If the icon_front drawable is wider
                // than that, and the masked bitmap's width differs from it, the smaller of the
                // front width and the bitmap width is used instead. Example: launcher size 144,
                // front width 192 and bitmap 150 give 150; a front width of 120 keeps 144.
                int iconSize = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
                int frontWidth = appContext.getResources().getDrawable(R.drawable.icon_front).getIntrinsicWidth();
                if (frontWidth > iconSize) {
                    if (bm.getWidth() != iconSize)
                        iconSize = frontWidth < bm.getWidth() ? frontWidth : bm.getWidth();
                }
                Bitmap scaledIcon = Bitmap.createScaledBitmap(bm, iconSize, iconSize, true);
                toPng = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(toPng);
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, iconSize, iconSize);
                RectF rectF = new RectF(rect);
                // A fixed 12-pixel corner radius; the fill colour only supplies the alpha mask for
                // the SRC_IN draw below.
                float roundPx = 12;
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(scaledIcon, rect, rect, paint);
            }

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.getAppName());

            if (toPng != null) {
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, toPng);
                // A copy of the final icon is cached as "<package>_sc.png" in the icon cache
                // directory.
                saveBitmap(toPng, InitHelper.getIconCacheDir(appContext) + appInfo.getPackageName()+"_sc.png");
            } else {//应用自己的图标
                int iconId;
                try {
                    // When no masked icon could be built, the host app's own launcher icon
                    // resource is used; if lookup fails the id falls back to 0.
                    iconId = appContext.getPackageManager().getApplicationInfo(appPackageName, PackageManager.GET_META_DATA).icon;
                } catch (Exception e) {
                    iconId = 0;
                }
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(appContext.getApplicationContext(), iconId));
            }

            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            // ShortCutActivity receives these extras; the "lbExtra" value in lbExtraName is what
            // the favorites checks look for in a row's intent URI.
            shortcutIntent.putExtra("gameid", appInfo.getGameId());
            shortcutIntent.putExtra("savePath", appInfo.getPath());
            shortcutIntent.putExtra("gamelib", appInfo.getPackageName());
            shortcutIntent.putExtra("user", appInfo.getUid());
            shortcutIntent.putExtra("lbExtraName", "lbExtra");
            shortcutIntent.putExtra("arm64", appInfo.isArm64());

            shortcutIntent.setClass(appContext, ShortCutActivity.class);
            String currentLauncherPackage = getLauncherPackage(appContext);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            // After the broadcast, isShortcutRecorded stores the first-seen time, so later
            // preference-based checks report the shortcut as present.
            appContext.sendBroadcast(shortcut);
            isShortcutRecorded(appContext, appInfo.getAppName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final ShortcutManager shortcutManager = appContext.getSystemService(ShortcutManager.class);
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    // The app name also serves as the shortcut id, so a second pin request for the
                    // same name reuses that id.
                    final ShortcutInfo pinShortcut = new ShortcutInfo.Builder(appContext, appInfo.getAppName())
                            .setIcon(bm != null ? Icon.createWithBitmap(bm) : Icon.createWithResource(appContext, appContext.getApplicationInfo().icon))
                            .setShortLabel(appInfo.getAppName())
                            .setIntent(shortcutIntent)
                            .build();
                    shortcutManager.requestPinShortcut(pinShortcut, null);
                }
            }
            // The launcher may add the shortcut asynchronously. When it is not yet visible, the
            // name is stored under "shortcut_name" so the shortcut can be checked again later.
            if (getShortcutStatus(appContext, appInfo.getAppName()) == 0) {
                sp.edit().putBoolean("not_remind", true).apply();
                EventTracker.trackEvent("da_create_shortcut_success");
            } else {
                sp.edit().putString("shortcut_name", appInfo.getAppName()).apply();
            }
        } catch (Exception e) {
            // Any failure while building or sending the shortcut is only logged; the caller gets
            // no result.
            Log.e("GameUtil", "addShortCut: ", e);
        }
    }

    /**
     * Always returns true; neither argument is read.
     */
    public boolean shouldAddShortcut(String packageName, Context context) {
        return true;
    }

    public void addShareAppsDefault(Context context,int user,String packageName) {
        addShareApps(context, user, packageName, true);
    }

    /**
     * For each index it picks a share package, skips it if not installed, and registers it for
     * user when the hosted package declares the paired login activity. With defaults the
     * registration goes through addAppInternal, which skips packages whose PluginInfo already
     * exists; without defaults addApp is always called with the plugin directory. Null context or
     * packageName does nothing, not even the update check.
     */
    public void addShareApps(Context context,int user,String packageName, boolean defaults) {
        if (context!=null && packageName!=null) {
            for (int i=0; i<loginActivities.length; i++) {
                String sharePackageName;
                // Index 0 uses its main package when installed and otherwise an alternative, which
                // then has to pass the install check below.
                if(i==0){
                    sharePackageName = sharePackages[0];
                    if(!PackageUtil.isPackageInstalled(context, sharePackageName)){
                        sharePackageName="com.facebook.orca";
                    }
                }else{
                    sharePackageName = sharePackages[i];
                }
                // Any share package other than the first entry's main package must be installed.
                // If it is not, that entry is skipped and the remaining entries and scheduleCheck
                // still run.
                if(!sharePackages[0].equals(sharePackageName)) {
                    if (!PackageUtil.isPackageInstalled(context, sharePackageName)) continue;
                }
                //gameId spackageName应与loginActivities对应
                boolean exist = hasLoginActivity(context, packageName, i);
                if(exist) {
                    if (defaults) {
                        addAppInternal(context, sharePackageName, user);
                    } else {
                        String sourceDir = getGamePath(context, sharePackageName);
                        AppLauncher.getInstance().addApp(context, user, sharePackageName, sourceDir, false, false, true, false);
                    }
                }
            }
            // Runs once after the loop for this user, even when no share package was registered.
            PackageUpdateChecker.INSTANCE.scheduleCheck(context,user);
        }
    }

}
