/*
 * Builds a JSON array with version data for apps. It gathers package names from every user's app
 * list, then the type-1 apps, then the name passed as reason, and turns each into an object with
 * pkg, ver and abi. The instance is a lazily created singleton that keeps the application context.
 */
package app.manager;

import android.content.Context;
import android.text.TextUtils;

import com.tellatia.l6v.dragsort.Bit32InstallHelper;

import base.BaseVersionStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.applist.AppLauncher;

import app.downloaded.AppListManager;

/**
 * 组装app列表相关信息
 *
 */

public class AppListBuilder {


    private Context appContext;

    private static AppListBuilder instance;

    private AppListBuilder(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call; later calls ignore their context.
     */
    public static AppListBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new AppListBuilder(context);
        }
        return instance;
    }


    /**
     * 组装app ver列表。分user获取app数据，然后进行合并返回
     */
    public String buildAppListJson(Context context, String reason) {

        // Users are numbered 0 through maxUserId inclusive, so a maximum of 2 reads users 0, 1 and
        // 2.
        int maxUserId = AppLauncher.getUserMax(context);

        // Keeps first-seen order and drops duplicates via contains. A package found for several
        // users, or also of type 1, is reported once.
        List<String> reportedAppList = new ArrayList<>();
        JSONArray allPkgArray = new JSONArray();

        //获取对应用户的app信息
        for (int userId = 0; userId <= maxUserId; userId++) {
            //获取用户的app列表
            ArrayList<AppInfo> appList = AppListManager.getInstance(context).loadAppList(-1, userId);
            for (int i = 0; i < appList.size(); i++) {
                String pkgName = appList.get(i).getPackageName();
                if (!reportedAppList.contains(pkgName)) {
                    reportedAppList.add(pkgName);
                }
            }
        }


        //添加类型为1的app
        ArrayList<AppInfo> customAppList = AppListManager.getInstance(context).getAppsOfType(1);
        if (customAppList != null && customAppList.size() > 0) {
            for (int index = 0; index < customAppList.size(); index++) {
                String pkgName = customAppList.get(index).getPackageName();
                if (!reportedAppList.contains(pkgName)) {
                    reportedAppList.add(pkgName);
                }
            }
        }

        //追加传入的包名
        if (!TextUtils.isEmpty(reason)) {
            if (!reportedAppList.contains(reason)) {
                reportedAppList.add(reason);
            }
        }

        //遍历录入到所有包信息中
        for (int i = 0; i < reportedAppList.size(); i++) {
            JSONObject pkgInfo = new JSONObject();
            String pkgName = reportedAppList.get(i);
            // An empty name from any source is skipped rather than reported.
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            // Any failure while filling one object skips only that package. The entry is added
            // only after all three fields are set.
            try {
                pkgInfo.put("pkg", pkgName);
                String versionName = BaseVersionStore.getVersionName(context, pkgName);
                pkgInfo.put("ver", versionName);

                // abi is 64 when Bit32InstallHelper.isArm64App returns true, otherwise 32.
                int abi = Bit32InstallHelper.isArm64App(context, pkgName) ? 64 : 32;

                pkgInfo.put("abi", abi);
                allPkgArray.put(pkgInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        new StringBuilder().append("getUrlPath: end app list ").append(allPkgArray.toString());

        // An empty result gives an empty string rather than []; otherwise the output looks like
        // [{"pkg":"a.b","ver":"1.0","abi":64}].
        if (allPkgArray.length() == 0) {
            return "";
        }

        return allPkgArray.toString();
    }


}
