/*
 * Loads the per-user-space game list from XML config files and turns each glist element into an
 * AppLaunchInfo. There is one file for the 32-bit engine and, when the 64-bit engine is present,
 * one for it. The getMDownloadedAppList overloads build the config path for a user space and
 * bitness. parseLocalAppListConfig reads, filters and repairs entries, writing fixed names, icon
 * paths and statuses back through AppListFileManager. Merged lists follow a semicolon-joined
 * package order kept in shared preferences per uid, which sortList, onChangeAppList and removeInSp
 * read and rewrite.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.CommonDataUtil;
import com.galtenor.kxqp.util.InnerAppUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ObbUtil;
import com.platform.engine.core.AppLaunchInfo;
import com.platform.engine.core.AppInfoConverter;
import com.platform.engine.core.VersionUtil;
import com.platform.engine.core.SharedPrefsUtil;
import com.platform.engine.GameDetail;
import com.platform.engine.AppListFileManager;
import com.platform.engine.IconCacheHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitialData {
	private static final String TAG = "InitialData";

	private final Context mContext;
	private static InitialData initialData;

	private InitialData(Context context){
		mContext = context;
		IconCacheHelper.getIntance().setContext(mContext);
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; the Context given on the
	 * first call is kept and any later argument is ignored.
	 */
	public static synchronized InitialData getInstance(Context context) {
		if(initialData == null)
			initialData = new InitialData(context);

		return initialData;
	}

	/**
	 * Moves the entry at oldPos to newPos, saves the new package order and rewrites the user
	 * space's config files from the result. Both positions must be valid indexes of that list; an
	 * empty list returns false without writing.
	 */
	public boolean onChangeAppList(int oldPos, int newPos, int puid) {
		ArrayList<AppLaunchInfo> list = null;
		ArrayList<AppLaunchInfo> list64 = null;
		// For the main space (puid 0) the list is the filtered merged list, and the type-1 games
		// are fetched separately so they are written back too. Other spaces read only their own
		// list with the default filter.
		if (puid == 0) {
			list = getMDownloadedAppList();
			list64 = getMDownloadedAppList(1);
		} else {
			list = getMDownloadedAppList(-1, puid);
		}
		if (list != null && list.size() > 0) {
			AppLaunchInfo old = list.get(oldPos);
			// Inserting before removing keeps the moved entry. With [A,B,C,D], moving 1 to 3 adds
			// B at 4, giving [A,B,C,D,B], then removes index 1, giving [A,C,D,B]. Moving 3 to 1
			// adds D at 1, giving [A,D,B,C,D], then removes the shifted copy at 4, giving
			// [A,D,B,C].
			if (oldPos < newPos) {  // directional move
				list.add(newPos + 1, old);
				list.remove(oldPos);
			} else {
				list.add(newPos, old);
				list.remove(oldPos + 1);
			}
			// The order is saved only for the main space, under the uid of the list's first entry.
			if (puid == 0) {
				refreshPositionSp(mContext, list);
			}
		} else {
			return false;
		}
		if (list64 != null && list64.size() > 0) {
			// merge two list
			list.addAll(list64);
		}
		List<GameDetail> gamelist = AppInfoConverter.eInfoListToGameDetailList(list);
		if (gamelist != null && gamelist.size() > 0) {
			// The same list is written to both the 32-bit and the 64-bit config of this space.
			AppListFileManager.getInstance().addToAppListFileDirect(gamelist, puid, false);
			AppListFileManager.getInstance().addToAppListFileDirect(gamelist, puid, true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取已下载过软件的列表
	 */
	public ArrayList<AppLaunchInfo> getMDownloadedAppList() {
		return getMDownloadedAppList(-1, 0);
	}

	public ArrayList<AppLaunchInfo> getMDownloadedAppList(int gameType) {
		return getMDownloadedAppList(gameType, 0);
	}

	/**
	 * 获取引擎的定义的游戏列表
	 * @param gameType    -1：只取类型为5或6且不在内置应用路径的游戏
	 *                     1：只取类型为1的游戏
	 *                    其他：不过滤
	 * @param puid        用户空间id
	 */
	public ArrayList<AppLaunchInfo> getMDownloadedAppList(int gameType, int puid) {
		// 读取32 bit配置文件
		ArrayList<AppLaunchInfo> list = new ArrayList<>(
				getMDownloadedAppList(gameType, puid, false));
		// 新包读64配置文件
		if (VersionUtil.versionB64Exists(mContext)) {
			// 64-bit entries are appended after the 32-bit ones, and the whole list is then put in
			// the stored order, which also rewrites that order.
			list.addAll(getMDownloadedAppList(gameType, puid, true));
			sortList(mContext, list, puid);
		}
		return list;
	}

	/**
	 * Reads one config file only, the 32-bit or the 64-bit one, without merging or sorting.
	 */
	public ArrayList<AppLaunchInfo> getMDownloadedAppList(int gameType, int puid, boolean is64) {
		AppListFileManager appListFileManager = AppListFileManager.getInstance();
		appListFileManager.setContext(mContext);

		String fileName;
		// Each user space has its own file: puid 3 reads app_list3.config, while 0 and negative
		// values read app_list.config.
		if (puid > 0) {
			fileName = "app_list" + puid;
		} else {
			fileName = "app_list";
		}
		String localAppListFilePath = appListFileManager.getCfgRootPath(is64)
				+ "game_res/3rd/config/" + fileName + ".config";

		// 64位时若新配置目录存在且不为空，则优先从该目录读取
		if (is64) {
			String newCfgPath = CommonDataUtil.getNewCfgFilePath(mContext);
			if (!TextUtils.isEmpty(newCfgPath)) {
				File cfgRootFiles = new File(newCfgPath);
				// The new directory is used only if it exists and contains files. Its path is
				// joined straight to the file name, so it must already end with a separator.
				if (cfgRootFiles.exists() && cfgRootFiles.listFiles() != null
						&& cfgRootFiles.listFiles().length > 0) {
					localAppListFilePath = newCfgPath + fileName + ".config";
				}
			}
		}

		LogUtil.d(TAG, "getMDownloadedAppList: " + localAppListFilePath);

		ArrayList<AppLaunchInfo> list = parseLocalAppListConfig(
				localAppListFilePath, gameType, puid, is64);

		return list;
	}

	/**
	 * 解析config文件
	 * @param path
	 * @param gameType
	 * @param puid
	 * @param is64  是否为64位的配置
	 * @return
	 */
	ArrayList<AppLaunchInfo> parseLocalAppListConfig(String path, int gameType, int puid, boolean is64) {
		String tag = "InitialData";
		ArrayList<AppLaunchInfo> tmpAppList = new ArrayList<>();
		File file = new File(path);

		// 不支持64位时删除64位的config
		if (is64 && !VersionUtil.versionB64Exists(mContext)) {
			LogUtil.d(tag, "delete b64 false");
			file.delete();
			return tmpAppList;
		}

		String start_s = "glist";
		String gid = "gid";
		String gver = "gver";
		String gname = "gname";
		String glib = "glib";
		String gpath = "gpath";
		String savepath = "savepath";
		String gtype = "gtype";
		String gtime = "gtime";
		String gsid = "gsid";
		String gfup = "gfup";    // 0 普通游戏，1 强制更新
		String ppath = "ppath";    // 图标路径
		String dstatus = "dstatus";  // 下载状态
		String flag = "flag";        // 游戏标识

		IconCacheHelper iconCacheHelper = IconCacheHelper.getIntance();
		AppListFileManager manager = AppListFileManager.getInstance();
		iconCacheHelper.setContext(mContext);
		manager.setContext(mContext);

		if(file.exists()) {
			StringBuilder sb = new StringBuilder();
			try {
				// Lines are joined without separators, so the XML must not depend on line breaks.
				// A read error is only logged, and parsing goes on with whatever text was read.
				InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				BufferedReader br = new BufferedReader(inputStreamReader);
				String line;

				while((line  = br.readLine())  != null) {
					sb.append(line);
				}

				inputStreamReader.close();
			} catch (Exception e) {
				LogUtil.d(tag, "e="+ e );
			}

			ByteArrayInputStream inputStream;
			try {
				// A missing, empty or blank file gives an empty list.
				if (sb.toString().trim().length() == 0) {
					return tmpAppList;
				}

				StringBuilder cfgBuilder;
				// Escaping is all or nothing. If any "&amp;" is present, the text is passed as it
				// is. Otherwise every bare & is escaped so the XML parser accepts it.
				if (sb.toString().contains("&amp;")) {
					cfgBuilder = sb;
				} else {
					String cfg = sb.toString().replaceAll("&", "&amp;");
					cfgBuilder = new StringBuilder(cfg);
				}

				inputStream = new ByteArrayInputStream(cfgBuilder.toString().getBytes());
			} catch (Exception e) {
				LogUtil.d(tag, "parseLocalAppListConfig e" + e);
				e.printStackTrace();
				return tmpAppList;
			}

			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(inputStream, "UTF-8");
				int event = parser.getEventType(); // 产生第一个事件
				while(event != XmlPullParser.END_DOCUMENT) {
					switch (event){
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							// Only glist elements become entries; every other tag and event is
							// passed over.
							if (parser.getName().equalsIgnoreCase(start_s)) {
								String gameid = parser.getAttributeValue(null, gid);
								parser.getAttributeValue(null, gver);
								String logoname = parser.getAttributeValue(null, gname);
								String libname = parser.getAttributeValue(null, glib);
								String spath = parser.getAttributeValue(null, savepath);
								parser.getAttributeValue(null, gpath);
								String gamestatus = parser.getAttributeValue(null, gtype);
								parser.getAttributeValue(null, "patch");
								parser.getAttributeValue(null, "gsize");
								parser.getAttributeValue(null, "omd5");
								parser.getAttributeValue(null, "dmd5");
								String dstatus_val = parser.getAttributeValue(null, dstatus);
								String gflag = parser.getAttributeValue(null, flag);
								String playTime = parser.getAttributeValue(null, gtime);
								String gameSid = parser.getAttributeValue(null ,gsid);
								String forceUpdate = parser.getAttributeValue(null, gfup);
								// A missing, empty or literal "null" gfup counts as 0, so the
								// entry is not force-updated.
								if (forceUpdate == null || forceUpdate.length() ==   0 || "null".equals(forceUpdate)) {
									forceUpdate = "0";
								}
								// Without gsid the game id serves as the sid; either way it must
								// parse as a long further down.
								if(gameSid == null ){
									gameSid = gameid ;
								}
								if (logoname != null) {
									logoname.replaceAll("&amp;", "&");
								}
								// A name stored as the literal text "null" is replaced by the
								// installed app's name for libname, and that name is written back
								// into this config.
								if ("null".equals(logoname)) {
									logoname = AppUtil.getAppName(mContext, libname);
									Map<String, String> extras = new HashMap<>();
									extras.put(gname, logoname);
									AppListFileManager.getInstance().editAppListFileDetail(gameid, libname, extras, puid, is64);
								}
								// Without a save path, the jar is assumed to sit beside the config
								// directory. For .../game_res/3rd/config/app_list.config and
								// libname abc, cfgPath is .../game_res/3rd/config and spath
								// becomes .../game_res/3rd/jar/abc.jar.
								String cfgPath = path.substring(0, path.lastIndexOf("/"));
								if (spath == null || spath.length() == 0) {
									spath = cfgPath.substring(0, cfgPath.lastIndexOf("/")) + "/jar/" + libname + ".jar";
								}
								// Type filter: gameType -1 keeps only types 5 and 6 outside the
								// built-in app path, and 1 keeps only type 1. Any other value,
								// such as -2, keeps all. An entry without gtype is always kept.
								int showGame = 0;    // 0 表示显示，1表示不显示
								int type = -1;
								if (gamestatus != null) {
									type = Integer.parseInt(gamestatus);
									if (gameType == -1) {
										if ((type == 5 || type == 6) && !InnerAppUtil.isInnerAppPath(spath)) {
											showGame = 0;
										} else {
											showGame = 1;
										}
									} else if (gameType == 1) {
										if (type != 1) {
											showGame = 1;
										}
									}
								}
								if (showGame == 0) {
									// Any status other than 1, 5 or 8, or none at all, is reset to
									// 1 both in the file and in the returned entry.
									if (dstatus_val == null || (Integer.parseInt(dstatus_val)!= 5 &&
											 Integer.parseInt(dstatus_val)!= 1 && Integer.parseInt(dstatus_val) != 8)) {
										manager.updateAppListFile(gameid, 1, spath);  // 存在于config中
										dstatus_val = "1";
									}
									// The stored icon path is kept when it already equals the
									// default icon cache path or the Obb icon cache path, or is a
									// custom icon.
									String ppath_val = parser.getAttributeValue(null, ppath);
									String picture_path = IconCacheHelper.getIconCachePath(mContext, libname);
									if (!picture_path.equals(ppath_val) && !AppIconUtil.isCustomIcon(ppath_val)) {
										String iconCachePath = ObbUtil.INSTANCE.getIconCachePath(mContext, libname);
										if (!iconCachePath.equals(ppath_val)) {
											// Otherwise the default path is used, or the Obb icon
											// cache path when the save path is a GP package path,
											// and the chosen path is saved back to the config.
											boolean gpApkSavePath = ObbUtil.INSTANCE.isGpApkSavePath(mContext, spath);
											// GP安装包路径下的游戏使用Obb图标缓存路径
											if (gpApkSavePath) {
												picture_path = iconCachePath;
											}
											Map<String, String> extras = new HashMap<>();
											extras.put(ppath, picture_path);
											AppListFileManager.getInstance().editAppListFileDetail(gameid, libname, extras, puid, is64);
										} else {
											picture_path = ppath_val;
										}
									} else {
										picture_path = ppath_val;
									}
									// gsid, gtime and dstatus must be numeric here. A missing or
									// bad value throws, the outer catch ends the loop, and only
									// the entries built before it are returned.
									AppLaunchInfo appLaunchInfo = new AppLaunchInfo(mContext, libname, logoname,
											null, picture_path, spath, gflag, gamestatus, gameid,
											Long.parseLong(gameSid));
									appLaunchInfo.setPlayTime(Integer.parseInt(playTime));
									appLaunchInfo.setAppStatus(Integer.parseInt(dstatus_val));
									appLaunchInfo.setForceUpdate(Integer.parseInt(forceUpdate) == 1);
									appLaunchInfo.setUid(puid);
									appLaunchInfo.setArm64(is64);
									tmpAppList.add(appLaunchInfo);
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
					}
					//继续往下解析
					event= parser.next();
				}
				inputStream.close();
			} catch (XmlPullParserException e) {
				// Only a malformed XML document deletes the config file; other failures keep it.
				e.printStackTrace();
				// config格式错误，删除
				file.delete();
				LogUtil.d(tag, "invalid xml deleted");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tmpAppList;
	}

	/**
	 * Makes the first character upper-case by subtracting 32, which holds for an ASCII lower-case
	 * letter: "game" becomes "Game". The word must not be empty.
	 */
	public static String capitalize(String word) {
		char[] list = word.toCharArray();
		list[0] -= 32;
		Log.v(TAG, "capitalize:" + String.valueOf(list));
		return String.valueOf(list);
	}

	/**
	 * 根据记录的排列顺序排序
	 *
	 * @param records App记录列表
	 * @return 排序后的App记录列表
	 */
	public static ArrayList<AppLaunchInfo> sortList(Context context, ArrayList<AppLaunchInfo> records,
			int uid) {
		// Returns the same list object, reordered in place. Without a context it is returned
		// unchanged and no order is saved.
		if(context == null) {
			return records;
		}
		if(records == null || records.size() == 0) {
			return records;
		}
		// When no order is stored for this uid the list keeps its order, but that order is still
		// saved below.
		String orderStr = SharedPrefsUtil.getStringSpValue(context, "app_position",
				"app_position_string_64_" + uid, "");
		if (!TextUtils.isEmpty(orderStr)) {
			// Sorts by position in the stored order. Packages absent from it sort after known
			// ones, and entries with a null package come last. The sort is stable, so such entries
			// keep their relative order. Example: order "a;b;c;" and records [c, x, a] become [a,
			// c, x].
			Collections.sort(records, (o1, o2) -> {
				String recordA = o2.getAppPackageName();
				if (recordA == null) {
					return o1.getAppPackageName() == null ? 0 : -1;
				} else {
					String recordB = o1.getAppPackageName();
					if (recordB == null) {
						return 1;
					} else {
						//recordA、recordB分别为两条记录的软件包名
						//order为存有某种记录顺序的软件包名的集合
						List<String> order = orderStrToList(orderStr);
						int indexA = order.indexOf(recordA);
						int indexB = order.indexOf(recordB);
						if(indexA == -1) {
							return indexB == -1 ? 0 : -1;
						}
						if(indexB == -1) {
							return 1;
						}
						// recordA belongs to o2 and recordB to o1, so this is o1's index minus
						// o2's, an ascending order.
						return indexB - indexA;
					}
				}
			});
		}
		//将排好序的顺序重新存入SP
		refreshPositionSp(context, records, uid);
		return records;
	}

	/**
	 * 将列表中各应用的包名顺序保存到SP
	 */
	public static void refreshPositionSp(Context context, List<AppLaunchInfo> list, int uid) {
		// Nothing is saved without a context, without the 64-bit engine, or for a negative uid.
		if (context == null || !VersionUtil.versionB64Exists(context) || uid < 0) {
			return;
		}
		StringBuilder ret = new StringBuilder();
		for (AppLaunchInfo info : list) {
			// Writes each package followed by ";", so [a, b] gives "a;b;", the format
			// orderStrToList reads back.
			ret.append(info.getAppPackageName()).append(";");
		}
		SharedPrefsUtil.setStringSpValue(context, "app_position",
				"app_position_string_64_" + uid, ret.toString());
	}

	/**
	 * Takes the uid from the first entry; a null or empty list saves nothing.
	 */
	public static void refreshPositionSp(Context context, List<AppLaunchInfo> list) {
		if (list != null && list.size() > 0) {
			refreshPositionSp(context, list, list.get(0).getUid());
		}
	}

	public static List<String> orderStrToList(String s) {
		List<String> ret = new ArrayList<>();
		if (!TextUtils.isEmpty(s)) {
			// Empty pieces from doubled or trailing separators are dropped, so "a;;b;" gives [a,
			// b].
			String[] order = s.split(";");
			if (order.length > 0) {
				for (String str : order) {
					if (!TextUtils.isEmpty(str)) {	//忽略掉可能的空""
						ret.add(str);
					}
				}
			}
		}
		return ret;
	}

	public static String listToOrderStr(List<String> list) {
		StringBuilder ret = new StringBuilder();
		for (String s : list) {
			ret.append(s).append(";");
		}
		return ret.toString();
	}

	/**
	 * 从SP的排序记录中移除该应用
	 */
	public static void removeInSp(Context context, AppLaunchInfo eInfo) {
		if (eInfo == null)
			return;
		removeInSp(context, eInfo.getAppPackageName(), eInfo.getUid());
	}

	/**
	 * Only the first matching package is removed, and the preference is rewritten only when
	 * something was removed.
	 */
	public static void removeInSp(Context context, String appPackNameToRemove, int uid) {
		if(context == null || uid < 0) {
			return;
		}
		String orderStr = SharedPrefsUtil.getStringSpValue(context, "app_position",
				"app_position_string_64_" + uid, "");
		if (TextUtils.isEmpty(orderStr)) {
			return;
		}
		List<String> list = orderStrToList(orderStr);
		if(list.remove(appPackNameToRemove)) {
			SharedPrefsUtil.setStringSpValue(context, "app_position",
					"app_position_string_64_" + uid, listToOrderStr(list));
		}
	}

	public AppLaunchInfo searchEInfo(int uid, String pkg) {
		return searchEInfo(uid, pkg, false);
	}

	/**
	 * Looks the package up in one unfiltered config file for this uid (-2 matches neither filter)
	 * and returns the first match or null. The two-argument form searches the 32-bit file. A uid
	 * of -1 or an empty package returns null at once.
	 */
	public AppLaunchInfo searchEInfo(int uid, String pkg, boolean is64) {
		if(TextUtils.isEmpty(pkg) || uid == -1) {
			return null;
		}
		ArrayList<AppLaunchInfo> infos = getMDownloadedAppList(-2, uid, is64);
		for(AppLaunchInfo info : infos) {
			if(pkg.equals(info.getAppPackageName())) {
				return info;
			}
		}
		return null;
	}
}
