package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.app.main.AppInfo;
import com.app.main.AppInfo2;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 推荐应用列表工具类
 *
 */
public class RecommendAppInfoUtil {

    private static final String TAG = "RecommendUtil";

    /**
     * 获取推荐游戏
     */
    public static List<AppInfo2> getRecommendGames(Context context){
        return getRecommendGames(context, InitialData.getInstance(context).getAppList());
    }

    /**
     * 获取推荐游戏
     * @param myAppList 为空时最多返回 3 个推荐应用，否则返回空列表
     */
    public static List<AppInfo2> getRecommendGames(Context context, List<AppInfo> myAppList){
        Log.d("RecommendUtil", "getRecommendSearchGameList: ");
        int total = 0;
        if(myAppList != null){
            total = myAppList.size();
        }
        int need = 0;
        // Recommendations are returned only when the user's app list is null or empty. Any
        // existing app gives an empty result.
        if(total == 0){
            need = 3;
        }
        if(need <= 0){
            return Collections.emptyList();
        }
        Logger.d(TAG, "getRecommendAppInfoList: context = " + context +" num = "+need);
        //本地列表
        ArrayList<AppInfo> appList = InitialData.getInstance(context).getAppListByType(1);
        //安装列表
        List<String> recommendPackages = RecommendListManager.getInstance().getRecommendPackages(context);
        List<AppInfo2> tmp = new ArrayList<>();
        final PackageManager pkgManager = context.getPackageManager();
        // The order of the recommend list decides which packages are picked. Excluded packages and
        // ones already in the local list are skipped.
        for (String recommendPackage : recommendPackages) {
            if(AppUtil.isExcludedPackage(context,recommendPackage)){
                continue;
            }
            //打开的列表里没有这个包名
            boolean contains = false;
            for (AppInfo info : appList) {
                if(recommendPackage.equals(info.getAppPackageName())){
                    contains = true;
                    break;
                }
            }
            if(contains){
                continue;
            }

            try {
                // Only installed packages qualify. A NameNotFoundException skips the package.
                PackageInfo packageInfo = pkgManager.getPackageInfo(recommendPackage, PackageManager.GET_META_DATA);
                if (packageInfo == null) {
                    continue;
                }
                AppInfo2 appInfo = new AppInfo2();
                appInfo.setPkg(recommendPackage);
                appInfo.setAppName(packageInfo.applicationInfo.loadLabel(pkgManager).toString());
                tmp.add(appInfo);
                // The loop stops once need entries (3) are collected.
                if(tmp.size() == need){
                    break;
                }

            } catch (PackageManager.NameNotFoundException e) {
                // 未安装则跳过
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Logger.d(TAG, "getPackageNameList: end");
        return tmp;
    }
}
