/*
 * Mutable holder for one app entry's name, icon, paths, game fields, uid and flags, identified by
 * package name plus uid through getUniqueKey. The copy constructor copies all thirteen fields,
 * assigning the icon Drawable by reference, so both instances share the same icon object.
 */
package app.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class AppInfo {
    public int cid;
    public boolean rename = false;
    private Drawable appIcon;
    /**
     * Has no setter; it stays false unless copied from another instance in the copy constructor.
     */
    private boolean arm64;
    private String appName;
    private String packageName;
    private String iconPath;
    private String path;
    private int uid;
    private String gameId;
    private boolean preToList;
    private String gameType;
    public float scale = 1f;

    public AppInfo() {
    }

    /**
     * Package name and uid joined by an underscore, e.g. package "a.b" with uid 10 gives "a.b_10",
     * so entries of one package differ by uid; a null package name gives "null_10".
     */
    public String getUniqueKey() {
        return packageName + "_" + uid;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the same field as getPackageName.
     */
    public String getAppPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @NonNull
    @Override
    public String toString() {
        return "GaltenorAppInfo{cid=" + cid + ", rename=" + rename + ", gameId=\'" + gameId + "\', appPackageName=\'" + packageName +
                "\', appName=\'" + appName + "\', appIcon=" + appIcon + ", iconPath=\'" + iconPath + "\', path=\'" + path + "\', gameType=\'" + gameType +
                "', isPreToList=" + preToList + ", uid=" + uid + ", isArm64=" +arm64+"}";
    }

    public void setPreToList(boolean preToList) {
        this.preToList = preToList;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameType() {
        return gameType;
    }

    public boolean isPreToList() {
        return preToList;
    }

    public int getUid() {
        return uid;
    }

    /**
     * uid, cid, preToList and arm64 keep their defaults here; a null bitmap leaves appIcon null
     * instead of wrapping it.
     */
    public AppInfo(String appPackageName, String appName, Bitmap appIcon, String iconPath, String path, String gameType, String gameId) {
        this.packageName = appPackageName;
        this.appName = appName;
        if (appIcon != null) {
            this.appIcon = new BitmapDrawable(appIcon) ;
        }
        this.iconPath = iconPath;
        this.path = path;
        this.gameType = gameType;
        this.gameId = gameId;
    }

    public AppInfo(AppInfo appInfo) {
        this.packageName = appInfo.getPackageName();
        this.appName = appInfo.getAppName();
        this.appIcon = appInfo.getAppIcon();
        this.iconPath = appInfo.getIconPath();
        this.path = appInfo.getPath();
        this.gameType = appInfo.getGameType();
        this.gameId = appInfo.getGameId();
        this.cid = appInfo.cid;
        this.preToList = appInfo.preToList;
        this.uid = appInfo.uid;
        this.arm64 = appInfo.arm64;
        this.scale = appInfo.scale;
        this.rename = appInfo.rename;
    }

    /**
     * Returns the same field as getIconPath.
     */
    public String getIconPathValue() {
        return iconPath;
    }

    public String getPath() {
        return path;
    }

    public boolean isArm64() {
        return arm64;
    }
}
