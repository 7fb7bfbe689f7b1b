/*
 * Configures the statistics manager for this app and fills in the common fields sent with each
 * record. setDefaultConfig sets static options and upload URLs, resolving each URL through a
 * domain fetcher and re-applying them whenever that fetcher reports a new domain. initBasicInfo
 * runs that config first and then initializes the manager. It then stores id, device and version
 * fields and keeps the AB test group in step between the manager and DataStore through an
 * observer.
 */
package com.galtenor.kxqp.sdk.staticslio;

import android.content.Context;
import android.util.Log;

import com.android.staticslio.StatisticsManager;
import com.galtenor.kxqp.datastore.DataStore;
import app.version.VersionStore;
import base.BaseVersionStore;
import com.galtenor.kxqp.phone.PermissionDialogManager;
import device.BaseDeviceInfo;
import com.galtenor.kxqp.util.InitHelper;
import com.galtenor.kxqp.util.DomainFetcher;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ServiceAbUtil;
import com.tellatia.l6v.ahi33xca.StatisticUrls;

import java.util.concurrent.TimeUnit;

public class StaticSdk {
    private Context mContext;
    public static final int SHUANGKAI_ID = 5100;
    private static final String TAG = "StaticSdk";
    public static StaticSdk instance;

    public StaticSdk(Context context) {
        mContext = context;
    }

    /**
     * Creates one shared object lazily; the context from the first call is kept, and contexts
     * passed on later calls are ignored.
     */
    public static StaticSdk getInstance(Context context) {
        if (instance == null) {
            instance = new StaticSdk(context);
        }
        return instance;
    }

    /**
     * @param processName  主进程名
     * @param authority    统计数据使用的authority
     * @param channelCode  渠道Id
     * @param isNew        是否新用户标记
     */
    public void initBasicInfo(String processName, String authority, String channelCode, int isNew) {
        Log.d(TAG, "initBasicInfo: mainProcessName = " + processName
                + "\n authority = " + authority
                + "\n channel = " + channelCode
                + "\n isNew = " + isNew
        );

        // Static options and URLs are applied before the manager's basic info is initialized and
        // before getInstance is called below.
        setDefaultConfig();

        //初始化
        StatisticsManager.initBasicInfo(processName, authority, channelCode, isNew);

        //上传基础信息
        StatisticsManager manager = StatisticsManager.getInstance(mContext);
        String uqId = InitHelper.getUqid(mContext);
        String cqId = InitHelper.getCqid(mContext);
        manager.putExtra_common_info("uqid", uqId);
        manager.putExtra_common_info("cqid", cqId);
        manager.putExtra_common_info("brand", BaseDeviceInfo.getBrand());
        manager.putExtra_common_info("manufacturer", BaseDeviceInfo.getManufacturer());
        manager.putExtra_common_info("mainVer" ,BaseVersionStore.getMainVersion(mContext));
        manager.putExtra_common_info("compileVer" ,VersionStore.getCurrentCompVersion(mContext));
        manager.putExtra_common_info("targetSdkVer" ,VersionStore.getTargetSdkVersion(mContext));
        manager.putExtra_common_info("newUserTime", DataStore.INSTANCE.getNewUserTimeValue());

        //AB测试
        String abGroup = ServiceAbUtil.INSTANCE.getAbGroupCache();
        Log.d(TAG, "initBasicInfo: uqId = " + uqId + ", cqId = " + cqId + ", abGroup = " + abGroup);
        // The cached group is written to both DataStore and the manager now, so both hold a value
        // before any change notification arrives.
        DataStore.INSTANCE.getAbTestType().setValue(abGroup);
        manager.putExtra_common_info("abTestType", abGroup);
        // The observer repeats both writes on each later group change, and the value it receives
        // must be a String for the cast below to succeed. Each call to initBasicInfo registers
        // another such observer.
        ServiceAbUtil.INSTANCE.getGroup().addObserver((o, abTestType) -> {
            LogUtil.d(TAG , "initBasicInfo: obServerLocalAbTest = " +abTestType);
            manager.putExtra_common_info("abTestType", abTestType);
            DataStore.INSTANCE.getAbTestType().setValue((String) abTestType);
        });

        PermissionDialogManager.refreshNotificationStatus(mContext);
    }

    /**
     * 设置默认配置
     */
    public static void setDefaultConfig() {
        LogUtil.d(TAG, "setDefaultConfig: ");
        StatisticsManager.enableLog(false);
        StatisticsManager.setProductId(SHUANGKAI_ID);
        // Two days is 172800000 ms, and the check period is passed as 6000 ms together with the
        // count 2.
        StatisticsManager.setNewUserValidTime(TimeUnit.DAYS.toMillis(2));
        StatisticsManager.setCheckPeriod(TimeUnit.SECONDS.toMillis(6), 2);
        StatisticsManager.saveToFile(false);
        DomainFetcher domainFetcher = DomainFetcher.getDomainFetcher("stats-host.example");
        // The observer ignores the domain it receives and rereads all URLs from the fetcher. The
        // direct call after it sets them once without waiting for a change, and each call to
        // setDefaultConfig adds another observer.
        domainFetcher.obServer(domain -> setDefaultUrl(domainFetcher));
        setDefaultUrl(domainFetcher);
    }

    /**
     * 设置数据上传的目标网址
     */
    public static void setDefaultUrl(DomainFetcher domainFetcher) {
        LogUtil.d(TAG, "setDefaultUrl: ");
        // Each of the four URLs goes through getBackUpDomain, so all of them follow whatever the
        // fetcher returns at the moment this method runs.
        StatisticsManager.setBasicDataUrl(
                domainFetcher.getBackUpDomain(StatisticUrls.NEW_AND_ACTIVE));
        StatisticsManager.setBehaveNewUrl(
                domainFetcher.getBackUpDomain(StatisticUrls.BEHAVE_COUNT));
        StatisticsManager.setAdvCtrlInfoUrl(domainFetcher.getBackUpDomain(
                "https://statis.stats-host.example/multiadctrol.php"));
        StatisticsManager.setCtrlUrl(domainFetcher.getBackUpDomain(
                "https://statis.stats-host.example/getctrl.php"));
        LogUtil.d(TAG, "setDefaultUrl: end");
    }
}
