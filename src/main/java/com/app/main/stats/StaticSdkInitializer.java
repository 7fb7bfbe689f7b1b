/*
 * Configures the statistics SDK. setDefaultUrls sets its upload endpoints and global options.
 * initBasicInfo hands over the process, authority, channel and fc values, then registers device
 * and version fields as common extras. The instance is a lazily created singleton that holds the
 * first Context passed to getInstance.
 */
package com.app.main.stats;

import android.content.Context;
import android.util.Log;

import com.ads.device.AppInfoUtil;
import com.ads.device.DeviceInfo;
import com.app.main.ApiUrls;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.util.info.DeviceUtil;
import com.galtenor.kxqp.util.info.VersionUtil;
import com.galtenor.staticslio.StatisticsManager;

import java.util.concurrent.TimeUnit;

/**
 * 统计sdk的初始化
 */
public class StaticSdkInitializer {
    /**
     * Filled on the first getInstance call, which fixes the context. Later calls return the same
     * instance whatever context they pass.
     */
    public static StaticSdkInitializer instance;
    private Context appContext;

    public StaticSdkInitializer(Context context) {
        this.appContext = context;
    }

    public static StaticSdkInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new StaticSdkInitializer(context);
        }
        return instance;
    }

    public void initBasicInfo(
            String mainProcess,
            String authority,
            String channel,
            int fc) {
        Log.d("StaticSdk", "initBasicInfo: mainProcessName = " + mainProcess + "\n authority = "
                + authority + "\n channel = " + channel  + "\n isNew = " + fc) ;
        // The static basic info is set before StatisticsManager.getInstance is first reached, and
        // every extra below then goes through that instance.
        StatisticsManager.initBasicInfo(mainProcess, authority, channel, fc);

        StatisticsManager.getInstance(appContext);
        String uqid = GameUtilBuild.getUqID(appContext);
        String cqid = GameUtilBuild.getCqID(appContext);
        Log.d("StaticSdk", "initBasicInfo: " + "uqId = " + uqid + ", cqId = " + cqid);
        // Each value is stored under the key shown. uqid and cqid come from GameUtilBuild and are
        // logged before being stored.
        StatisticsManager.getInstance(appContext).putExtra_common_info("uqid", uqid);
        StatisticsManager.getInstance(appContext).putExtra_common_info("cqid", cqid);
        StatisticsManager.getInstance(appContext).putExtra_common_info("imei",
                DeviceInfo.getDeviceImei(appContext));
        StatisticsManager.getInstance(appContext).putExtra_common_info("brand",
                DeviceUtil.getBrand());
        StatisticsManager.getInstance(appContext).putExtra_common_info("manufacturer",
                DeviceInfo.getManufacturer());
        String mainVer = VersionUtil.getMainVersion(appContext);
        StatisticsManager.getInstance(appContext).putExtra_common_info("mainVer", mainVer);
        // The local name subVer holds the compile version, which is stored under "compileVer".
        String subVer = VersionUtil.getCompileVersion(appContext);
        StatisticsManager.getInstance(appContext).putExtra_common_info("compileVer", subVer);
        StatisticsManager.getInstance(appContext).putExtra_common_info("targetSdkVer",
                AppInfoUtil.getTargetSdkVersion(appContext));
    }

    /**
     * 设置默认的上传地址
     */
    public static void setDefaultUrls() {
        Log.d("StaticSdk", "setDefaultUrl: ");
        StatisticsManager.setBasicDataUrl(ApiUrls.newActiveOverseasUrl);
        StatisticsManager.setBehaveNewUrl(ApiUrls.behaveCountUrl);
        StatisticsManager.setAdvCtrlInfoUrl(ApiUrls.multiAdControlUrl);

        StatisticsManager.setCtrlUrl(ApiUrls.getCtrlUrl);

        // SDK logging is turned off and records are not saved to file.
        StatisticsManager.enableLog(false);
        StatisticsManager.setProductId(5100);
        // The new-user window of 2 days is 172,800,000 ms, and the check period is 6,000 ms. The
        // second argument, 2, is passed through as given.
        StatisticsManager.setNewUserValidTime(TimeUnit.DAYS.toMillis(2));
        StatisticsManager.setCheckPeriod(TimeUnit.SECONDS.toMillis(6), 2);
        StatisticsManager.saveToFile(false);
    }

}
