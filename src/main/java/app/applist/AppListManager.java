/*
 * Keeps each user's app list as an XML file of self-closing glist elements inside a listpack root,
 * under the app data directory, and edits that file as plain text. Entries are added, removed or
 * changed by string searches on attributes such as glib, which holds the package, and gid. Each
 * write goes to a .tmp file that is then renamed over the target. Only parseAppList reads entries
 * through an XML pull parser. The singleton needs a context from init before any path is built,
 * and most file-changing methods lock on the instance. A background handler thread can also save
 * content or add entries from messages.
 */
package app.applist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.NonNull;

import app.manager.AppInfo;
import app.manager.PermissionHelper;

import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.InitHelper;
import com.galtenor.kxqp.util.CommonUtil;
import com.galtenor.kxqp.util.ApkPathUtil;
import com.galtenor.kxqp.util.ObbUtil;
import com.galtenor.kxqp.util.PackageUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppListManager {

    /**
     * Fixed-size list from Arrays.asList: elements can be replaced, but add and remove throw.
     */
    public static final List<String> cloneAppPackages = Arrays.asList(
            "com.lbe.parallel.intl",
            "com.ludashi.dualspace",
            "do.multiple.cloner"
    );

    /**
     * isBlockedPackage scans this array in order with exact string equality. There are no
     * wildcards, so package variants such as regional suffixes each need their own entry.
     */
    private static final String[] chatAppPackages = new String[]{
            "com.whatsapp",
            "com.facebook.orca",
            "com.facebook.katana",

            "com.ifreetalk.ftalk",
            "com.immomo.momo",
            "com.keramidas.TitaniumBackup",
            "com.taobao.taobao",
            "com.eg.android.AlipayGphone",
            "com.jiabin.xiaozhu",
            "com.tencent.karaoke",
            "com.taobao.fleamarket",
            "com.soft.blued",
            "com.sgiggle.production",
            "com.i428.findthespy2",
            "com.wuba.huoyun",
            "com.p1.mobile.putong",
            "com.smile.gifmaker",
            "com.jingdong.app.mall",

            "com.supercell.clashofclans.wdj",

            "com.alimama.moon",

            "com.supercell.clashofclans.kunlun",

            "com.duowan.mobile",

            "com.qzone",

            "com.supercell.clashofclans",

            "com.tencent.qq.kddi",

            "com.weiboyi.hermione",

            "com.happyelements.AndroidAnimal",


            "jp.naver.line.android",

            "com.supercell.clashofclans",

            "com.bbm",

            "com.instagram.android",

            "kik.android",

            "com.supercell.clashroyale",

            "com.snapchat.android",

            "com.viber.voip",

            "com.zing.zalo",

            "com.bsb.hike",

            "com.cmcm.whatscall",

            "org.telegram.messenger",

            "com.hcg.cok.gp",

            "com.sgiggle.production",

            "com.skype.raider",

            "com.madhead.chronosgate",

            "com.twitter.android",

            "com.supercell.boombeach",

            "com.beetalk",

            "com.UCMobile.intl",

            "com.grindrapp.android",

            "com.google.android.youtube",

            "com.olacabs.customer",

            "com.google.android.gm",

            "com.uc.browser.en",

    };

    /** Values of the "type" extra of the ".action.dlist" broadcast that the home handles. */
    public static final int TYPE_APP_INFO = 4;
    public static final int TYPE_ADD_FINISHED = 5;
    public static final int TYPE_ONE_TAP = 6;
    public static final int dlistType = TYPE_ADD_FINISHED;

    /**
     * When true, getAppDirName returns the fixed "dygameres.apps". When false, it returns the
     * context's package name.
     */
    public static boolean useDefaultDirName = true;
    public static boolean debugEnabled = false;

    /**
     * Mutable fields that start with the same values as the TYPE_ constants. Readers see any
     * reassignment.
     */
    public static int typeFive = 5;
    public static int typeSix = 6;
    public static int typeFour = 4;

    private static AppListManager instance = null;
    /**
     * Final and set to false in the constructor, so it stays false for the singleton's whole life.
     */
    public final boolean ready;
    private final Handler handler;
    /**
     * Application context kept from the first init call with a non-null context. It is null until
     * then, and every path method needs it.
     */
    private Context context = null;

    /**
     * Starts a HandlerThread at background priority and binds an AppListHandler to its looper, so
     * handled messages run off the caller's thread.
     */
    private AppListManager() {
        ready = false;
        HandlerThread handlerThread = new HandlerThread("VersionManagerWorker", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        handler = new AppListHandler(handlerThread.getLooper());
    }

    /**
     * Returns true only when pkgName is in chatAppPackages and PermissionHelper reports no missing
     * permissions. A null name, an unlisted name or any missing permission gives false. Example:
     * "com.whatsapp" with one missing permission returns false.
     */
    public static boolean isBlockedPackage(Context context, String pkgName) {
        if (pkgName == null) {
            return false;
        }

        boolean find = false;
        for (String chatAppPackage : chatAppPackages) {
            if (pkgName.equals(chatAppPackage)) {
                find = true;
                break;
            }
        }

        if (find) {
            String[] missPermissions = PermissionHelper.getInstance().getMissingPermissions(context);
            if (missPermissions != null && missPermissions.length > 0) {
                find = false;
            }
        }

        return find;
    }

    /**
     * Returns the index where the first self-closing glist element holding glib="<glib>" begins.
     * Returns -1 when either argument is null or no element matches. The pattern allows no >
     * between "<glist" and "/>". The glib test is a literal substring check that includes the
     * quotes, so "com.a" does not match glib="com.ab".
     */
    public static int findGlistOffset(String content, String glib) {
        int offset = -1;
        if (content == null || glib == null) {
            return -1;
        }

        Pattern pattern = Pattern.compile("<glist[^>]*/>");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String glist = matcher.group();
            if (glist.contains("glib=\"" + glib + "\"")) {
                offset = matcher.start();
                break;
            }
        }
        return offset;
    }

    /**
     * Creates the instance lazily under the class lock. The caller must still call init before
     * path-building methods work.
     */
    public static synchronized AppListManager getInstance() {
        if (instance == null) {
            instance = new AppListManager();
        }
        return instance;
    }

    /**
     * Raw ampersands in the name become &amp; unless the name already holds &amp;, so "Tom &
     * Jerry" is stored as gname="Tom &amp; Jerry". A double quote in the name becomes &quot;, and
     * an ampersand in a path becomes &amp;.
     */
    private static void insertGameEntry(StringBuilder sb, int offset, AppInfo appInfo) {
        String appName = appInfo.getAppName();
        String tmpAppName = (appName.contains("&amp;") ? appName : appName.replaceAll("&", "&amp;")).replace("\"", "&quot;");
        // Inserts at offset with no added whitespace, so the caller chooses where the entry lands.
        // gcid comes from the public cid field. A null icon path or save path is written as the
        // text "null" through String.valueOf.
        sb.insert(offset, "<glist gid=\"" + appInfo.getGameId() + "\" " +
                "gname=\"" + tmpAppName + "\" " +
                "glib=\"" + appInfo.getPackageName() + "\" " +
                "ppath=\"" + String.valueOf(appInfo.getIconPathValue()).replace("&", "&amp;") + "\" " +
                "gtype=\"" + appInfo.getGameType() + "\" " +
                "gcid=\"" + appInfo.cid + "\" " +
                "savepath=\"" + String.valueOf(appInfo.getPath()).replace("&", "&amp;") + "\" " +
                "/>");
    }

    /**
     * Writes content as UTF-8 to tmpPath, creating missing parent directories and deleting any old
     * temp file first, then renames it onto targetPath. Null or empty content writes nothing and
     * leaves the target as it was. A failed delete or rename returns quietly. Exceptions are
     * logged under "VersionManager" and not rethrown, so callers cannot tell whether the target
     * changed.
     */
    private static void writeContentToFile(String content, String tmpPath, String targetPath) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        File tmpFile = new File(tmpPath);
        try {
            File parentDir = tmpFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            if (tmpFile.exists()) {
                boolean res = tmpFile.delete();
                if (!res) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("writeContentToFile: Failed to delete existing file ");
                    sb.append(tmpPath);
                }
            }

            // Try-with-resources closes the writer before the rename, so the file is fully flushed
            // when it is moved.
            try (FileOutputStream fos = new FileOutputStream(tmpFile);
                    OutputStreamWriter fr = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                    BufferedWriter br = new BufferedWriter(fr)) {
                br.write(content);
            }
            File targetFile = new File(targetPath);
            // File.renameTo returns false instead of throwing. On failure the new content stays
            // only in the temp file.
            if (!tmpFile.renameTo(targetFile)) {
                StringBuilder sb = new StringBuilder();
                sb.append("writeContentToFile: Failed to rename ");
                sb.append(tmpPath);
                sb.append(" to ");
                sb.append(targetPath);
            }
        } catch (Exception e) {
            Log.e("VersionManager", "writeContentToFile: Exception", e);
        }
    }

    /**
     * Package-level entry that the handler's message 1 uses to write any content through a sibling
     * temp file.
     */
    static void saveContent(String content, String tmpPath, String targetPath) {
        writeContentToFile(content, tmpPath, targetPath);
    }

    private static void writeBuilderToFile(StringBuilder content, String tmpPath, String targetPath) {
        writeContentToFile(content.toString(), tmpPath, targetPath);
    }

    /**
     * Builds an AppInfo for pkgName and appends it to the appUid list unless that list already
     * holds the package. When ObbUtil reports OBB data for savePath, package info is read from the
     * base APK under savePath and gtype is 6. Otherwise it comes from the installed package, and
     * gtype is 5. Returns null when package info is missing or any step throws; the exception is
     * printed, not rethrown.
     */
    public AppInfo buildAppEntry(String pkgName, int appUid, boolean isCloned, String savePath) {
        AppInfo appInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            boolean hasObb = ObbUtil.INSTANCE.hasObb(context, savePath);
            if (hasObb) {
                packageInfo = PackageUtil.getApkPackageInfo(context,
                        ApkPathUtil.appendBaseApk(savePath));
            } else {
                packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            }

            if (packageInfo != null && packageInfo.applicationInfo != null) {
                String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                String packageName = packageInfo.packageName;

                int gtype = hasObb ? 6 : 5;
                appInfo = new AppInfo();
                // gid is the String hashCode of the label followed by the package name, so it can
                // be negative. Example: label "A" and package "b" hash "Ab" to 65*31+98 = 2113.
                int gameId = (appName + packageName).hashCode();
                appInfo.setGameId("" + gameId);
                appInfo.setAppName(appName);
                appInfo.setPackageName(packageName);
                appInfo.setGameType("" + gtype);
                String iconCacheDir;
                if (hasObb) {
                    iconCacheDir = ObbUtil.INSTANCE.getIconPath(context, packageName);
                } else {
                    iconCacheDir = InitHelper.getIconCacheDir(context);
                }

                appInfo.setIconPath(iconCacheDir);
                appInfo.setPath(savePath);
                appInfo.setCid(0);
                appInfo.setUid(appUid);

                // The check passes gameType -1 and appListIndex 0, so any entry for this package
                // with gcid 0 and the same uid stops the add. The new entry has cid 0, so
                // repeating this call for one package and uid writes no second entry.
                if (!existsInAppList(pkgName, -1, 0, appUid, isCloned)) {
                    addToAppListFile2(appInfo, isCloned);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appInfo;
    }

    /**
     * Replaces the uid's list file with one entry per AppInfo, building from an empty listpack
     * root rather than editing the old text. As a side effect, each app's normalized path and icon
     * path are written back into its AppInfo.
     */
    public synchronized void rewriteAppList(final List<AppInfo> appInfoList, int uid) {
        final StringBuilder newContent;
        String appListFilePath = getConfigDir() + "game_res/3rd/config/" + "app_list";
        if (uid > 0) {
            appListFilePath += uid;
        }
        String newFilePath = appListFilePath + ".config";
        // The temp name has no uid, so every user's rewrite goes through the same temp file. The
        // method lock keeps rewrites on this instance from overlapping.
        String tmpFilePath = getConfigDir() + "game_res/3rd/config/" + "app_list.config" + ".tmp";
        newContent = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">    </listpack>");
        for (AppInfo app : appInfoList) {
            // Each entry goes just before the closing root tag, which is found again each time, so
            // the file keeps the list order.
            int offset = newContent.lastIndexOf("</listpack>");

            String path = app.getPath();
            String iconPath = app.getIconPathValue();
            // A path longer than one character that does not contain getAppDirName() is kept as it
            // is. A null, empty or one-character path clears both the path and the icon path.
            if (path != null
                    && path.length() > 1
                    && !path.contains(getAppDirName())) {
            } else {
                if (path == null || path.length() <= 1) {
                    iconPath = "";
                    path = "";
                } else {
                    // For a path inside the app directory, the icon is placed in an icon folder
                    // beside the jar folder. The icon's own extension is kept, or ".png" when it
                    // has none. Example with the default dir name: path
                    // "/d/dygameres.apps/jar/x.apk.dload", package "p" and icon "a.png" give icon
                    // "/d/dygameres.apps/icon/p.png" and path "/d/dygameres.apps/jar/x.jar".
                    String suffix = !TextUtils.isEmpty(iconPath) ? iconPath.substring(iconPath.lastIndexOf(".")) : ".png";
                    iconPath = path.substring(0, path.indexOf("jar/"))+"icon/"+app.getPackageName()+suffix;
                    path = path.replace(".dload", "").replace(".apk", ".jar");
                }
            }
            app.setIconPath(iconPath);
            app.setPath(path);

            insertGameEntry(newContent, offset, app);
        }

        writeBuilderToFile(newContent, tmpFilePath, newFilePath);
    }

    /**
     * The target list comes from app.getUid(), not from a fixed user.
     */
    public synchronized void addToAppList(final AppInfo app) {
        addToAppListFile2(app, false);
    }

    /**
     * Appends app to its user's list unless the first element with the same glib already has the
     * app's gtype. An empty or missing file starts from a bare listpack root.
     */
    public synchronized void addToAppListFile2(final AppInfo app, boolean isCloned) {
        String appListFilePath = getConfigDir() + "game_res/3rd/config/" + getAppListFileName(app.getUid());
        String tmpFilePath = getConfigDir() + "game_res/3rd/config/" + getAppListFileName(app.getUid()) + ".tmp";

        String originalContent = readFileContent(appListFilePath);

        new StringBuilder().append("addToAppListFile():content=").append(originalContent);

        boolean isEmpty = false;
        if (TextUtils.isEmpty(originalContent)) {
            isEmpty = true;
            originalContent = "<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"></listpack>";
        }

        StringBuilder newContent = new StringBuilder(originalContent);
        int offset = -1;
        if (isEmpty) {
            offset = newContent.lastIndexOf("</listpack>");
        } else {
            // For existing content, the entry goes right after the last "/>", which is after the
            // last glist. With no "/>", it goes before the last "</", the closing root tag.
            // Example: "...<glist .../></listpack>" gets the entry between "/>" and "</listpack>".
            offset = newContent.lastIndexOf("/>") >= 0 ? newContent.lastIndexOf("/>") + 2 : newContent.lastIndexOf("</");
        }

        boolean alreadyListed = false;
        String pkgName = app.getPackageName();
        String findToken = "glib=\"" + pkgName + "\"";

        // Only the first element that mentions this glib is checked.
        int start = newContent.indexOf(findToken);
        if (start >= 0) {
            String gameTypeStr = "gtype=\"" + app.getGameType() + "\"";
            // The gtype search starts at that glib. It counts only if it lands before the same
            // element's "/>", so a gtype in a later element is ignored. insertGameEntry writes
            // gtype after glib.
            int gameTypeIndex = newContent.indexOf(gameTypeStr, start);
            int gameTypeValueStart = newContent.indexOf("\"", gameTypeIndex);
            int gameTypeValueEnd = newContent.indexOf("\"", gameTypeValueStart + 1);
            String gameTypeValue = newContent.substring(gameTypeValueStart + 1, gameTypeValueEnd);

            int end = newContent.indexOf("/>", start);
            // an entry of the same type already exists for this package
            if (gameTypeIndex >= 0 && gameTypeIndex < end) {
                // The searched token already holds the app's own gtype, so the extracted value
                // equals it. An app whose gtype is 7 is inserted again even when a matching entry
                // exists.
                if (!String.valueOf(7).equals(gameTypeValue)) {
                    alreadyListed = true;
                }
            }
        }

        if (!alreadyListed) {
            insertGameEntry(newContent, offset, app);
        } else {
            return;
        }

        // Gives any other write through the same temp file one 20 ms pause to finish its rename.
        // A temp file still present afterwards is replaced by the write below.
        if (new File(tmpFilePath).exists()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        writeBuilderToFile(newContent, tmpFilePath, appListFilePath);
    }

    /**
     * Finds the entry by gid, falling back to the entry whose glib matches, then replaces the value
     * of the first key= from that entry's start; {"gtype":"6"} turns gtype="5" into gtype="6".
     * Values go in verbatim. If any key is not found, null is returned and nothing is written.
     */
    public synchronized StringBuilder editAppListFileDetail2(String gameId, String packageName, Map<String, String> entryMap, String appInfoPath) {
        if (gameId == null || packageName == null || entryMap == null || appInfoPath == null) {

            return null;
        }


        final File file = new File(appInfoPath);
        if (!file.exists()) {
            return null;
        }

        String content = readFileContent(appInfoPath);
        int start = content.indexOf("<glist gid=\"" + gameId + "\"");
        if (start < 0) {
            start = content.indexOf("glib=\"" + packageName + "\"");
            if (start < 0) {
                return null;
            }
            // Steps back from the glib match to the nearest earlier "<glist", so key searches
            // start at that element.
            start = content.lastIndexOf("<glist", start);
        }

        Set<String> keys = entryMap.keySet();
        StringBuilder newContent = new StringBuilder(content);
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Keys are searched from the element start with no end bound, so the first match after
            // the start is used, even in a later element.
            int keyStart = newContent.indexOf(key + "=", start);
            if (keyStart < 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("editAppListFileDetail() key");
                sb.append(key);
                sb.append("not exist return");
                // Returns null before writing, so edits to earlier keys stay only in the in-memory
                // copy and the file is unchanged.
                return null;
            }

            int valueStart = newContent.indexOf("\"", keyStart) + 1;

            // Deletes from just after the opening quote up to the closing quote, leaving "" for
            // the insert below.
            newContent.delete(valueStart, newContent.indexOf("\"", valueStart));

            String value = entryMap.get(key);
            newContent.insert(valueStart, value);
        }

        writeBuilderToFile(newContent, appInfoPath + ".tmp", appInfoPath);
        return newContent;
    }

    /**
     * appListIndex is turned into a file name through getAppListFileName, so it acts as the uid
     * suffix: 0 names app_list.config and 3 names app_list3.config.
     */
    public void editAppListDetail(final String gameId, final String packageName, final Map<String, String> entryMap, int appListIndex) {
        String appInfoPath = getAppListFilePath(appListIndex);
        editAppListFileDetail2(gameId, packageName, entryMap, appInfoPath);
    }

    public boolean existsInAppListOfType(String packageName, int gameType, int appListIndex) {
        return existsInAppList(packageName, gameType, appListIndex, 0, false);
    }

    public boolean existsInAppListForUser(String packageName, int gameType, int appListIndex, int uid) {
        return existsInAppList(packageName, gameType, appListIndex, uid, false);
    }

    /**
     * Parses the whole uid list and returns true at the first entry with the same package name
     * whose gtype equals gameType and whose cid equals appListIndex. Each of those two tests is
     * skipped when its argument is negative. parseAppList stamps each entry with the requested uid
     * before the uid comparison.
     */
    public boolean existsInAppList(String packageName, int gameType, int appListIndex, int uid, boolean isCloned) {
        List<AppInfo> appInfoList = parseAppList(false, uid, isCloned);
        boolean exists = false;
        for (AppInfo app : appInfoList) {
            if (app.getPackageName().equals(packageName)
                    && (gameType < 0 || (("" + gameType).equals(app.getGameType())))
                    && (appListIndex < 0 || app.cid == appListIndex)
                    && app.getUid() == uid) {
                exists = true;
                break;
            }
        }
        new StringBuilder().append("existsInAppList packageName = ").append(packageName).append(", uid = ")
                .append(uid).append(", exists = ").append(exists);
        return exists;
    }

    /**
     * Reads the default user's list, app_list.config.
     */
    public List<AppInfo> getAllApps(boolean filterGame) {
        return parseAppList(filterGame, 0, false);
    }

    /**
     * Returns an empty list for a missing or blank file; a parse error returns the entries read so
     * far. Every raw & that does not start &quot; or &amp; is escaped before parsing.
     */
    public List<AppInfo> parseAppList(boolean filterGame, int uid, boolean isCloned) {
        List<AppInfo> appList = new ArrayList<AppInfo>();
        String fileName = getAppListFileName(uid);
        String filePathName = getConfigDir() + "game_res/3rd/config/" + fileName;
        String content = readFileContent(filePathName);
        if (TextUtils.isEmpty(content)) {
            return appList;
        }

        ByteArrayInputStream tmpInputStream;
        try {
            if (TextUtils.isEmpty(content.trim())) {
                return appList;
            }
            // The lookahead keeps existing &quot; and &amp; and escapes every other &. For example
            // "A & B" becomes "A &amp; B", and "&lt;" becomes "&amp;lt;".
            String newContent = content.replaceAll("&(?!quot;|amp;)", "&amp;");
            // getBytes uses the platform default charset, which on Android is UTF-8. That matches
            // the parser's declared encoding.
            byte[] bytesContent = newContent.getBytes();
            tmpInputStream = new ByteArrayInputStream(bytesContent);
        } catch (Exception e) {
            new StringBuilder().append("getAllProviderApps e").append(e);
            e.printStackTrace();
            return appList;
        }

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(tmpInputStream, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("glist")) {
                            String gid = parser.getAttributeValue(null, "gid");
                            String gname = parser.getAttributeValue(null, "gname");
                            // Removes one more level of escaping after the parser's own decoding,
                            // so a name stored as "&amp;amp;" reads back as "&".
                            gname = gname.replaceAll("&amp;", "&");
                            String glib = parser.getAttributeValue(null, "glib");
                            String savepath = parser.getAttributeValue(null, "savepath");
                            String ppath = parser.getAttributeValue(null, "ppath");
                            String gtype = parser.getAttributeValue(null, "gtype");
                            String gcid = parser.getAttributeValue(null, "gcid");
                            // A missing gcid defaults to "3". That default is nonzero, so the
                            // filter below can still pass the entry.
                            if (TextUtils.isEmpty(gcid)) gcid = "3";
                            try {
                                // Without filterGame, every element with a gid is kept. With
                                // filterGame, an element passes on gtype 2 or 4, or on a gcid
                                // other than "0" plus a save path plus a numeric gid of at least
                                // 100000. Example: gid "123456", gcid "3" and savepath "/x" pass,
                                // but gid "-5" with gtype 5 does not. If an integer parse of gid
                                // or gcid fails, the empty catch skips that element.
                                if (!TextUtils.isEmpty(gid)
                                        && (!filterGame
                                        || String.valueOf(2).equals(gtype)
                                        || String.valueOf(4).equals(gtype)
                                        || (!String.valueOf(0).equals(gcid) && !TextUtils.isEmpty(savepath) && Integer.parseInt(gid) >= 100000))) {
                                    AppInfo app = new AppInfo();
                                    app.setGameId(gid);
                                    app.setAppName(gname);
                                    app.setPackageName(glib);
                                    app.setPath(savepath);
                                    app.setIconPath(ppath);
                                    if (!TextUtils.isEmpty(gtype)) {
                                        app.setGameType(gtype);
                                    }
                                    app.cid = Integer.parseInt(gcid);
                                    app.setUid(uid);
                                    appList.add(app);
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            tmpInputStream.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new StringBuilder().append("getAllProviderApps appList.size = ").append(appList.size());
        return appList;
    }

    @NonNull
    public synchronized String readFileContent(String pathName) {
        StringBuilder sb = new StringBuilder();
        File file = new File(pathName);
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file);
                    InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                    BufferedReader br = new BufferedReader(isr)) {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                new StringBuilder().append("getAppListFileContent: Exception = ").append(e.getMessage());
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * A uid of 0 or below gives "app_list.config". A uid of 10 gives "app_list10.config".
     */
    public String getAppListFileName(int uid) {
        String appListFileName = "app_list";
        if (uid > 0) {
            appListFileName += uid;
        }
        appListFileName += ".config";

        return appListFileName;
    }

    public String getAppListFilePath(int appListIndex) {
        return getConfigDir() + "game_res/3rd/config/" + getAppListFileName(appListIndex);
    }

    /**
     * Needs init to have stored a context first. The result ends with "/", so callers append
     * relative paths directly.
     */
    public String getConfigDir() {
        return CommonUtil.getAppDataDir(context) + "/" + ".dygameres.apps" + "/";
    }

    /**
     * When the package name cannot be read, the result is an empty string.
     */
    public String getAppDirName() {
        String appDirName = "dygameres.apps";
        if (!useDefaultDirName) {
            try {
                appDirName = context.getPackageName();
            } catch (Exception e) {
                appDirName = "";
            }
        }
        return appDirName;
    }

    /**
     * Deletes the glist element holding the first glib match for packageName from the uid's list
     * file. Nothing is written when the file is empty or no match is found.
     */
    public synchronized void removeFromAppListFile2(final String packageName, int uid, boolean isCloned) {
        String appListFilePath = getConfigDir() + "game_res/3rd/config/" + getAppListFileName(uid);
        String tmpFilePath = getConfigDir() + "game_res/3rd/config/" + getAppListFileName(uid) + ".tmp";

        String originalContent = readFileContent(appListFilePath);
        if (TextUtils.isEmpty(originalContent)) {
            return;
        }

        StringBuilder newContent = new StringBuilder(originalContent);
        boolean remove = false;

        int start = newContent.indexOf("glib=\"" + packageName + "\"");
        if (start > 0) {
            remove = true;
        }

        int end;
        int offset = 0;
        if (remove) {
            end = newContent.indexOf("/>", start);
            // find the start of the <glist> entry that ends at the same "/>"
            while (offset >= 0 && offset < newContent.length()) {
                int newOffset = newContent.indexOf("/>", offset);
                if (newOffset != end) {
                    offset += 1;
                    offset = newContent.indexOf("<glist", offset);
                } else {
                    // When the very first "/>" in the file is the match's, offset is still 0,
                    // which is the XML header. It is moved to the first "<glist" instead.
                    if (offset == 0) {
                        offset = newContent.indexOf("<glist", offset);
                    }
                    break;
                }
            }
        } else {
            return;
        }

        // end + 2 includes the "/>" itself. Only the element is removed, and whitespace around it
        // stays.
        newContent.delete(offset, end + 2);

        new StringBuilder().append("removeFromAppListFile() ======= ").append(packageName);

        writeBuilderToFile(newContent, tmpFilePath, appListFilePath);
    }

    /**
     * Removes the first entry whose glib attribute equals packageName. Nothing is written when the
     * file is empty or no entry matches.
     */
    public synchronized void removeAppByLib(final String gameId, String packageName, int uid) {
        String appListFilePath = getConfigDir() + "game_res/3rd/config/" + getAppListFileName(uid);
        String tmpFilePath = getConfigDir() + "game_res/3rd/config/" + getAppListFileName(uid) + ".tmp";

        String originalContent = readFileContent(appListFilePath);
        if (TextUtils.isEmpty(originalContent)) {
            return;
        }

        StringBuilder newContent = new StringBuilder(originalContent);
        boolean remove = false;

        // Unlike removeFromAppListFile2, the match must lie inside a self-closing glist element
        // found by regex.
        int offset = findGlistOffset(originalContent, packageName);
        if (offset >= 0) {
            remove = true;
        }

        if (remove) {
            int end = newContent.indexOf("/>", offset);
            newContent.delete(offset, end + 2);
        } else {
            return;
        }

        writeBuilderToFile(newContent, tmpFilePath, appListFilePath);
    }

    /**
     * Targets only the default user's list, uid 0.
     */
    public synchronized void removeFromAppList(final String packageName, boolean isCloned) {
        removeFromAppListFile2(packageName, 0, isCloned);
    }

    /**
     * Keeps the first non-null context, as its application context, and attaches ShortcutHelper
     * with the context given. Later calls change nothing. Returns this so calls can be chained.
     */
    public AppListManager init(Context context) {
        if (context != null && this.context == null) {
            this.context = context.getApplicationContext();
            ShortcutHelper.getInstance().attach(context);
        }
        return this;
    }

    /**
     * Runs on the worker looper. Message 1 writes bundle "content" to bundle "dstPath" through a
     * sibling .tmp file; empty content writes nothing. Message 2 adds msg.obj, which must be an
     * AppInfo, to its user's list. Any other code is ignored.
     */
    class AppListHandler extends Handler {
        public AppListHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    BaseBundle bundle = msg.getData();
                    final String dstPath = bundle.getString("dstPath");
                    final String content = bundle.getString("content");
                    saveContent(content, dstPath + ".tmp", dstPath);
                    break;
                case 2:
                    AppInfo app = (AppInfo) msg.obj;
                    addToAppList(app);
                    break;
            }
        }
    }
}
