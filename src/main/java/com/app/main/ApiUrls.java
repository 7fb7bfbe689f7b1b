/*
 * Holds the network endpoint addresses the app calls, as public static String fields that other
 * classes read. The addresses sit on three hosts: most on the api host, log uploads on the log
 * host, and a group of counting and control calls on the statis host. The fields are not final.
 * Any code can reassign them at run time, and every later reader then sees the new value.
 */
package com.app.main;

/**
 * Has only static fields and no methods, so callers read the values straight off the class.
 */
public class ApiUrls {

    public static String videoExchangeUrl = "https://api.service.example/video/exchange";

    public static String forceUpdateUrl = "https://api.service.example/version/forceupdate";

    public static String deployOrderUrl = "https://api.service.example/order/deploy";

    /**
     * 反馈url
     */
    public static String feedbackLogUrl = "https://api.service.example/feed/feedbacklog";
    /**
     * 广播包名列表
     */
    public static String broadcastListUrl = "https://api.service.example/broadcastpkg/list";

    /**
     * This and the two uploadLog URLs use the log host. All use https.
     */
    public static String debugLogUrl = "https://log.service.example/debug.php";

    public static String virtualModelUrl = "https://api.service.example/virtual/model";
    public static String pluginRatioUrl = "https://api.service.example/plugin/ratio";
    public static String activityUrl = "https://api.service.example/activity";
    /**
     * Some endpoints end in .php and others are bare paths; each string is used exactly as
     * written.
     */
    public static String libCatchUrl = "https://api.service.example/libcatch.php";
    public static String trialCheckUrl = "https://api.service.example/trial/chk";
    public static String nadControllerUrl = "https://api.service.example/nadcontrollernew.php";
    /**
     * Both of these paths end in a slash, unlike the other addresses.
     */
    public static String privacyUrl = "https://api.service.example/ma/privacy/";
    public static String agreementUrl = "https://api.service.example/ma/agreement/";
    public static String recommendAppsUrl = "https://api.service.example/trial/getrecomapps";
    public static String pkgObbSyncUrl = "https://api.service.example/pkgobb/sync";
    public static String pkgObbListUrl = "https://api.service.example/pkgobb/list";

    public static String spcAppUrl = "https://api.service.example/spcapp/app";
    public static String appTrialUrl = "https://api.service.example/apliaytrial.php";
    public static String virtualPkgUrl = "https://api.service.example/virtual/pkg";
    public static String feedIpUrl = "https://api.service.example/feed/getip";
    public static String orderInfoUrl = "https://api.service.example/order/info";
    public static String genUserUrl = "https://api.service.example/genuser";
    public static String uploadLogUrl = "https://log.service.example/uploadlog.php";
    public static String uploadLogMultiAccountUrl = "https://log.service.example/uploadlog_multiaccount.php";
    /**
     * These four use the statis host rather than the api host.
     */
    public static String newActiveOverseasUrl = "https://statis.service.example/newactiveoversea";
    public static String behaveCountUrl = "https://statis.service.example/behavecount";
    public static String multiAdControlUrl = "https://statis.service.example/multiadctrol.php";
    public static String getCtrlUrl = "https://statis.service.example/getctrl.php";
    public static String checkOrderUrl = "https://api.service.example/checkorder";
    public static String loginUrl = "https://api.service.example/login";
    public static String virtualAttrUrl = "https://api.service.example/virtual/attr";
    public static String videoConfigUrl = "https://api.service.example/video/config";
    public static String videoReportUrl = "https://api.service.example/video/report";
}
