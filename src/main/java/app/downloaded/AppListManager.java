/*
 * Loads the per-group list of installed entries from an XML config file and turns each glist
 * element into an AppInfo. It also reorders that list and records package order in preferences.
 * The file path is built from the config directory reported by app.applist.AppListManager, so that
 * helper is initialised before each read. While parsing, entries with a missing name or an
 * unexpected icon path get a filled-in value, which is written back through editAppListDetail.
 * moveApp reads the list, reorders it, mirrors group 0's order into preferences and hands the
 * result to rewriteAppList.
 */
package app.downloaded;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.ObbUtil;
import com.galtenor.kxqp.util.IconLoader;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.InitHelper;
import com.galtenor.kxqp.util.PackageUtil;
import com.galtenor.kxqp.util.ApkPathUtil;
import com.tellatia.l6v.dragsort.Bit32InstallHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.applist.ShortcutHelper;

import app.manager.AppInfo;

import app.prefs.SpManager;

public class AppListManager {

    private static AppListManager instance;
    private final Context context;

    private AppListManager(Context context) {
        // The singleton keeps the application context rather than the caller's context, so it does
        // not hold on to a short-lived component.
        this.context = context.getApplicationContext();
        ShortcutHelper.getInstance().attach(context);
    }

    /**
     * Only the first caller's context is used; later calls get the same instance and their context
     * argument is ignored.
     */
    public static synchronized AppListManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppListManager(context);
        }
        return instance;
    }

    /**
     * A null or empty list saves nothing. The group id comes from the first entry's uid, which
     * parseAppListFile sets to the group the list was read from.
     */
    public static void saveAppList(Context context, List<AppInfo> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        AppInfo info = list.get(0);
        saveAppListForGroup(context, list, info.getUid());
    }

    /**
     * Writes only when a context is given and Bit32InstallHelper.isB64Installed reports true;
     * negative group ids are skipped. Package names are joined with a trailing separator, e.g.
     * [a.b, c.d] in group 0 stores "a.b;c.d;" under key app_position_string_64_0 in the
     * app_position preferences.
     */
    public static void saveAppListForGroup(Context context, List<AppInfo> list, int groupId) {
        if (context != null && Bit32InstallHelper.isB64Installed(context)) {
            if (groupId < 0) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (AppInfo info : list) {
                sb.append(info.getPackageName()).append(";");
            }
            String appListKey = "app_position_string_64_" + groupId;
            SpManager.putSpString(context, "app_position", appListKey, sb.toString());
        }
    }

    /**
     * Lấy danh sách app đã tải, đọc từ file .config của group chính (uid=0)
     */
    @NonNull
    public ArrayList<AppInfo> getDownloadedApps() {
        // Filter -1 keeps entries whose gtype is 5 or 6 and whose savepath is not a game-res or
        // inner path; entries without a gtype attribute are always kept.
        return loadAppList(-1, 0);
    }

    /**
     * Lấy danh sách app theo loại, đọc từ group chính (uid=0)
     */
    @NonNull
    public ArrayList<AppInfo> getAppsOfType(int gameType) {
        return loadAppList(gameType, 0);
    }

    /**
     * Đọc danh sách app từ file .config cho một group cụ thể
     *
     * @param archiveType bộ lọc theo gtype (-1, 1 hoặc giá trị khác để không lọc)
     * @param groupId     group id (0 = app chính, >0 = app nhân bản)
     */
    @NonNull
    public ArrayList<AppInfo> loadAppList(int archiveType, int groupId) {
        app.applist.AppListManager loadManager = app.applist.AppListManager.getInstance();
        // init must run before getConfigDir so the directory is resolved.
        loadManager.init(context);

        String fileName = "app_list";
        // Group 3 reads app_list3.config; group 0 or a negative id reads app_list.config.
        if (groupId > 0) {
            fileName += groupId;
        }
        fileName += ".config";
        String filePath = loadManager.getConfigDir() + "game_res/3rd/config/" + fileName;

        new StringBuilder().append("getMDownloadedAppList: ").append(filePath);

        return parseAppListFile(filePath, archiveType, groupId);
    }

    public ArrayList<AppInfo> getMDownloadedAppList(int archiveType, int groupId) {
        return loadAppList(archiveType, groupId);
    }

    public ArrayList<AppInfo> getMDownloadedAppList(int gameType) {
        return getAppsOfType(gameType);
    }

    /**
     * Đổi chỗ app trong file .config.
     */
    public boolean moveApp(int fromPosition, int toPosition, int groupId) {
        ArrayList<AppInfo> downloadedApps;
        ArrayList<AppInfo> preInstalledApps = null;

        // For group 0, gtype-1 entries are read separately, so they are never part of the
        // reorderable list and are appended after it.
        if (groupId == 0) {
            // uid=0: đọc riêng app đã tải và app gtype 1
            downloadedApps = getDownloadedApps();
            preInstalledApps = getAppsOfType(1);
        } else {
            // uid>0: đọc trực tiếp file config của group đó
            downloadedApps = loadAppList(-1, groupId);
        }

        if (downloadedApps.isEmpty()) return false;

        // fromPosition must be a valid index, or this throws IndexOutOfBoundsException; an empty
        // list returns false first.
        AppInfo movingApp = downloadedApps.get(fromPosition);

        // Inserting before removing keeps both indices meaningful. With [A,B,C,D], moving 1 to 2
        // inserts at 3 giving [A,B,C,B,D], then removes index 1, giving [A,C,B,D]. Moving 2 to 0
        // inserts at 0 giving [C,A,B,C,D], then removes index 3, giving [C,A,B,D].
        if (fromPosition < toPosition) {
            downloadedApps.add(toPosition + 1, movingApp);
            downloadedApps.remove(fromPosition);
        } else {
            downloadedApps.add(toPosition, movingApp);
            downloadedApps.remove(fromPosition + 1);
        }

        // uid=0: sync vào preferences[app_position]
        if (groupId == 0) {
            // Saved before the gtype-1 entries are appended, so preferences hold only the
            // reorderable packages.
            saveAppList(context, downloadedApps);
        }

        if (preInstalledApps != null && !preInstalledApps.isEmpty()) {
            downloadedApps.addAll(preInstalledApps);
        }

        app.applist.AppListManager.getInstance().rewriteAppList(downloadedApps, groupId);
        return true;
    }


    @NonNull
    ArrayList<AppInfo> parseAppListFile(String filePath, int gameType, int groupId) {
        ArrayList<AppInfo> resultList = new ArrayList<>();
        File file = new File(filePath);

        ShortcutHelper helper = ShortcutHelper.getInstance();
        app.applist.AppListManager loadManager = app.applist.AppListManager.getInstance();
        helper.attach(context);
        loadManager.init(context);

        if (file.exists()) {
            StringBuilder sb = new StringBuilder();
            try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                BufferedReader br = new BufferedReader(isr);
                String line;
                // Lines are concatenated without separators, so the XML is parsed from a single
                // string held in memory.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                isr.close();
            } catch (Exception e) {
                new StringBuilder().append("e=").append(e);
                return resultList;
            }

            ByteArrayInputStream is;
            try {
                if (TextUtils.isEmpty(sb.toString().trim())) {
                    return resultList;
                } else {
                    StringBuilder localAppConfig = sb;
                    // Bare & that do not start &quot; or &amp; are escaped, so a file that mixes
                    // both forms still parses.
                    localAppConfig = new StringBuilder(localAppConfig.toString().replaceAll("&(?!quot;|amp;)", "&amp;"));
                    is = new ByteArrayInputStream(localAppConfig.toString().getBytes());
                }
            } catch (Exception e) {
                new StringBuilder().append("parseLocalAppListConfig e").append(e);
                e.printStackTrace();
                return resultList;
            }

            XmlPullParser xmlParser = Xml.newPullParser();
            try {
                xmlParser.setInput(is, "UTF-8");
                // Only glist start tags produce entries; every other event is passed over.
                for (int event = xmlParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlParser.next()) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (xmlParser.getName().equalsIgnoreCase("glist")) {
                                // Lấy giá trị
                                String gameId = xmlParser.getAttributeValue(null, "gid");
                                String gname = xmlParser.getAttributeValue(null, "gname");
                                String pkgName = xmlParser.getAttributeValue(null, "glib");
                                String srcPath = xmlParser.getAttributeValue(null, "savepath");
                                String gtype = xmlParser.getAttributeValue(null, "gtype");
                                if (gname != null) {
                                    // The parser has already decoded one level of entities, so
                                    // this collapses any &amp; still left in the name.
                                    gname = gname.replaceAll("&amp;", "&");
                                }

                                // Bổ sung gname khi không có gname
                                if ("null".equals(gname)) {
                                    gname = PackageUtil.getAppLabel(context, pkgName);
                                    Map<String, String> values = new HashMap<>();
                                    values.put("gname", gname);
                                    loadManager.editAppListDetail(gameId, pkgName, values, groupId);
                                }

                                // Bổ sung savepath
                                int lastIndex = filePath.lastIndexOf("/");
                                String configDir = filePath.substring(0, lastIndex);
                                if (TextUtils.isEmpty(srcPath)) {
                                    srcPath = configDir.substring(0, configDir.lastIndexOf("/")) + "/jar/" + pkgName + ".jar";
                                }

                                // Lọc theo gtype
                                if (null != gtype) {
                                    // A non-numeric gtype throws here. The generic catch below
                                    // ends parsing and returns the entries gathered so far.
                                    int realType = Integer.parseInt(gtype);
                                    if (gameType == -1) {
                                        // && binds before ||, so an entry is skipped when its type
                                        // is neither 5 nor 6, or when its savepath is a game-res
                                        // or inner path.
                                        if (realType != 5 && realType != 6 || ApkPathUtil.isGameResOrInnerPath(srcPath)) {
                                            continue;
                                        }
                                    } else if (gameType == 1) {
                                        if (realType != 1) {
                                            continue;
                                        }
                                    }
                                }

                                // Lấy giá trị hình cũ
                                String iconPath = xmlParser.getAttributeValue(null, "ppath");
                                String defIconPath = InitHelper.getIconCachePath(context, pkgName);
                                boolean isAdapterPath = defIconPath.equals(iconPath);
                                // An icon path equal to the cache path, one accepted by
                                // IconLoader.isCustomPackage, or one equal to the OBB icon path is
                                // kept as is. Any other path is replaced with the OBB icon path
                                // when hasObbIcon is true for srcPath, or with the cache path
                                // otherwise, and the replacement is persisted.
                                if (!isAdapterPath && !IconLoader.isCustomPackage(iconPath)) {
                                    String obbDef = ObbUtil.INSTANCE.getObbIconPath(context, pkgName);
                                    if (!obbDef.equals(iconPath)) {
                                        if (ObbUtil.INSTANCE.hasObbIcon(context, srcPath)) {
                                            defIconPath = obbDef;
                                        }

                                        Map<String, String> values = new HashMap<>();
                                        values.put("ppath", defIconPath);
                                        loadManager.editAppListDetail(gameId, pkgName, values, groupId);
                                        iconPath = defIconPath;
                                    }
                                }

                                // Chế AppInfo
                                AppInfo appInfo = new AppInfo(pkgName, gname, null, iconPath, srcPath, gtype, gameId);
                                // The uid records the source group, which saveAppList later uses
                                // as its group id.
                                appInfo.setUid(groupId);
                                resultList.add(appInfo);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                }
                is.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultList;
    }

    // ==================== Convenience Query Methods ====================

    /**
     * Get app info by package name
     * @param packageName The package name to search for
     * @return AppInfo from app list if found, otherwise null
     */
    public AppInfo findApp(int groupId, String packageName) {
        // Uses filter -2 so every entry is searched regardless of gtype.
        return findAppInGroup(groupId, packageName, false);
    }

    /**
     * Returns the first entry with a matching package name in file order. An empty package name or
     * group -1 returns null without reading anything.
     */
    public AppInfo findAppInGroup(int groupId, String packageName, boolean isNoDb) {
        if (!TextUtils.isEmpty(packageName) && groupId != -1) {
            ArrayList<AppInfo> apps = loadAppList(-2, groupId);
            for (AppInfo app : apps) {
                if (packageName.equals(app.getPackageName())) {
                    return app;
                }
            }
        }
        return null;
    }
}
