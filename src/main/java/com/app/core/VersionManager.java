/*
 * Maintains XML app lists that record added packages, one file per user id under a config root
 * picked by getConfigRoot, plus an upgrade list that is edited the same way. Entries are
 * self-closing glist elements: writers splice them in or cut them out as plain text with indexOf
 * and StringBuilder, and getAllApps and getAppDetail read them back with a pull parser. Each file
 * write goes to a temporary file that is then renamed over the target while holding the lock
 * monitor, and list-changing work on an app also synchronizes on the singleton. Messages 1 and 2
 * move writes onto a background HandlerThread. A static installedPackages map mirrors which
 * package names count as installed; init fills it and sets appContext, so init must run with a
 * context before the list methods, which all resolve paths through appContext. A package block
 * check and two HTTP helpers sit alongside.
 */
package com.app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.app.core.main.ApiConfig;
import com.app.main.AppInfo;
import com.app.core.main.HttpClient;
import com.app.core.main.PermissionManager;
import com.ads.vip.StringCodec;
import com.galtenor.kxqp.util.CommonDataUtil;
import com.galtenor.kxqp.util.InnerAppUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.RequestParamUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManager {
    public static int statusNone;
    public static int statusIdle = 1;
    public static int statusPending = 2;
    public static int statusInstalling = 3;
    public static int statusPaused = 4;
    public static int statusInstalled = 5;
    public final static String emptyString = null;
    public static boolean debugMode;
    public static boolean uploadNeeded;
    public static boolean useFixedFolder = true;
    public static int typeNone;
    public static int typeApp = 1;
    public static int typeGame = 2;
    /**
     * Created once by getInstance and shared by every caller, so appContext, the worker thread and
     * the handler exist once per process.
     */
    private static VersionManager instance;
    private static String encryptionKey = "YOUR_ENCRYPTION_KEY";
    /**
     * Static map from gameLib to true for packages treated as installed. It is null until the
     * first init with a context creates and fills it, so addAppAsync, editAppListDetail4 and the
     * two remove methods, which dereference it, need init to have run first. addAppAsync adds to
     * it, editAppListDetail4 adds when dstatus becomes 1, and removeAppEntry and
     * removeFromAppListFile2 remove from it.
     */
    private static Map<String, Boolean> installedPackages;
    /**
     * Application context set by init; getConfigRoot, getStorageRoot and the PackageManager
     * lookups all read it, so it must be set before any list method runs.
     */
    private Context appContext = null;
    /**
     * Monitor held by readFileContent and by each write-then-rename of a list file, so these steps
     * on the caller thread and on the worker thread run one at a time. Each holder calls notifyAll
     * before releasing it.
     */
    private final Object lock = new Object();
    /**
     * Handler bound to the worker thread's looper. Messages 1 and 2 queued here run in the order
     * they were sent, one at a time.
     */
    private Handler handler;
    public final boolean ready = false;

    /**
     * Reports true only when the package name appears in blockedPackages and PermissionManager
     * lists no denied permissions for the context. A null name is never blocked.
     */
    public static boolean isBlocked(String str, Context context) {
        if (str == null) {
            return false;
        }
        // Linear scan with exact string equality. Duplicate names in the array change nothing,
        // because the first match returns.
        for (int i = 0; i < blockedPackages.length; i++) {
            if (str.equals(blockedPackages[i])) {
                // Even a listed package comes back as not blocked while getDeniedPermissions
                // returns a non-empty array. A null or empty array falls through to true.
                String[] list = PermissionManager.getInstance().getDeniedPermissions(context);
                if (list != null && list.length > 0) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a dedicated background-priority HandlerThread and binds MessageHandler to its looper.
     * The thread lives as long as the process, since nothing here quits it.
     */
    private VersionManager() {
        HandlerThread t = new HandlerThread("VersionManagerWorker", Process.THREAD_PRIORITY_BACKGROUND);
        t.start();
        Looper superLooper = t.getLooper();
        handler = new MessageHandler(superLooper);
    }

    /**
     * Synchronized so concurrent first calls cannot each build an instance and start a second
     * worker thread.
     */
    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    /**
     * Binds the singleton to the application context, attaches GameHelper if it has no context
     * yet, and builds the installed-package map on the first call. It always returns the singleton
     * so calls can be chained, as in getInstance().init(ctx).
     */
    public VersionManager init(Context context) {
        if (context == null) {
            // With a null context nothing is initialised. appContext keeps its previous value, and
            // installedPackages stays null if no earlier call set it.
            return instance;
        }
        // The application context is kept instead of the caller's context, so the long-lived
        // singleton does not hold on to a short-lived component.
        appContext = context.getApplicationContext();

        GameHelper g = GameHelper.getInstance();
        if (g.getContext() == null) {
            g.attach(context);
        }

        // The map is built only once per process. Order matters here: appContext was set above,
        // and loadInstalledList reaches getConfigRoot, which calls appContext.getPackageName().
        if (installedPackages == null) {
            installedPackages = new HashMap<String, Boolean>();
            loadInstalledList();
        }

        return instance;
    }

    /**
     * Fills installedPackages from the uid-0, non-arm64 list. An entry counts when its dstatus is
     * 1 or 8 and its gtype is 5 or 1. For example, dstatus 8 with gtype 5 is added, while dstatus
     * 5 with gtype 2 is not.
     */
    private void loadInstalledList() {
        List<AppEntry> apps = getInstance().getAllApps(false);
        Iterator<AppEntry> iter = apps.iterator();
        while (iter.hasNext()) {
            AppEntry entry = iter.next();
            if (entry.downloadStatus == 1 || entry.downloadStatus == 8) {
                if (entry.gameType == 5 || entry.gameType == 1) {
                    installedPackages.put(entry.gameLib, true);
                }
            }
        }
    }

    /**
     * Returns the whole file as one string, or null when the file is missing, empty or unreadable
     * before any line arrived. Reading under lock means a concurrent rename from another writer
     * cannot interleave with the read.
     */
    public String readFileContent(String filePath) {
        synchronized (lock) {
            Log.d("VersionManager", "getAppListFileContent: ");
            String content = "";
            File file = new File(filePath);
            if (file.exists()) {
                InputStreamReader read = null;
                try {
                    read = new InputStreamReader(
                            new FileInputStream(file), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(read);
                    String line;
                    // Lines are joined with no separator, so "<a>\n<b/>" comes back as "<a><b/>".
                    // This is harmless for the one-line XML these methods write, but the original
                    // line breaks are lost.
                    while ((line = bufferedReader.readLine()) != null) {
                        content = content + line;
                    }
                    read.close();
                } catch (Exception e) {
                    Log.d("VersionManager", "getAppListFileContent: Exception = " + content);
                    e.printStackTrace();
                } finally {
                    closeQuietly(read);
                }
            }
            // Callers test for null rather than for empty text. A file of zero length and a
            // missing file therefore look the same.
            content = content.length() != 0 ? content : null;
            lock.notifyAll();
            return content;
        }
    }

    /**
     * Closes the reader and prints rather than throws any failure. This lets the finally blocks
     * close a reader that the try block may already have closed.
     */
    private static void closeQuietly(InputStreamReader read) {
        try {
            if (read != null) {
                read.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes content synchronously to filePath.tmp and renames that over filePath, all under lock.
     * Errors are printed and swallowed, so a failed write leaves the old file in place and the
     * caller is not told.
     */
    private void writeFileNow(String filePath, String content) {
        synchronized (lock) {
            File tmpFile = new File(filePath + ".tmp");
            try {
                tmpFile.getParentFile().mkdirs();
                // Deleting a leftover temporary file first makes FileOutputStream start from an
                // empty file.
                tmpFile.delete();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(tmpFile), "UTF-8"));
                writer.write(content);
                writer.close();
                // Other threads take lock before reading, so they see either the old file or the
                // whole new one, never a half-written target.
                tmpFile.renameTo(new File(filePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            lock.notifyAll();
        }
    }

    /**
     * Queues an asynchronous write with uid 0. The call returns before anything reaches disk.
     */
    public void writeFile(String filePath, String content) {
        writeFileForUid(filePath, content, 0);
    }

    /**
     * Hands the write to the worker thread as message 1, so the file changes later, in queue order
     * after any message already sent. The uid is narrowed to short, so values above 32767 wrap.
     * Null or empty content is ignored there.
     */
    public void writeFileForUid(String filePath, String content, int uid) {
        // message 1: write the content to the file on the worker thread
        Message msg = handler.obtainMessage(1);
        Bundle args = msg.getData();
        args.putString("dstPath", filePath);
        args.putString("content", content);
        args.putShort("uid", (short) uid);
        handler.sendMessage(msg);
    }

    /**
     * Package names that isBlocked matches exactly; a name must equal an element character for
     * character to be blocked.
     */
    private final static String[] blockedPackages = new String[]{
            "com.whatsapp",
            "com.facebook.orca",
            "com.facebook.katana",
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
            "com.tencent.mobileqq",
            "com.ifreetalk.ftalk",
            "com.immomo.momo",
            "com.keramidas.TitaniumBackup",
            "com.eg.android.AlipayGphone",
            "com.tencent.qqlite",
            "com.jiabin.xiaozhu",
            "com.sina.weibo",
            "com.tencent.karaoke",
            "com.taobao.fleamarket",
            "com.tencent.minihd.qq",
            "com.soft.blued",
            "com.baidu.netdisk",
            "com.sgiggle.production",
            "com.tencent.mobileqqi",
            "com.i428.findthespy2",
            "com.wuba.huoyun",
            "com.p1.mobile.putong",
            "com.smile.gifmaker",
            "com.jingdong.app.mall",
            "com.supercell.clashofclans.wdj",
            "com.alimama.moon",
            "com.supercell.clashofclans.kunlun",
            "com.duowan.mobile"
    };

    /**
     * Decides whether a pending app whose gid or glib already appears in the list may still be
     * inserted. Only apps with dstatus 5 can pass. The scan always reads the uid-0, non-arm64 list
     * through getAllApps(false), whatever uid the app carries.
     */
    public boolean checkAppAddable(PendingApp app) {
        if (app.downloadStatus != 5) {
            return false;
        }
        List<AppEntry> lst = getInstance().getAllApps(false);
        Iterator<AppEntry> iter = lst.iterator();
        while (iter.hasNext()) {
            AppEntry entry = iter.next();
            // An existing entry with the same glib blocks the add when that entry has dstatus 5 or
            // gcid 0, and the new app has a non-zero cid. For example, an existing entry with gcid
            // 0 and a new app with cid 12 returns false, while a new app with cid 0 never matches
            // here and is allowed.
            if (entry.gameLib.equals(app.gameLib) && (entry.downloadStatus == 5 || entry.cid == 0) && app.cid != 0) {
                // Before refusing, an existing gtype 4 entry is promoted to gtype 2 when the
                // incoming app has gtype 2. The change is written to both the default list and the
                // upgrade list, and each write happens synchronously inside editAppListDetail4.
                if (entry.gameType == 4 && app.gameType == 2) {
                    Map<String, String> ln = new HashMap<String, String>();
                    ln.put("gtype", String.valueOf(2));
                    VersionManager.getInstance().editAppListDetail4(entry.gameId, entry.gameLib, ln, getDefaultAppListFile());
                    VersionManager.getInstance().editAppListDetail4(entry.gameId, entry.gameLib, ln, getUpgradeListFile());
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Marks the package installed at once on the calling thread, then queues message 2 so the
     * worker adds the entry to the list file. Lookups in installedPackages therefore see the
     * package before the file does.
     */
    public void addAppAsync(PendingApp app, boolean isArm64) {
        if (app != null) {
            // Uses the same test as loadInstalledList: dstatus 1 or 8 together with gtype 5 or 1.
            // A null app skips the mark but is still queued.
            if ((app.downloadStatus == 1 || app.downloadStatus == 8)
                    && (app.gameType == 5 || app.gameType == 1)) {
                installedPackages.put(app.gameLib, true);
            }
        }
        // message 2: add the app to the app list file on the worker thread
        Message msg = handler.obtainMessage(2);
        msg.obj = app;
        // The arm64 flag travels in arg1 as 1 or 0. The handler turns it back into a boolean to
        // choose the config root.
        msg.arg1 = isArm64 ? 1 : 0;
        handler.sendMessage(msg);

    }

    /**
     * Escapes & before " on purpose. Doing it the other way round would turn the &quot; just
     * produced into &amp;quot;. For example, a"b&c becomes a&quot;b&amp;c. Null passes through,
     * and the caller then writes the text "null".
     */
    private static String escapePath(String s) {
        return s == null ? null : s.replace("&", "&amp;").replace("\"", "&quot;");
    }

    /**
     * Synchronous counterpart of message 2: it inserts a glist element into the app's uid list
     * under the chosen root, then rewrites the file. Synchronizing on the instance serialises it
     * with the worker's message 2 and with editAppListDetail4.
     */
    public synchronized void addToAppList(PendingApp app, boolean isArm64) {
        String appListFile = getConfigFileName(app.uid);
        String configPath = getConfigRoot(isArm64) + "game_res/3rd/config/" + appListFile;
        String tmpFilePath = getConfigRoot(isArm64) + "game_res/3rd/config/" + appListFile + ".tmp";
        String content = readFileContent(configPath);
        Log.d("VersionManager", "addToAppListFile():content=" + content);
        boolean isListNew = false;
        if (content == null) {
            // A missing or empty list starts from an empty listpack document. isListNew then
            // selects the closing tag as the insertion point.
            content = "<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"></listpack>";
            isListNew = true;
        }
        StringBuilder sb = new StringBuilder(content);

        // A plain substring match on either gid or glib counts as already present. The entry is
        // still added when checkAppAddable allows it, so the same package can end up listed twice.
        if (sb.indexOf("gid=\"" + app.gameId + "\"") >= 0
                || sb.indexOf("glib=\"" + app.gameLib + "\"") >= 0) {
            Log.d("VersionManager", "add to list return" + app.gameName);
            if (!checkAppAddable(app)) {
                return;
            }
        }

        int idx;
        // In an existing list the new element goes right after the last "/>", which is the end of
        // the last entry. For example, in ...<glist gid="1" .../></listpack> it lands just before
        // </listpack>. With no entries at all it goes before the last "</".
        if (isListNew == false) {
            idx = sb.lastIndexOf("/>") >= 0 ? sb.lastIndexOf("/>") + 2 : sb.lastIndexOf("</");
        } else {
            idx = sb.lastIndexOf("</listpack>");
        }

        // A second guard that applies even after checkAppAddable allowed the add. If the first
        // entry with this glib already carries the same gtype before its own "/>", and its dstatus
        // is anything but 7, nothing is written.
        int libIdx = sb.indexOf("glib=\"" + app.gameLib + "\"");
        if (libIdx >= 0) {
            int idx2 = sb.indexOf("gtype=\"" + app.gameType + "\"", libIdx);
            int idx3 = sb.indexOf("\"", sb.indexOf("dstatus=", libIdx)) + 1;
            // dstatus is cut out between the quote after "dstatus=" and the next quote. For
            // example, dstatus="5" yields "5", so only status 7 lets a same-type duplicate
            // through.
            String dstatus = sb.substring(idx3, sb.indexOf("\"", idx3));
            int idxEnd = sb.indexOf("/>", libIdx);
            if (idx2 >= 0 && idx2 < idxEnd && !String.valueOf(7).equals(dstatus)) {
                return;
            }
        }

        String strSavePath = null;
        String ppath;
        String savepath;
        // Three cases decide the paths. A save path outside getFolderName() keeps iconPath and
        // savePath as given and leaves gpath empty. A save path inside that folder has its icon
        // and jar paths derived. A save path of zero or one character clears all three.
        if (app.savePath.length() > 1 && !app.savePath.contains(getFolderName())) {
            ppath = app.iconPath;
            savepath = app.savePath;
            strSavePath = "";
        } else if (app.savePath.length() > 1) {
            ppath = app.savePath.substring(0, app.savePath.indexOf("jar/")) + "icon/" + app.gameLib +
                    (app.iconPath != null && app.iconPath.length() > 0 ? app.iconPath.substring(app.iconPath.lastIndexOf(".")) : ".png");
            savepath = app.savePath.replace(".dload", "").replace(".apk", ".jar");
            if (app.gamePath != null) {
                // & is escaped so the attribute stays valid XML. gname is escaped the same way
                // unless it already holds &amp;.
                strSavePath = app.gamePath.replaceAll("&", "&amp;");
            }
        } else {
            ppath = "";
            savepath = "";
            strSavePath = "";
        }

        // The attribute names must match what getAllApps and getAppDetail read back. Only gname,
        // gpath, ppath and savepath are escaped; the other values are written as they are.
        sb.insert(idx,
                "<glist gid=\"" + app.gameId + "\" "
                        + "gver=\"" + app.version + "\" "
                        + "glvl=\"" + app.level + "\" "
                        + "gfup=\"" + app.gameFrom + "\" "
                        + "gname=\"" + (!app.gameName.contains("&amp;") ? app.gameName.replaceAll("&", "&amp;") : app.gameName).replace("\"", "&quot;") + "\" "
                        + "glib=\"" + app.gameLib + "\" "
                        + "gpath=\"" + strSavePath + "\" "
                        + "gsize=\"" + app.gameSize + "\" "
                        + "ppath=\"" + escapePath(ppath) + "\" "
                        + "gtype=\"" + app.gameType + "\" "
                        + "gtime=\"" + app.playTime + "\" "
                        + "gcid=\"" + app.cid + "\" "
                        + "gnet=\"" + app.netType + "\" "
                        + "gsid=\"" + app.sid + "\" "
                        + "patch=\"" + 0 + "\" "
                        + "omd5=\"" + app.oldMd5 + "\" "
                        + "nmd5=\"" + app.newMd5 + "\" "
                        + "dmd5=\"" + app.diffMd5 + "\" "
                        + "flag=\"" + app.flag + "\" "
                        + "notifytitle=\"" + app.notifyTitle + "\" "
                        + "notifymsg=\"" + app.notifyMsg + "\" "
                        + "dstatus=\"" + app.downloadStatus + "\" "
                        + (app.updateTime != null ? "tm=\"" + app.updateTime + "\" " : "")
                        + "savepath=\"" + escapePath(savepath) + "\" "
                        + "gprc=\"0\" "
                        + "/>"
        );

        // The temporary file sits next to the config file, so the rename stays within one
        // directory. The lock keeps this write apart from reads and other writes of the same
        // lists.
        synchronized (lock) {
            File file = new File(tmpFilePath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                // The temporary file is deleted and recreated, so text from an earlier failed
                // attempt cannot remain in front of the new content.
                file.createNewFile();
                OutputStreamWriter write = new OutputStreamWriter(
                        new FileOutputStream(file), "UTF-8");
                BufferedWriter writer = new BufferedWriter(write);
                writer.write(sb.toString());
                writer.close();
                // The rename result is not checked. If it fails, the config keeps its old content
                // and the temporary file stays behind.
                new File(tmpFilePath).renameTo(new File(configPath));

            } catch (Exception e) {
                e.printStackTrace();
            }
            lock.notifyAll();
        }
    }

    /**
     * Runs queued file work on the worker thread. Message 1 writes given text to a path, and
     * message 2 inserts a pending app into its list. Any other message is ignored.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Same tmp-and-rename write as writeFileNow, but performed later on the worker
                // thread. It reads dstPath and content from the message bundle.
                case 1:
                    Bundle args = msg.getData();
                    String filePath = args.getString("dstPath");
                    String content = args.getString("content");
                    short uid = args.getShort("uid");

                    String tmpFilePath = filePath + ".tmp";
                    // An empty payload never replaces a file. This keeps a caller that passes
                    // empty text from wiping a list.
                    if (content == null || content.length() == 0) {
                        return;
                    }
                    synchronized (lock) {
                        File file = new File(filePath);

                        File tmpFile = new File(tmpFilePath);
                        try {
                            if (!tmpFile.exists()) {
                                tmpFile.getParentFile().mkdirs();
                            } else {
                                tmpFile.delete();
                            }
                            OutputStreamWriter write = new OutputStreamWriter(
                                    new FileOutputStream(tmpFile), "UTF-8");
                            BufferedWriter writer = new BufferedWriter(write);
                            writer.write(content);
                            writer.close();
                            tmpFile.renameTo(file);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lock.notifyAll();
                    }
                    break;

                case 2:
                    // Mirrors addToAppList step for step under the same instance monitor, so a
                    // queued add and a direct add of the same package cannot interleave. The
                    // differences are the index clamps and the doubled temporary suffix used
                    // below.
                    synchronized (VersionManager.this) {
                    PendingApp app = (PendingApp) msg.obj;
                    // The list file is chosen from the app's own uid, and the root from the arm64
                    // flag in arg1.
                    String aFileName = getConfigFileName(app.uid);
                    boolean aIsArm64;
                    aIsArm64 = msg.arg1 == 1;
                    String aFilePath = getConfigRoot(aIsArm64) + "game_res/3rd/config/" + aFileName;
                    String aTmpFilePath = getConfigRoot(aIsArm64) + "game_res/3rd/config/" + aFileName + ".tmp";

                    int idx = 0;
                    boolean isListNew = false;
                    String aContent = readFileContent(aFilePath);
                    Log.d("VersionManager", "addToAppListFile():content=" + aContent);
                    if (aContent == null) {
                        Log.d("VersionManager", "addToAppListFile(): empty content");
                        aContent = "<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"></listpack>";
                        isListNew = true;
                    }
                    StringBuilder sb2 = new StringBuilder(aContent);

                    if (sb2.indexOf("gid=\"" + app.gameId + "\"") >= 0
                            || sb2.indexOf("glib=\"" + app.gameLib + "\"") >= 0) {
                        Log.d("VersionManager", "add to list return" + app.gameName);
                        // checkAppAddable may itself rewrite gtype through editAppListDetail4.
                        // That call re-enters the instance monitor already held here, which Java
                        // allows.
                        if (!checkAppAddable(app)) {
                            return;
                        }
                    }

                    // Unlike addToAppList, a list with neither "/>" nor "</" falls back to index
                    // 0. The insert then puts the element at the very start instead of failing on
                    // a negative index.
                    if (isListNew == false) {
                        idx = sb2.lastIndexOf("/>");
                        if (idx >= 0) {
                            idx += 2;
                        } else {
                            idx = sb2.lastIndexOf("</");
                            if (idx < 0) {
                                idx = 0;
                            }
                        }
                    } else {
                        idx = sb2.lastIndexOf("</listpack>");
                        if (idx < 0) {
                            idx = 0;
                        }
                    }

                    // Same same-glib, same-gtype guard as in addToAppList. A match whose dstatus
                    // is not 7 ends the message without writing.
                    int libIdx = sb2.indexOf("glib=\"" + app.gameLib + "\"");
                    if (libIdx >= 0) {
                        int idx2 = 0;
                        idx2 = sb2.indexOf("gtype=\"" + app.gameType + "\"", libIdx);
                        int idx3 = sb2.indexOf("dstatus=", libIdx);
                        idx3 = sb2.indexOf("\"", idx3) + 1;
                        String dstatus = sb2.substring(idx3, sb2.indexOf("\"", idx3));

                        int idxEnd = sb2.indexOf("/>", libIdx);
                        if (idx2 >= 0 && idx2 < idxEnd && !String.valueOf(7).equals(dstatus)) {
                            return;
                        }
                    }


                    String strSavePath = null;
                    String ppath;
                    String savepath;
                    // Same three-way path derivation as addToAppList. A save path inside the
                    // folder must contain "jar/", because a missing one makes substring throw on
                    // the worker thread.
                    if (app.savePath.length() > 1 && !app.savePath.contains(getFolderName())) {
                        ppath = app.iconPath;
                        savepath = app.savePath;
                        strSavePath = "";
                    } else if (app.savePath.length() > 1) {
                        ppath = app.savePath.substring(0, app.savePath.indexOf("jar/")) + "icon/" + app.gameLib +
                                (app.iconPath != null && app.iconPath.length() > 0 ? app.iconPath.substring(app.iconPath.lastIndexOf(".")) : ".png");
                        savepath = app.savePath.replace(".dload", "").replace(".apk", ".jar");
                        if (app.gamePath != null) {
                            strSavePath = app.gamePath.replaceAll("&", "&amp;");
                        }
                    } else {
                        ppath = "";
                        savepath = "";
                        strSavePath = "";
                    }


                    sb2.insert(idx,
                            "<glist gid=\"" + app.gameId + "\" "
                                    + "gver=\"" + app.version + "\" "
                                    + "glvl=\"" + app.level + "\" "
                                    + "gfup=\"" + app.gameFrom + "\" "
                                    + "gname=\"" + (!app.gameName.contains("&amp;") ? app.gameName.replaceAll("&", "&amp;") : app.gameName).replace("\"", "&quot;") + "\" "
                                    + "glib=\"" + app.gameLib + "\" "
                                    + "gpath=\"" + strSavePath + "\" "
                                    + "gsize=\"" + app.gameSize + "\" "
                                    + "ppath=\"" + escapePath(ppath) + "\" "
                                    + "gtype=\"" + app.gameType + "\" "
                                    + "gtime=\"" + app.playTime + "\" "
                                    + "gcid=\"" + app.cid + "\" "
                                    + "gnet=\"" + app.netType + "\" "
                                    + "gsid=\"" + app.sid + "\" "
                                    + "patch=\"" + 0 + "\" "
                                    + "omd5=\"" + app.oldMd5 + "\" "
                                    + "nmd5=\"" + app.newMd5 + "\" "
                                    + "dmd5=\"" + app.diffMd5 + "\" "
                                    + "flag=\"" + app.flag + "\" "
                                    + "notifytitle=\"" + app.notifyTitle + "\" "
                                    + "notifymsg=\"" + app.notifyMsg + "\" "
                                    + "dstatus=\"" + app.downloadStatus + "\" "
                                    + (app.updateTime != null ? "tm=\"" + app.updateTime + "\" " : "")
                                    + "savepath=\"" + escapePath(savepath) + "\" "
                                    + "gprc=\"0\" "
                                    + "/>"
                    );
                    synchronized (lock) {
                        // writers hold the lock while their temporary file exists, so one seen here is left over
                        if (new File(aTmpFilePath).exists()) {
                            Log.d("VersionManager", "tmpConfigPath exists");
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // This message writes to the temporary path plus a second ".tmp" suffix
                        // and renames that onto the list. Its temporary file therefore never
                        // shares a name with the one checked above.
                        File configFile = new File(aTmpFilePath + ".tmp");
                        try {
                            if (!configFile.exists()) {
                                configFile.getParentFile().mkdirs();
                            } else {
                                configFile.delete();
                            }
                            configFile.createNewFile();
                            OutputStreamWriter configwrite = new OutputStreamWriter(
                                    new FileOutputStream(configFile), "UTF-8");
                            BufferedWriter configwriter = new BufferedWriter(configwrite);
                            configwriter.write(sb2.toString());
                            configwriter.close();
                            new File(aTmpFilePath + ".tmp").renameTo(new File(aFilePath));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lock.notifyAll();
                    }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces a uid's list with exactly the given apps whose isArm64 matches, dropping everything
     * the file held before. For example, three apps with only two matching the flag produce a file
     * with those two entries, in list order. It neither reads the old file nor touches
     * installedPackages.
     */
    public void rewriteAppList(List<PendingApp> lst, int uid, boolean isArm64) {
        String configFile = getConfigRoot(isArm64) + "game_res/3rd/config/app_list";
        // uid 0 or below maps to app_list.config and uid 3 to app_list3.config, the same naming as
        // getConfigFileName.
        configFile = uid > 0 ? configFile + uid : configFile;
        configFile += ".config";
        String tmpFilePath = getConfigRoot(isArm64) + "game_res/3rd/config/app_list" + ".config.tmp";
        // The spaces inside listpack are filler. Each entry is inserted before </listpack>, so the
        // whitespace stays ahead of all entries.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">    </listpack>");
        Iterator<PendingApp> iter = lst.iterator();
        while (iter.hasNext()) {
            PendingApp app = iter.next();
            if (app.isArm64 != isArm64) {
                continue;
            }
            int idx = 0;
            // Inserting before the closing tag each time appends, so the output keeps the order of
            // lst.
            idx = sb.lastIndexOf("</listpack>");

            String ppath;
            String savepath;
            String strSavePath = null;
            // Same path derivation as addToAppList. The app's savePath must not be null, and a
            // save path inside the folder must contain "jar/".
            if (app.savePath.length() > 1 && !app.savePath.contains(getFolderName())) {
                ppath = app.iconPath;
                savepath = app.savePath;
                strSavePath = "";
            } else if (app.savePath.length() > 1) {
                ppath = app.savePath.substring(0, app.savePath.indexOf("jar/")) + "icon/" + app.gameLib +
                        (app.iconPath != null && app.iconPath.length() > 0 ? app.iconPath.substring(app.iconPath.lastIndexOf(".")) : ".png");
                savepath = app.savePath.replace(".dload", "").replace(".apk", ".jar");
                if (app.gamePath != null) {
                    strSavePath = app.gamePath.replaceAll("&", "&amp;");
                }
            } else {
                ppath = "";
                strSavePath = "";
                savepath = "";
            }


            sb.insert(idx,
                    "<glist gid=\"" + app.gameId + "\" "
                            + "gver=\"" + app.version + "\" "
                            + "glvl=\"" + app.level + "\" "
                            + "gfup=\"" + app.gameFrom + "\" "
                            + "gname=\"" + (!app.gameName.contains("&amp;") ? app.gameName.replaceAll("&", "&amp;") : app.gameName).replace("\"", "&quot;") + "\" "
                            + "glib=\"" + app.gameLib + "\" "
                            + "gpath=\"" + strSavePath + "\" "
                            + "gsize=\"" + app.gameSize + "\" "
                            + "ppath=\"" + escapePath(ppath) + "\" "
                            + "gtype=\"" + app.gameType + "\" "
                            + "gtime=\"" + app.playTime + "\" "
                            + "gcid=\"" + app.cid + "\" "
                            + "gnet=\"" + app.netType + "\" "
                            + "gsid=\"" + app.sid + "\" "
                            + "patch=\"" + 0 + "\" "
                            + "omd5=\"" + app.oldMd5 + "\" "
                            + "nmd5=\"" + app.newMd5 + "\" "
                            + "dmd5=\"" + app.diffMd5 + "\" "
                            + "flag=\"" + app.flag + "\" "
                            + "notifytitle=\"" + app.notifyTitle + "\" "
                            + "notifymsg=\"" + app.notifyMsg + "\" "
                            + "dstatus=\"" + app.downloadStatus + "\" "
                            + (app.updateTime != null ? "tm=\"" + app.updateTime + "\" " : "")
                            + "savepath=\"" + escapePath(savepath) + "\" "
                            + "gprc=\"0\" " + "/>"
            );
        }

        // One tmp-and-rename write after the whole document is built, so readers never see a
        // partly rebuilt list.
        synchronized (lock) {
            File file = new File(tmpFilePath);

            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
                OutputStreamWriter write = new OutputStreamWriter(
                        new FileOutputStream(file), "UTF-8");
                BufferedWriter writer = new BufferedWriter(write);
                writer.write(sb.toString());
                writer.flush();
                writer.close();
                new File(tmpFilePath).renameTo(new File(configFile));

            } catch (Exception e) {
                e.printStackTrace();
            }
            lock.notifyAll();
        }

    }

    /**
     * Deletes the glist whose gid matches from a uid's list, always under the non-arm64 root. It
     * returns early, without touching installedPackages, when the file is missing or holds no such
     * gid.
     */
    public void removeAppEntry(String gameId, String gameLib, int uid) {

        String appListFile = uid > 0 ? "app_list" + uid : "app_list";
        appListFile += ".config";
        String configPath = getDefaultConfigRoot() + "game_res/3rd/config/" + appListFile;
        String tmpFilePath = getDefaultConfigRoot() + "game_res/3rd/config/" + appListFile + ".tmp";
        String configFile = readFileContent(configPath);
        if (configFile == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(configFile);

        int endIdx = 0, startIdx = 0;
        // The match requires the element to start exactly with <glist gid="...">, so gid has to be
        // the first attribute, as the writers here produce.
        startIdx = sb.indexOf("<glist gid=\"" + gameId + "\"");
        if (startIdx < 0) {
            return;
        }

        if (gameLib != null) {
            installedPackages.remove(gameLib);
        }

        // Everything from the tag start through the next "/>" is removed. For example, <glist
        // gid="7" .../> disappears entirely and the neighbouring entries join up.
        endIdx = sb.indexOf("/>", startIdx);
        endIdx = endIdx + 2;
        sb.delete(startIdx, endIdx);

        synchronized (lock) {
            File file = new File(tmpFilePath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
                OutputStreamWriter write = new OutputStreamWriter(
                        new FileOutputStream(file), "UTF-8");
                BufferedWriter writer = new BufferedWriter(write);
                writer.write(sb.toString());
                writer.close();

                new File(tmpFilePath).renameTo(new File(configPath));

            } catch (Exception e) {
                e.printStackTrace();
            }
            lock.notifyAll();
        }


    }

    /**
     * Removes by package from the uid-0, non-arm64 list.
     */
    public void removeApp(String gameLib) {
        removeFromAppListFile2(gameLib, 0, false);
    }

    /**
     * Removes by package from the uid-0 list under the root picked by isArm64.
     */
    public void removeAppFromList(String gameLib, boolean isArm64) {
        removeFromAppListFile2(gameLib, 0, isArm64);
    }

    /**
     * Removes the entry holding glib="gameLib" from the chosen list and rewrites the file. The
     * package leaves installedPackages as soon as the file exists, even when no entry matches
     * afterwards.
     */
    public void removeFromAppListFile2(String gameLib, int uid, boolean isArm64) {
        String appListFile = getConfigFileName(uid);
        String configPath = getConfigRoot(isArm64) + "game_res/3rd/config/" + appListFile;
        String tmpFilePath = getConfigRoot(isArm64) + "game_res/3rd/config/" + appListFile + ".tmp";
        String configFile = readFileContent(configPath);
        if (configFile == null) {
            return;
        }

        if (gameLib != null) {
            installedPackages.remove(gameLib);
        }

        StringBuilder sb = new StringBuilder(configFile);

        int idx = 0, endIdx = 0, startIdx = 0;
        idx = sb.indexOf("glib=\"" + gameLib + "\"");
        // An index of 0 cannot be an attribute in a list that starts with the XML header, so only
        // real matches go on.
        if (idx <= 0) {
            return;
        }

        endIdx = sb.indexOf("/>", idx);
        // find the start of the entry that ends at endIdx
        while (startIdx >= 0 && startIdx < sb.length()) {
            if (sb.indexOf("/>", startIdx) != endIdx) {
                startIdx++;
                startIdx = sb.indexOf("<glist", startIdx);
                continue;
            }
            // When the matching entry is the first one, startIdx is still 0, which points at the
            // XML header. Moving to the first <glist keeps the header and <listpack> out of the
            // deleted range.
            if (startIdx == 0) {
                startIdx = sb.indexOf("<glist", startIdx);
            }
            break;
        }
        // The end is moved past "/>" so the whole self-closing element goes.
        endIdx = endIdx + 2;
        sb.delete(startIdx, endIdx);

        Log.d("VersionManager", "removeFromAppListFile() ======= " + gameLib);

        synchronized (lock) {
            File file = new File(tmpFilePath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
                OutputStreamWriter write = new OutputStreamWriter(
                        new FileOutputStream(file), "UTF-8");
                BufferedWriter writer = new BufferedWriter(write);
                writer.write(sb.toString());
                writer.close();

                new File(tmpFilePath).renameTo(new File(configPath));

            } catch (Exception e) {
                e.printStackTrace();
            }
            lock.notifyAll();
        }
    }

    /**
     * Convenience overloads that default uid to 0 and arm64 to false where the caller gives none.
     */
    public boolean existsInAppList(String gameLib, int ds, int gametype) {
        return existsInAppList(gameLib, ds, gametype, 0, false);
    }

    public boolean existsInAppList(String gameLib, int ds, int gametype, boolean isArm64) {
        return existsInAppList(gameLib, ds, gametype, 0, isArm64);
    }

    public boolean existsInAppList(String gameLib, int ds, int gametype, int uid) {
        return existsInAppList(gameLib, ds, gametype, uid, false);
    }

    /**
     * Reads the uid's list through getAllApps and reports whether any entry has this gameLib. The
     * ds argument is compared with the entry's gameType and gametype with its cid, and a negative
     * value skips that test. For example, (lib, 5, 0) asks for gtype 5 with gcid 0, and (lib, -1,
     * 0) for any gtype with gcid 0.
     */
    public boolean existsInAppList(String gameLib, int ds, int gametype, int uid, boolean isArm64) {
        List<AppEntry> lst = getInstance().getAllApps(false, uid, isArm64);
        Iterator<AppEntry> iter = lst.iterator();
        boolean exists = false;
        while (iter.hasNext()) {
            AppEntry entry = iter.next();
            if (entry.gameLib.equals(gameLib)
                    && (ds < 0 || entry.gameType == ds)
                    && (gametype < 0 || entry.cid == gametype)
                    && entry.uid == uid) {
                exists = true;
                break;
            }
        }
        Log.d("VersionManager", "existsInAppList packageName = " + gameLib + ", uid = " + uid + ", exists = " + exists);
        return exists;
    }

    /**
     * Updates one entry of the uid-0, non-arm64 list in place, keyed by gid, according to the new
     * status dSt, and always rewrites the dstatus character afterwards. Entries whose gcid is "0"
     * are left alone, and a missing file or gid means no write.
     */
    public void updateAppListFile(String gameId, int dSt, String savePath) {
        String configPath = getDefaultConfigRoot() + "game_res/3rd/config/" + "app_list.config";
        String tmpFilePath = getDefaultConfigRoot() + "game_res/3rd/config/" + "app_list.config.tmp";

        String configFile = readFileContent(configPath);
        if (configFile == null) {
            return;
        }

        StringBuilder sb = new StringBuilder(configFile);

        int idx = sb.indexOf("gid=\"" + gameId + "\"");
        if (idx < 0) {
            return;
        }
        // The gcid looked at is the first one after the gid. With the writers' attribute order,
        // that is this entry's own value.
        int cidIdx = sb.indexOf("gcid=", idx);
        if (cidIdx >= 0) {
            cidIdx = sb.indexOf("\"", cidIdx) + 1;
            if (sb.substring(cidIdx, sb.indexOf("\"", cidIdx)).equals(String.valueOf(0))) {
                return;
            }
        }

        // The meaning of savePath depends on dSt. With 1 it is the package save path, with 3 an
        // icon file, and with 5 a value written into tm. Other statuses change only dstatus.
        switch (dSt) {
            case 1:
                if (savePath != null) {
                    int pathIdx = sb.indexOf("savepath", idx);
                    if (pathIdx >= 0) {
                        // idxIdle is the next entry's gid. When the found savepath lies before it,
                        // the entry's existing value is cut out between its quotes and replaced in
                        // place.
                        int idxIdle = sb.indexOf("gid=", idx + 4);
                        if (pathIdx >= idxIdle && idxIdle != -1) {
                            // the savepath found belongs to a later entry
                            sb.insert(sb.indexOf("/>", idx), " savepath=\"" + savePath + "\" ");
                        } else {
                            pathIdx = sb.indexOf("\"", pathIdx) + 1;
                            sb.delete(pathIdx, sb.indexOf("\"", pathIdx));
                            sb.insert(pathIdx, savePath);
                        }

                    } else {
                        sb.insert(sb.indexOf("/>", idx), " savepath=\"" + savePath + "\" ");
                    }
                }
                break;
            case 3:
                if (savePath != null) {
                    Bitmap bm;

                    // The icon is accepted only if BitmapFactory can decode it. An undecodable
                    // file is deleted and the method returns before any write, so neither ppath
                    // nor dstatus changes.
                    bm = BitmapFactory.decodeFile(savePath);
                    if (bm == null) {
                        new File(savePath).delete();
                        return;
                    }
                    // Without a ppath attribute the icon path is silently not recorded, yet
                    // dstatus is still updated below.
                    int iconIdx = sb.indexOf("ppath=", idx);
                    if (iconIdx >= 0) {
                        iconIdx = sb.indexOf("\"", iconIdx) + 1;
                        sb.delete(iconIdx, sb.indexOf("\"", iconIdx));
                        sb.insert(iconIdx, savePath);
                    }
                }
                break;
            case 5:
                // An existing tm value is cleared and replaced. When tm is absent, a new attribute
                // goes just before the entry's "/>".
                if (savePath != null) {
                    int idx2 = sb.indexOf("tm=\"", idx);
                    int idx3;
                    if (idx2 >= 0) {
                        idx2 = sb.indexOf("\"", idx2);
                        int valueStart = idx2 + 1;
                        idx3 = sb.indexOf("\"", valueStart);
                        if (valueStart != idx3) {
                            sb.delete(valueStart, idx3);
                        }
                        sb.insert(valueStart, savePath);
                    } else {
                        idx3 = sb.indexOf("/>", idx);
                        sb.insert(idx3, " tm=\"" + savePath + "\" ");
                    }

                    Log.d("VersionManager", "updateAppListFile DS_INSTALLED: gameId = "
                            + gameId + ", dstatus = " + dSt + ", path = " + savePath + ", index2 = "
                            + idx2 + ", index = " + idx + ", index3 = " + idx3
                            + ", sb.substring = " + sb.substring(idx3 - 20));
                }

                // After dSt 5 the entry's gtype is forced to 2 unless it is already 2 or 4. For
                // example, gtype="5" becomes gtype="2".
                int idxGType = sb.indexOf("gtype", idx);
                if (idxGType >= 0) {
                    int idxGTEnd = sb.indexOf("\"", idxGType) + 1;
                    int idxGType_end = sb.indexOf("\"", idxGTEnd);
                    String gtype = sb.substring(idxGTEnd, idxGType_end);

                    if (!String.valueOf(2).equals(gtype)
                            && !String.valueOf(4).equals(gtype)) {
                        Log.d("VersionManager", "gameId = " + gameId + "  gtype = " + gtype);
                        sb.replace(idxGTEnd, idxGType_end, String.valueOf(2));
                    }
                }
                break;
            default:
                break;
        }
        // The next entry's gid bounds the dstatus search, so a dstatus belonging to a later entry
        // is not taken as this one's.
        int nextGidIdx = sb.indexOf("gid=", ("gid=\"" + gameId + "\"").length() + idx);
        int statusIdx = sb.indexOf("dstatus=", idx);
        String newStatus = String.valueOf(dSt);
        if (statusIdx >= 0 && (statusIdx < nextGidIdx || nextGidIdx == -1)) {
            // only the single character after dstatus=" is replaced
            statusIdx += 8;
            int valueStart = statusIdx + 1;
            int valueEnd = statusIdx + 2;
            String old = sb.substring(valueStart, valueEnd);

            // Status 3 with an icon path changes dstatus only when the stored value is 0, while
            // every other call overwrites it. For example, old "2" with dSt 3 stays "2", but old
            // "0" becomes "3". A non-digit character makes parseInt throw out of the method.
            if (savePath == null || dSt != 3 || Integer.parseInt(old) == 0) {
                sb.delete(valueStart, valueEnd);
                sb.insert(valueStart, newStatus);
            }
        } else {
            // An entry with no dstatus of its own gets one inserted before its "/>".
            sb.insert(sb.indexOf("/>", idx), " dstatus=\"" + newStatus + "\" ");
        }

        String newAppList = sb.toString();
        synchronized (lock) {
            File file = new File(tmpFilePath);

            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
                OutputStreamWriter write = new OutputStreamWriter(
                        new FileOutputStream(file), "UTF-8");
                BufferedWriter writer = new BufferedWriter(write);
                writer.write(newAppList);
                writer.close();
                new File(tmpFilePath).renameTo(new File(configPath));

            } catch (Exception e) {
                e.printStackTrace();
            }
            lock.notifyAll();
        }
    }

    /**
     * Prefers a hidden folder on external storage named by getFolderName, and falls back to the
     * app's private /data/data/<package>/ when GameHelper reports storage as not mounted.
     */
    public String getStorageRoot() {
        String app_data_dir = appContext.getPackageName();
        String storage_dir = null;
        if (GameHelper.getInstance().isExternalStorageMounted()) {
            storage_dir = Environment.getExternalStorageDirectory().toString() + "/." + getFolderName() + "/";
        }
        return storage_dir == null ? "/data/data/" + app_data_dir + "/" : storage_dir;
    }

    /**
     * With useFixedFolder set, the name is constant and needs no context. Otherwise it is the
     * package name, and "" is returned if appContext cannot supply it.
     */
    public String getFolderName() {
        try {
            return useFixedFolder ? "dygameres.apps" : appContext.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    public String getDefaultConfigRoot() {
        return getConfigRoot(false);
    }

    /**
     * Non-arm64 lists always live under /data/data/<package>/.dygameres.apps/. Arm64 lists live on
     * external storage and return null when it is not mounted.
     */
    public String getConfigRoot(boolean isArm64) {
        String app_data_dir = appContext.getPackageName();
        String storage_dir = null;
        if (isArm64) {
            if (GameHelper.getInstance().isExternalStorageMounted()) {
                storage_dir = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/";
            }
            // For arm64, a plugin directory that exists and contains at least one file switches
            // the root to /.<package>/ on external storage, again only while storage is mounted.
            // An empty or absent plugin directory keeps the fixed folder.
            String pluginPath = CommonDataUtil.getExternalPluginDir(appContext);
            if (!TextUtils.isEmpty(pluginPath)) {
                File file = new File(pluginPath);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        if (GameHelper.getInstance().isExternalStorageMounted()) {
                            storage_dir = Environment.getExternalStorageDirectory().toString() + "/." + appContext.getPackageName() + "/";
                        }
                    }
                }
            }
            return storage_dir;
        }
        return "/data/data/" + app_data_dir + "/.dygameres.apps/";
    }

    /**
     * Variant that takes the package name from the given context and never checks the plugin
     * directory. Arm64 callers therefore always get the fixed external folder or null.
     */
    public String getConfigRoot(Context context, boolean isArm64) {
        String app_data_dir = context.getPackageName();
        String storage_dir = null;
        if (isArm64) {
            if (GameHelper.getInstance().isExternalStorageMounted()) {
                storage_dir = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/";
            }
            return storage_dir;
        }
        return "/data/data/" + app_data_dir + "/.dygameres.apps/";
    }

    /**
     * Looks up a package in the uid-0 list under the root picked by isArm64.
     */
    public AppInfo getAppDetail(String appPkgName, boolean isArm64) {
        return getAppDetail(appPkgName, 0, isArm64);
    }

    /**
     * Parses the uid's list until it finds the first glist whose glib equals appPkgName and turns
     * it into an AppInfo. Status, install state and download progress are derived from the entry
     * and from files on disk. A missing or empty file returns null, as does any parse failure.
     */
    public AppInfo getAppDetail(String appPkgName, int myUid, boolean isArm64) {
        String configFileName = getConfigFileName(myUid);
        String path = getConfigRoot(isArm64) + "game_res/3rd/config/" + configFileName;
        File file = new File(path);
        if (file.exists()) {
            // The file is read here directly, without lock, so it does not wait for writers that
            // go through readFileContent.
            String configFileContent = "";
            InputStreamReader read = null;
            try {
                read = new InputStreamReader(
                        new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(read);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    configFileContent = configFileContent + line;
                }
                read.close();

            } catch (Exception e) {
                Log.d("VersionManager", "e=" + e);
            } finally {
                closeQuietly(read);
            }
            PackageManager pm = appContext.getPackageManager();

            AppInfo appInfo = null;
            if (configFileContent != null) {
                ByteArrayInputStream tInput = null;
                if (configFileContent.trim().equals("")) {
                    return null;
                }
                try {
                    tInput = new ByteArrayInputStream(configFileContent.getBytes());
                } catch (Exception e) {
                    Log.d("VersionManager", "parseAppDetails e" + e);
                    e.printStackTrace();
                    return null;
                }
                final XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(tInput, "UTF-8");
                    int eventType = parser.getEventType();
                    // The loop stops as soon as an AppInfo has been built. Later entries for the
                    // same package are never read.
                    while (eventType != XmlPullParser.END_DOCUMENT && appInfo == null) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:

                                break;
                            case XmlPullParser.START_TAG:
                                if (parser.getName().equalsIgnoreCase("glist")) {

                                    String gid = parser.getAttributeValue(null, "gid");
                                    String gLvl = parser.getAttributeValue(null, "gver");
                                    String gLibName = parser.getAttributeValue(null, "gname");
                                    String gameLib = parser.getAttributeValue(null, "glib");
                                    String devCenterAppDetailUrl = parser.getAttributeValue(null, "savepath");
                                    String gURL = parser.getAttributeValue(null, "gpath");
                                    String typeStr = parser.getAttributeValue(null, "gtype");
                                    String prime = parser.getAttributeValue(null, "patch");
                                    String sizeStr = parser.getAttributeValue(null, "gsize");
                                    String omdStr = parser.getAttributeValue(null, "omd5");
                                    String nmdStr = parser.getAttributeValue(null, "dmd5");
                                    String dstatus = parser.getAttributeValue(null, "dstatus");
                                    String flag = parser.getAttributeValue(null, "flag");
                                    String gameTimeStr = parser.getAttributeValue(null, "gtime");
                                    String gameIdTypeStr = parser.getAttributeValue(null, "gsid");
                                    String gameFromStr = parser.getAttributeValue(null, "gfup");
                                    String notifyTitle = parser.getAttributeValue(null, "ntftitle");
                                    String notifyMsg = parser.getAttributeValue(null, "ntfmsg");
                                    // gsid falls back to gid, and flag falls back to 259, when the
                                    // entry lacks them.
                                    if (gameLib != null && gameLib.equals(appPkgName)) {
                                        if (gameIdTypeStr == null) {
                                            gameIdTypeStr = gid;
                                        }
                                        int flagValue = 259;
                                        if (flag != null) {
                                            flagValue = Integer.parseInt(flag);
                                        }
                                        // An entry counts as installed when dstatus is 1 or 5, or
                                        // when its jar exists in any of the probed places.
                                        boolean installed = dstatus != null
                                                && (dstatus.equals(String.valueOf(1)) || dstatus.equals(String.valueOf(5)));
                                        // A missing savepath is derived by going two folders up
                                        // from the config file. For example,
                                        // .../res/game_res/3rd/config/app_list.config gives
                                        // .../res/game_res/3rd/jar/<package>.jar.
                                        String configDir = path.substring(0, path.lastIndexOf("/"));
                                        if (devCenterAppDetailUrl == null || devCenterAppDetailUrl.length() == 0) {
                                            devCenterAppDetailUrl = configDir.substring(0, configDir.lastIndexOf("/")) + "/jar/"
                                                    + gameLib + ".jar";
                                        }
                                        // the jar may also lie in or outside the "ready" folder
                                        if (new File(devCenterAppDetailUrl).exists()) {
                                            installed = true;
                                        } else if (devCenterAppDetailUrl.contains("/ready/")) {
                                            if (new File(devCenterAppDetailUrl.replace("/ready/", "/")).exists()) {
                                                installed = true;
                                            }
                                        } else {
                                            if (new File(devCenterAppDetailUrl.replace("/jar/", "/ready/jar/")).exists()) {
                                                installed = true;
                                            }
                                        }
                                        // appType is 0 for installed packages and 1 otherwise, and
                                        // it is set on the AppInfo below.
                                        int appType = installed ? 0 : 1;
                                        // A missing dstatus becomes "1" or "0" from the install
                                        // test. An installed package whose status is neither 5 nor
                                        // 1 is reported as 1.
                                        if (dstatus == null) {
                                            dstatus = installed ? "1" : "0";
                                        }
                                        if (installed && Integer.parseInt(dstatus) != 5 && Integer.parseInt(dstatus) != 1) {
                                            dstatus = "1";
                                        }
                                        // Entries with gtype 1 are skipped, and parsing continues
                                        // with the next tag in case a later entry for the same
                                        // package follows.
                                        if ((typeStr != null ? Integer.parseInt(typeStr) : 0) == 1) {
                                            break;
                                        }

                                        String mGameIconUrl = parser.getAttributeValue(null, "ppath");
                                        String gMaxVersion = parser.getAttributeValue(null, "gcid");
                                        // Only checked for being numeric. A non-numeric gcid or
                                        // gnet throws, and the outer catch then ends parsing with
                                        // a null result.
                                        if (gMaxVersion != null) {
                                            Integer.parseInt(gMaxVersion);
                                        }
                                        String gameConnType = parser.getAttributeValue(null, "gnet");

                                        if (gameConnType != null) {
                                            Integer.parseInt(gameConnType);
                                        }


                                        boolean isPrime = false;
                                        if (prime != null) {
                                            isPrime = prime.equals("1");
                                        }

                                        int gType = Integer.parseInt(dstatus);
                                        int downState = -1;
                                        // For dstatus 2, 4 or 6, progress is the size of
                                        // <package>.jar.dload beside the save path as a percentage
                                        // of gsize. For example, 512000 bytes of a gsize of
                                        // 2048000 gives 25. Without that file, the progress stays
                                        // unset.
                                        if ((gType == 2 || gType == 4 || gType == 6) && devCenterAppDetailUrl != null) {
                                            String savePath = devCenterAppDetailUrl;
                                            savePath = savePath.substring(0, savePath.lastIndexOf("/") + 1) + gameLib + ".jar.dload";
                                            File configFile = new File(savePath);
                                            if (configFile.exists() == true) {
                                                downState = (int) ((float) configFile.length() / Integer.parseInt(sizeStr) * 100);
                                            } else {
                                                Log.d("VersionManager", "parseAppDetails savePath DS_ONGOING not exist gameLib = " + gameLib);
                                            }
                                        }

                                        // The id passed last is gsid, or gid when gsid is absent,
                                        // parsed as a long. A missing gtime or a non-numeric id
                                        // throws and yields null.
                                        appInfo = new AppInfo(appContext, gameLib, gLibName, null, mGameIconUrl, devCenterAppDetailUrl,
                                                String.valueOf(flagValue), typeStr, gid, Long.parseLong(gameIdTypeStr));
                                        appInfo.setPlayTime(Integer.parseInt(gameTimeStr));
                                        appInfo.setAppStatus(Integer.parseInt(dstatus));
                                        if (downState != -1) {
                                            appInfo.setAppProgress(downState);
                                        }
                                        appInfo.setUid(myUid);
                                        appInfo.appType = appType;
                                        appInfo.setArm64(isArm64);
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                        }

                        eventType = parser.next();
                    }

                    tInput.close();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return appInfo;
        } else {
            return null;
        }
    }

    public List<AppEntry> getAllApps(boolean isNoun) {
        return getAllApps(isNoun, 0);
    }

    public List<AppEntry> getAllApps(boolean isNoun, int uid) {
        return getAllApps(isNoun, uid, false);
    }

    public List<AppEntry> getAllApps(boolean isNoun, boolean isArm64) {
        return getAllApps(isNoun, 0, isArm64);
    }

    /**
     * Parses a uid's list into AppEntry objects, in file order. With isNoun false every entry that
     * has a gid is returned; with isNoun true only those passing the filter below. A missing or
     * empty file gives an empty list, never null.
     */
    public List<AppEntry> getAllApps(boolean isNoun, int uid, boolean isArm64) {
        List<AppEntry> appList = new ArrayList<AppEntry>();
        String appListFile = getConfigFileName(uid);
        String configFile = readFileContent(getConfigRoot(isArm64) + "game_res/3rd/config/" + appListFile);
        if (configFile == null || configFile.length() == 0) {
            return appList;
        }
        PackageManager pm = appContext.getPackageManager();
        if (configFile != null) {
            ByteArrayInputStream tInput = null;
            try {
                if (configFile.trim().equals("")) {
                    return appList;
                }
                // A raw & that does not start &quot; is escaped only when the file holds no &amp;
                // at all. For example, gname="A & B" parses as "A & B".
                if (!configFile.contains("&amp;")) {
                    configFile = configFile.replaceAll("&(?!quot;)", "&amp;");
                }
                tInput = new ByteArrayInputStream(configFile.getBytes());
            } catch (Exception e) {
                Log.d("VersionManager", "getAllApps e" + e);
                e.printStackTrace();
                return appList;
            }
            final XmlPullParser parser = Xml.newPullParser();

            try {
                parser.setInput(tInput, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equalsIgnoreCase("glist")) {
                                String gid = parser.getAttributeValue(null, "gid");
                                String gLvl = parser.getAttributeValue(null, "gver");
                                String gUpVer = parser.getAttributeValue(null, "glvl");
                                // A glist without gname throws here, outside the per-entry try.
                                // The outer catch then stops parsing and returns only the entries
                                // read so far.
                                String gLibName = parser.getAttributeValue(null, "gname").replaceAll("&amp;", "&");
                                String gameLib = parser.getAttributeValue(null, "glib");
                                String savePath = parser.getAttributeValue(null, "savepath");
                                String devCenterAppDetailUrl = parser.getAttributeValue(null, "ppath");
                                String typeStr = parser.getAttributeValue(null, "gtype");
                                String prime = parser.getAttributeValue(null, "patch");
                                String sizeStr = parser.getAttributeValue(null, "gsize");
                                String oMd5 = parser.getAttributeValue(null, "omd5");
                                String nMd5 = parser.getAttributeValue(null, "dmd5");
                                String dstatus = parser.getAttributeValue(null, "dstatus");
                                String flag = parser.getAttributeValue(null, "flag");
                                String gameTimeStr = parser.getAttributeValue(null, "gtime");
                                String gameIdTypeStr = parser.getAttributeValue(null, "gsid");
                                String gameFromStr = parser.getAttributeValue(null, "gfup");
                                String gvername = parser.getAttributeValue(null, "gvername");
                                String mGameCategory = parser.getAttributeValue(null, "gcate");

                                String mUpdatingTimeStr = parser.getAttributeValue(null, "tm");
                                String gMaxVersion = parser.getAttributeValue(null, "gcid");
                                String gameConnType = parser.getAttributeValue(null, "gprc");

                                String gADType = parser.getAttributeValue(null, "adt");
                                String gADPlacement = parser.getAttributeValue(null, "adp");
                                String gADGetTime = parser.getAttributeValue(null, "getime");
                                String gPromsg = parser.getAttributeValue(null, "promsg");
                                String gProIc = parser.getAttributeValue(null, "proic");
                                try {
                                    // Entries without a gid are ignored in both modes.
                                    if (gid != null && gid.length() > 0) {

                                        // An entry is kept when dstatus is 5 and gtype is 2 or 4,
                                        // or when gcid is non-zero, savepath is non-empty and gid
                                        // is at least 100000. For example, dstatus 1 with gcid 0
                                        // is dropped, while gcid 12, a savepath and gid 100123 are
                                        // kept.
                                        if (isNoun) {
                                            if (dstatus != null && dstatus.equals(String.valueOf(5))
                                                    && typeStr != null && (typeStr.equals(String.valueOf(2)) || typeStr.equals(String.valueOf(4)))
                                                    || gMaxVersion != null && !String.valueOf(0).equals(gMaxVersion)
                                                    && savePath != null && savePath.length() > 0 && Integer.parseInt(gid) >= 100000) {
                                                AppEntry entry = new AppEntry(gid, gLvl, gUpVer, gLibName, gameLib, 0, 0, 0, 0);
                                                entry.savePath = savePath;

                                                if (dstatus != null && dstatus.length() > 0) {
                                                    entry.downloadStatus = Integer.parseInt(dstatus);
                                                }
                                                entry.iconPath = devCenterAppDetailUrl;
                                                entry.updateTime = mUpdatingTimeStr;
                                                if (typeStr != null && typeStr.length() > 0) {
                                                    entry.gameType = Integer.parseInt(typeStr);
                                                }
                                                if (flag != null && flag.length() > 0) {
                                                    entry.flag = Integer.parseInt(flag);
                                                }
                                                // gcid, gprc and gtime are parsed without a null
                                                // check. An entry lacking one of them throws, and
                                                // the catch below skips just that entry.
                                                entry.cid = Integer.parseInt(gMaxVersion);

                                                entry.price = Integer.parseInt(gameConnType);
                                                entry.playTime = Integer.parseInt(gameTimeStr);
                                                entry.adType = gADType;
                                                entry.adGetTime = gADGetTime;
                                                entry.uid = uid;
                                                entry.isArm64 = isArm64;
                                                appList.add(entry);
                                            }
                                        } else {
                                            AppEntry entry = new AppEntry(gid, gLvl, gUpVer, gLibName, gameLib, 0, 0, 0, 0);
                                            entry.savePath = savePath;
                                            if (dstatus != null && dstatus.length() > 0) {
                                                entry.downloadStatus = Integer.parseInt(dstatus);
                                            }
                                            entry.iconPath = devCenterAppDetailUrl;
                                            entry.updateTime = mUpdatingTimeStr;
                                            if (typeStr != null && typeStr.length() > 0) {
                                                entry.gameType = Integer.parseInt(typeStr);
                                            }
                                            if (flag != null && flag.length() > 0) {
                                                entry.flag = Integer.parseInt(flag);
                                            }
                                            entry.cid = Integer.parseInt(gMaxVersion);

                                            entry.price = Integer.parseInt(gameConnType);
                                            entry.playTime = Integer.parseInt(gameTimeStr);
                                            entry.adType = gADType;
                                            entry.adGetTime = gADGetTime;
                                            entry.uid = uid;
                                            entry.isArm64 = isArm64;

                                            appList.add(entry);
                                        }
                                    }
                                } catch (Exception e) {
                                    // a malformed entry is skipped
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }

                tInput.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("VersionManager", "getAllApps appList.size = " + appList.size());
        return appList;
    }

    /**
     * Uses the stored icon path when it is a local path. An empty path, or one starting with http
     * in any case, is replaced by GameHelper's cache path for the package.
     */
    public String getIconPath(AppEntry entry) {
        String iconPath = entry.iconPath;
        if (iconPath == null || iconPath.length() == 0 || iconPath.toLowerCase().startsWith("http")) {
            iconPath = GameHelper.getIconCachePath(appContext, entry.gameLib);
        }
        return iconPath;
    }

    /**
     * Returns the static uploadNeeded flag whatever context or package is passed. createAppEntry
     * and loadAppEntry use it to choose the jar path source.
     */
    public boolean isEnabled(Context context, String gameLib) {
        return uploadNeeded;
    }


    /**
     * Builds an entry for an installed package under uid 0 and the non-arm64 root.
     */
    public AppEntry getAppInfo(String gameLib, int uid) {
        return createAppEntry(gameLib, uid, false);
    }

    /**
     * Builds an AppEntry with status 8 from the PackageManager record of an installed package, and
     * adds it to the list synchronously through addToAppList unless a gcid-0 entry for the package
     * already exists. Returns null when the package is not installed, since the lookup exception
     * is swallowed.
     */
    public AppEntry createAppEntry(String gameLib, int uid, boolean isArm64) {
        AppEntry entry = null;

        String devCenterAppDetailUrl;
        try {

            // With uploadNeeded set, the save path is the jar path from InnerAppUtil. Otherwise it
            // is the plugin path GameHelper reports.
            if (isEnabled(appContext, gameLib)) {
                devCenterAppDetailUrl = getJarPath(gameLib);
            } else {
                devCenterAppDetailUrl = GameHelper.getInstance().getPluginPath(gameLib);
            }


            PackageManager pm = appContext.getPackageManager();

            PackageInfo pck;
            try {

                pck = pm.getPackageInfo(gameLib, PackageManager.GET_META_DATA);
                if (pck != null) {
                    String gameName = pck.applicationInfo.loadLabel(pm).toString();
                    gameLib = pck.packageName;
                    String gLibVer = pck.versionName;
                    int gameVer = pck.versionCode;

                    // The gid is the string hashCode of label plus package name. It is stable for
                    // the same pair, may be negative, and is what loadAppEntry recomputes to find
                    // the entry again.
                    entry = new AppEntry(String.valueOf((gameName + gameLib).hashCode()), gLibVer, String.valueOf(0), gameName, gameLib,
                            5, 1, 0, 1);

                    entry.version = String.valueOf(gameVer);
                    entry.extraData = null;
                    entry.downloadStatus = 8;
                    entry.iconPath = getIconPath(entry);
                    entry.diffMd5 = "";
                    entry.oldMd5 = "";
                    entry.newMd5 = "";
                    entry.extraValue = 0;
                    entry.extraFlag = false;
                    entry.gameFrom = "0";
                    entry.gameSize = 0;
                    entry.savePath = devCenterAppDetailUrl;
                    entry.cid = 0;
                    entry.sid = 0;
                    entry.patched = false;
                    entry.notifyTitle = "";
                    entry.notifyMsg = "";
                    entry.netType = 1;
                    entry.level = "1";
                    entry.updateTime = null;
                    entry.uid = uid;
                    // Adds only when neither check finds an entry for the package with gcid 0, the
                    // first with gtype 5 and the second with any gtype. An existing entry is left
                    // as it is.
                    boolean exist2 = existsInAppList(gameLib, 5, 0, uid, isArm64);
                    boolean exist3 = existsInAppList(gameLib, -1, 0, uid, isArm64);
                    if (!(exist2 || exist3)) {
                        addToAppList(entry, isArm64);
                    }
                }
            } catch (Exception ii) {

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Loads and registers a package under uid 0 and the non-arm64 root.
     */
    public AppEntry loadAppEntry(String gameLib, int uid) {
        return loadAppEntry(gameLib, uid, false);
    }

    /**
     * Prepares a package through AppLockService, builds a status-1 AppEntry for it, and records
     * it. An existing gtype-5 entry is edited in place; otherwise any old entry is removed and a
     * fresh one is queued with addAppAsync. Returns null when preparation fails or the package is
     * unknown.
     */
    public AppEntry loadAppEntry(String gameLib, int uid, boolean isArm64) {
        AppEntry entry = null;

        String devCenterAppDetailUrl;
        try {

            if (isEnabled(appContext, gameLib)) {
                // With uploadNeeded set, the installed APK is copied first, so the jar path that
                // follows points at a file GameHelper has just produced.
                GameHelper.getInstance().copyInstalledApk(gameLib);
                devCenterAppDetailUrl = getJarPath(gameLib);
            } else {
                devCenterAppDetailUrl = GameHelper.getInstance().getPluginPath(gameLib);
            }
            PackageManager pm = appContext.getPackageManager();
            // If preparation fails, any entry for the package is dropped from the non-arm64 list
            // and null is returned. The list then does not claim a package that could not be
            // prepared.
            if (!AppLockService.getInstance().installAppCacheExt(appContext, uid, gameLib,
                    devCenterAppDetailUrl, false, true, true, isArm64)) {
                if (existsInAppList(gameLib, -1, 0, uid, false)) {
                    removeFromAppListFile2(gameLib, uid, false);
                }
                return entry;
            }

            PackageInfo pck;
            try {

                pck = pm.getPackageInfo(gameLib, PackageManager.GET_META_DATA);
                if (pck == null) {
                    return null;
                }
                String gameName = pck.applicationInfo.loadLabel(pm).toString();
                gameLib = pck.packageName;
                String gLibVer = pck.versionName;
                int gameVer = pck.versionCode;

                entry = new AppEntry(String.valueOf((gameName + gameLib).hashCode()), gLibVer, String.valueOf(0), gameName, gameLib,
                        5, 1, 0, 1);

                entry.version = String.valueOf(gameVer);
                entry.extraData = null;
                entry.downloadStatus = 1;
                entry.iconPath = getIconPath(entry);
                entry.diffMd5 = "";
                entry.oldMd5 = "";
                entry.newMd5 = "";
                entry.extraValue = 0;
                entry.extraFlag = false;
                entry.gameFrom = "0";
                entry.gameSize = 0;
                entry.savePath = devCenterAppDetailUrl;
                entry.cid = 0;
                entry.sid = 0;
                entry.patched = false;
                entry.notifyTitle = "";
                entry.notifyMsg = "";
                entry.netType = 1;
                entry.level = "1";
                entry.updateTime = null;
                entry.uid = uid;
                // A gtype-5 entry is updated in the uid's list and in the upgrade list, and the
                // entry is returned without queuing an add. Both edits write synchronously before
                // returning.
                if (existsInAppList(gameLib, 5, 0, uid, false)) {
                    Map<String, String> ln = new HashMap<String, String>();
                    ln.put("gtype", String.valueOf(5));
                    // editAppListDetail4 finds keys by substring, so "cid=" matches inside gcid=
                    // and it is the gcid value that becomes 0.
                    ln.put("cid", "0");
                    ln.put("savepath", devCenterAppDetailUrl);
                    ln.put("dstatus", String.valueOf(1));
                    String gid = String.valueOf((gameName + gameLib).hashCode());
                    editAppListDetail4(gid, gameLib, ln, getAppListFile(uid, false));
                    editAppListDetail4(gid, gameLib, ln, getUpgradeListFile());
                    return entry;
                } else if (existsInAppList(gameLib, -1, 0, uid, false)) {
                    removeFromAppListFile2(gameLib, uid, false);
                }
                addAppAsync(entry, false);
            } catch (Exception ii) {
                ii.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * uid 0 or negative gives app_list.config, and uid 3 gives app_list3.config. All per-uid list
     * paths here go through this naming.
     */
    public String getConfigFileName(int uid) {
        String name = uid > 0 ? "app_list" + uid : "app_list";
        return name + ".config";
    }

    public String getDefaultAppListFile() {
        return getAppListFile(0, false);
    }

    public String getAppListFile(int uid) {
        return getAppListFile(uid, false);
    }

    /**
     * Full path of a uid's list, for example <root>game_res/3rd/config/app_list2.config. The arm64
     * root may be null when storage is not mounted.
     */
    public String getAppListFile(int uid, boolean isArm64) {
        String appListFile = getConfigFileName(uid);
        appListFile = getConfigRoot(isArm64) + "game_res/3rd/config/" + appListFile;
        return appListFile;
    }

    /**
     * The upgrade list always lives under the non-arm64 root, whatever list the entry came from.
     */
    public String getUpgradeListFile() {
        return getDefaultConfigRoot() + "game_res/3rd/config/upgrade_list.config";
    }

    public String getJarPath(String gameLib) {
        return InnerAppUtil.getJarPath(gameLib);
    }

    /**
     * Resolves the uid's list path and edits it synchronously through editAppListDetail4.
     */
    public void editAppListDetail2(String gameId, String gameLib, Map<String, String> nLabel, int uid, boolean isArm64) {
        String configPath = getAppListFile(uid, isArm64);
        editAppListDetail4(gameId, gameLib, nLabel, configPath);
    }


    /**
     * Posts the JSON from StartAppConfigs to the libCatchUrl endpoint, built by RequestParamUtil.
     * Empty or null JSON sends nothing. The request runs through HttpClient, and the callback is
     * reached only from its success path.
     */
    public static void queryUploadTarget(Context context, final HttpClient.Callback callback) {
        final String uploadNeedInfo = StartAppConfigs.buildUserInfoJson(context);
        Log.d("VersionManager", "queryUploadTargetFile uploadNeedInfo: " + uploadNeedInfo);
        if (TextUtils.isEmpty(uploadNeedInfo)) {
            return;
        }

        String targetUrl = RequestParamUtil.buildUrl(ApiConfig.libCatchUrl);
        HttpClient.post(targetUrl, uploadNeedInfo, new HttpClient.Callback() {
            @Override
            public void onSuccess(String maybeResult) {
                LogUtil.log("VersionManager", "queryUploadTargetFile: " + maybeResult + " uploadNeedInfo: " + uploadNeedInfo);
                // The callback receives the response body as received. It runs only when a
                // callback was given and the body is non-empty.
                if (null != callback && !TextUtils.isEmpty(maybeResult)) {
                    String json = StringCodec.decode(maybeResult, "YOUR_DECODE_KEY", "utf-8");
                    LogUtil.log("VersionManager", "queryUploadTargetFile: " + json);
                    callback.onSuccess(maybeResult);
                }
            }

            // Failures are only logged, and the caller's callback is not told.
            @Override
            public void onFailed(String error) {
                LogUtil.log("VersionManager", "onFailed: ");
            }
        });
    }

    /**
     * Rewrites the quoted values of the given attributes in one entry of a list file and writes
     * the file at once. It returns the new text, or null when an argument is null, the file is
     * missing, or the package has no entry. Keys are found by substring from the entry's start, so
     * they must be unique there.
     */
    public StringBuilder editAppListDetail4(String gameId, String gameLib, Map<String, String> nLabel, String filePath) {
        synchronized (VersionManager.this) {
            if (gameId == null || gameLib == null || nLabel == null || filePath == null) {
                Log.d("VersionManager", "editAppListFileDetail() null args return");
                return null;
            }
            // Only an existing file is edited. A list is never created here.
            if (!new File(filePath).exists()) {
                Log.d("VersionManager", "editAppListFileDetail() xmlFile not exist return");
                return null;
            }

            String strApp = readFileContent(filePath);
            // The entry is found by <glist gid="..."> first. When that fails, the first glib match
            // is used, and the loop below walks back to the start of the element holding it, as
            // removeFromAppListFile2 does.
            int idx = strApp.indexOf("<glist gid=\"" + gameId + "\"");
            if (idx < 0) {
                int idx2 = strApp.indexOf("glib=\"" + gameLib + "\"");
                if (idx2 < 0) {
                    Log.d("VersionManager", "editAppListFileDetail() no such app in the list return");
                    return null;
                }
                idx2 = strApp.indexOf("/>", idx2);
                // find the start of the entry that ends at idx2
                for (idx = 0; idx >= 0 && idx < strApp.length() && strApp.indexOf("/>", idx) != idx2;
                        idx++, idx = strApp.indexOf("<glist", idx)) {
                }
            }
            Set<String> name = nLabel.keySet();
            StringBuilder fstrSb = new StringBuilder(strApp);
            for (String nl : name) {
                // The first occurrence of key= after the entry's start is used, which can lie in a
                // later entry when this one lacks the key. For example, key gtype in <glist
                // gid="1" ... gtype="4" .../> with value "2" yields gtype="2".
                int idx2 = fstrSb.indexOf(nl + "=", idx);
                if (idx2 < 0) {
                    Log.d("VersionManager", "editAppListFileDetail() key" + nl + "not exist return");
                }
                idx2 = fstrSb.indexOf("\"", idx2) + 1;
                fstrSb.delete(idx2, fstrSb.indexOf("\"", idx2));
                fstrSb.insert(idx2, nLabel.get(nl));
                // Setting dstatus to 1 also marks the package installed in installedPackages.
                if (nl != null && nl.equals("dstatus")) {
                    String value = nLabel.get(nl);
                    if (value != null && value.equals(String.valueOf(1))) {
                        installedPackages.put(gameLib, true);
                    }
                }
            }
            // The file is written before this method returns. The returned builder already holds
            // the new text.
            writeFileNow(filePath, fstrSb.toString());
            return fstrSb;
        }
    }

    /**
     * Same lookup and value replacement as editAppListDetail4, applied to text already in memory.
     * It neither reads nor writes a file and leaves installedPackages untouched. A new builder is
     * returned, and the one passed in is not modified.
     */
    public StringBuilder editAppListDetail3(String gameId, String gameLib, Map<String, String> nLabel, StringBuilder fstrSb) {
        synchronized (VersionManager.this) {
            if (gameId == null || gameLib == null || nLabel == null || fstrSb == null) {
                Log.d("VersionManager", "editAppListDetail() null args return");
                return null;
            }

            String strApp = fstrSb.toString();
            int idx = strApp.indexOf("<glist gid=\"" + gameId + "\"");
            if (idx < 0) {
                int idx2 = strApp.indexOf("glib=\"" + gameLib + "\"");
                if (idx2 < 0) {
                    Log.d("VersionManager", "editAppListDetail() no such app in the list return");
                    return null;
                }
                idx2 = strApp.indexOf("/>", idx2);
                // find the start of the entry that ends at idx2
                for (idx = 0; idx >= 0 && idx < strApp.length() && strApp.indexOf("/>", idx) != idx2;
                        idx++, idx = strApp.indexOf("<glist", idx)) {
                }
            }
            Set<String> name = nLabel.keySet();
            StringBuilder fcfStrSb = new StringBuilder(strApp);
            for (String nl : name) {
                int idx2 = fcfStrSb.indexOf(nl + "=", idx);
                if (idx2 < 0) {
                    Log.d("VersionManager", "editAppListDetail() key" + nl + "not exist return");
                }
                idx2 = fcfStrSb.indexOf("\"", idx2) + 1;
                fcfStrSb.delete(idx2, fcfStrSb.indexOf("\"", idx2));
                fcfStrSb.insert(idx2, nLabel.get(nl));
            }
            return fcfStrSb;
        }
    }

    /**
     * Fetches a URL and returns the response body with lines joined and no separators. It returns
     * null for a null or non-http(s) URL, for a status other than 200, or on any exception.
     * Timeouts are in milliseconds, as HttpURLConnection expects.
     */
    public static String httpRequest(String url, boolean doSave, int readTimeout, int connectTimeout) {
        if (url == null) {
            return null;
        }

        String tmpUrl = url;
        tmpUrl = tmpUrl.toLowerCase();
        // The scheme test is case-insensitive because it runs on the lowercased copy. The https
        // check is already covered by the http prefix.
        if (!(tmpUrl.startsWith("http") || tmpUrl.startsWith("https"))) {
            return null;
        }

        boolean bHttps = tmpUrl.startsWith("https");

        StringBuilder sb = new StringBuilder();
        URL getURL = null;

        HttpsURLConnection getConn = null;
        HttpURLConnection getNormalConn = null;
        BufferedReader reader = null;
        try {
            getURL = new URL(url);
            Log.d("VersionManager", "httpsRequest getURL = " + url);
            if (bHttps) {
                getConn = (HttpsURLConnection) getURL.openConnection();
                // doSave only changes the method for https, where it sends POST with no body.
                // Plain http always uses GET.
                getConn.setRequestMethod(doSave ? "POST" : "GET");
            } else {
                getNormalConn = (HttpURLConnection) getURL.openConnection();
                getNormalConn.setRequestMethod("GET");
            }
            if (bHttps) {
                getConn.setReadTimeout(readTimeout);
                getConn.setConnectTimeout(connectTimeout);
                getConn.connect();

                // Any status other than 200 OK, including other 2xx codes and redirects that were
                // not followed, yields null.
                if (getConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                // The body is decoded with the platform default charset, not a charset from the
                // response headers.
                reader = new BufferedReader(new InputStreamReader(getConn.getInputStream()));
            } else {
                getNormalConn.setReadTimeout(readTimeout);
                getNormalConn.setConnectTimeout(connectTimeout);
                getNormalConn.connect();

                if (getNormalConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(getNormalConn.getInputStream()));
            }


            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both connections and the reader are released on every path, including the early null
            // returns from inside the try.
            if (getConn != null) {
                getConn.disconnect();
            }
            if (getNormalConn != null) {
                getNormalConn.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
