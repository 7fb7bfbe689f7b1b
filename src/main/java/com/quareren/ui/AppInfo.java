/*
 * Holds the data for one app or game entry: package name, display name, icon, paths, a numeric
 * flag string, download status and progress, sort order, plus a set of public fields callers write
 * directly. Entries are built by one of three constructors and then adjusted through setters.
 * isShortcut reads one bit from the digits of the flag, and asKey joins package name and uid into
 * a key that tells apart copies of the same package. The static strings are preference key names.
 */
package com.quareren.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AppInfo {

	private static final String TAG = "GaltenorAppInfo";
	public static final String APP_COUNT = "pref_key_app_count";
	public static final String APP_SHORTCUT_INSTALLED = "pref_key_shortcut_installed";
	public static final String APP_SHORTCUT_COUNT = "pref_key_app_shortcut_count";
	public static final String APP_SHORTCUT_CHANGED = "pref_key_shortcut_changed";
	public static final String APP_SHORTCUT_GAME_LIST_PRIORITY = "pref_key_shortcut_game_list_priority";
	public static final String APP_SHORTCUT_GAME_NEVER_REMIND = "pref_key_shortcut_games_never_remind";

	private String gameId;
	/**
	 * 应用的包名
	 */
	private String appPackageName;
	/**
	 * 应用名
	 */
	private String appName;
	/**
	 * 应用的图标
	 */
	private Drawable appIcon;
	/**
	 * 应用图标的本地路径
	 */
	private String iconPath;
	/**
	 * 应用路径
	 */
	private String path;
	/**
	 * 快捷方式组合标识符
	 */
	private String flag;
	/**
	 * 游戏类型
	 */
	private String gameType;
	/**
	 * 是否是新应用的标志
	 */
	private boolean isNew;

	/**
	 * 应用大小
	 */
	private int size;

	/**
	 * 应用下载状态
	 */
	private int appStatus;
	/**
	 * 应用下载进度
	 */
	private int appProress;
	private int playTime;
	/**
	 * 游戏排序
	 */
	private long sortId;
	private boolean forceUpdate;
	public int appType;
	public int count;
	public int cid;
	public boolean rename;
	public int advIconIndex;
	public String adt;
	public String adp;
	public String getime;
	public String promsg;
	public String proic;
	private boolean isPreToList;
	private int uid;
	private boolean isAnima;
	public boolean isAnima() {
		return isAnima;
	}
	public void setIsAnima(boolean isAnima) {
		this.isAnima = isAnima;
	}
	/**
	 * 区分二进制文件
	 *
	 */
	private boolean arm64;

	/**
	 * Creates an empty entry: the context is ignored and every field keeps its default (null, 0 or
	 * false).
	 */
	public AppInfo(Context context) {
	}

	/**
	 * The context is not stored. A null bitmap leaves appIcon null. Status, progress, play time
	 * and all public fields start at their defaults.
	 */
	public AppInfo(Context context, String pkg, String name, Bitmap icon,
				   String iconPath, String path, String flag, String gameType,
				   String gameId, long sortId) {
		appPackageName = pkg;
		appName = name;
		if (icon != null) {
			appIcon = new BitmapDrawable(icon);
		}
		this.iconPath = iconPath;
		this.path = path;
		this.flag = flag;
		this.gameType = gameType;
		this.gameId = gameId;
		this.sortId = sortId;
	}

	/**
	 * Same as the shorter constructor, plus the five promotion-related strings, which are stored
	 * exactly as passed.
	 */
	public AppInfo(Context context, String pkg, String name, Bitmap icon,
				   String iconPath, String path, String flag, String gameType,
				   String gameId, long sortId, String adt, String adp, String getime, String promsg, String proic) {
		appPackageName = pkg;
		appName = name;
		if (icon != null) {
			appIcon = new BitmapDrawable(icon);
		}
		this.iconPath = iconPath;
		this.path = path;
		this.flag = flag;
		this.gameType = gameType;
		this.gameId = gameId;
		this.sortId = sortId;
		this.adp = adp;
		this.adt = adt;
		this.getime = getime;
		this.promsg = promsg;
		this.proic = proic;
	}

	/**
	 * Copies field by field, sharing the same Drawable instance. isNew, size, forceUpdate, count,
	 * rename, advIconIndex, isAnima and arm64 are not copied, so in the new entry they read as
	 * false or 0.
	 */
	public AppInfo(AppInfo info) {
		appPackageName = info.getAppPackageName();
		appName = info.getAppName();
		appIcon = info.getAppIcon();
		iconPath = info.getAppIconPath();
		path = info.getPath();
		flag = info.getFlag();
		gameType = info.getGameType();
		gameId = info.getGameId();
		playTime = info.getPlayTime();
		sortId = info.getSortId();
		playTime = info.getPlayTime();
		appStatus = info.getDownloadStatus();
		appProress = info.getDownloadProgress();
		appType = info.appType;
		cid = info.cid;
		adp = info.adp;
		adt = info.adt;
		getime = info.getime;
		promsg = info.promsg;
		proic = info.proic;
		isPreToList = info.isPreToList;
		uid = info.uid;
	}

	public String getGetime() {
		return getime;
	}

	public void setGetime(String getime) {
		this.getime = getime;
	}

	public String getProic() {
		return proic;
	}

	public void setProic(String proic) {
		this.proic = proic;
	}

	public String getPromsg() {
		return promsg;
	}

	public void setPromsg(String promsg) {
		this.promsg = promsg;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getAdt() {
		return adt;
	}

	public void setAdt(String adt) {
		this.adt = adt;
	}

	public String getAdp() {
		return adp;
	}

	public void setAdp(String adp) {
		this.adp = adp;
	}

	public String getGameId() {
		return gameId;
	}

	public String getGameType() {
		return gameType;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public String getAppName() {
		return appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public String getAppIconPath() {
		return iconPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * A null flag counts as a shortcut, and an empty flag does not. Otherwise every non-digit
	 * character is stripped and the rest is parsed as a decimal int whose 0x0100 (256) bit is
	 * tested. For example, "a300" becomes 300, and 300 & 256 = 256, so the result is true, while
	 * "255" gives false. A non-empty flag with no digits, or with more digits than an int can
	 * hold, makes parseInt throw NumberFormatException.
	 */
	public boolean isShortcut() {
		return flag == null
				|| (((flag != null && flag.length() > 0) && ((Integer
				.parseInt(flag.replaceAll("[^0-9]", "")) & 0x0100) != 0)));
	}

	public void setAppName(String name) {
		appName = name;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getIconPath() {
		return this.iconPath;
	}

	/**
	 * A null bitmap keeps the current icon, whereas setIcon(Drawable) with null clears it.
	 */
	public void setIcon(Bitmap icon) {
		if (icon != null) {
			appIcon = new BitmapDrawable(icon);
		}
	}

	public void setIcon(Drawable drawable) {
		appIcon = drawable;

	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isNewApp() {
		return isNew;
	}

	public void setAppStatus(int status) {
		appStatus = status;
	}

	/**
	 * Returns the value written by setAppStatus.
	 */
	public int getDownloadStatus() {
		return appStatus;
	}

	public void setAppProgress(int progress) {
		appProress = progress;

	}

	/**
	 * Returns the value written by setAppProgress.
	 */
	public int getDownloadProgress() {
		return appProress;
	}

	public void setPlayTime(int time) {
		playTime = time;
	}

	public int getPlayTime() {
		return playTime;
	}

	public String getFlag() {
		return flag;
	}

	public long getSortId() {
		return sortId;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;

	}

	public boolean getForceUpdate() {
		return this.forceUpdate;
	}

	public void setAppSize(int appSize) {
		size = appSize;
	}

	public int getAppSize() {
		return size;
	}

	public boolean isPreToList() {
		return isPreToList;
	}

	public void setPreToList(boolean preToList) {
		isPreToList = preToList;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getUid() {
		return uid;
	}

	@Override
	public String toString() {
		// Prints every field, including ones the copy constructor does not carry; the icon appears
		// through the Drawable's own toString.
		return "GaltenorAppInfo{" +
				"gameId='" + gameId + '\'' +
				", appPackageName='" + appPackageName + '\'' +
				", appName='" + appName + '\'' +
				", appIcon=" + appIcon +
				", iconPath='" + iconPath + '\'' +
				", path='" + path + '\'' +
				", flag='" + flag + '\'' +
				", gameType='" + gameType + '\'' +
				", isNew=" + isNew +
				", size=" + size +
				", appStatus=" + appStatus +
				", appProress=" + appProress +
				", playTime=" + playTime +
				", sortId=" + sortId +
				", forceUpdate=" + forceUpdate +
				", appType=" + appType +
				", cid=" + cid +
				", adt='" + adt + '\'' +
				", adp='" + adp + '\'' +
				", rename=" + rename +
				", getime='" + getime + '\'' +
				", promsg='" + promsg + '\'' +
				", proic='" + proic + '\'' +
				", advIconIndex=" + advIconIndex +
				", isPreToList=" + isPreToList +
				", uid=" + uid +
				", count=" + count +
				", isAnima=" + isAnima +
				", arm64=" + arm64 +
				'}';
	}

	public boolean isArm64() {
		return arm64;
	}

	public void setArm64(boolean arm64) {
		this.arm64 = arm64;
	}

	/**
	 * For example, package "com.example.game" with uid 0 gives "com.example.game_0". A null
	 * package name yields "null_0".
	 */
	public String asKey() {
		return appPackageName+"_"+uid;
	}
}
