/*
 * Base for ad factories. It inherits the BaseAd fields, links factories into a singly linked chain
 * through nextFactory, and defines getAD for subclasses to return an ad of a requested type. It
 * also holds the network and ad-type id constants.
 */
package com.galtenor.kxqp.ads;

import android.content.Context;

/**
 * Description: 所有广告工厂的基类，下列所有广告工厂将继承此总工厂
 * 以备需要扩展或维护时，只需修改此基类，下属基类会有相应的变化
 */
public abstract class BaseFactory extends BaseAd {

    public final String TAG = "BaseFactory";
    /**
     * Returned by getJarVersion; it stays "0" unless a subclass assigns it.
     */
    protected String version = "0";

    public BaseFactory() {
    }

    public BaseFactory(Context context) {
    }

    public void resumeAd() {
    }

    public void destory() {
    }

    public String getJarVersion() {
        return version;
    }

    public static final int AD_TYPE_MAX = 59;
    public static final int DEFAULT_AD_TYPE = -1;

    /**
     * These network ids are a separate numbering from AdStatisticUtil's PLATFORM_* values. For
     * example ADMOB is 9 here, while PLATFORM_ADMOB there is 1, and BD here is also 1.
     */
    public static final int BD = 1;
    public static final int ZH = 4;
    public static final int JC = 5;
    public static final int AL = 6;
    public static final int JD = 7;
    public static final int WDJ = 2;
    public static final int OWNBANNERTYPE = 3;
    public static final int FB = 8;
    /**
     * BANNER_MAX and ADMOB share the value 9.
     */
    public static final int BANNER_MAX = 9;
    public static final int ADMOB = 9;


    public static final int GDT = 10;
    public static final int CC = 11;
    public static final int MT = 12;
    public static final int AYD = 13;
    public static final int YZX = 14;
    public static final int JRTT = 15;    //头条
    public static final int TOUTIAO_STREAM = 16; // 今日头条信息流
    public static final int GDTNEW = 17;    //广点通新
    public static final int XF = 18;    //讯飞
    public static final int PP = 19;    //PP
    public static final int YC = 20;    //YC
    public static final int KX = 21;    //KX
    public static final int IT = 22;    //IT
    public static final int YZ = 23;        //云智
    public static final int LS = 24;        //LS
    public static final int HT = 25;    //猎豹
    public static final int APPLOVIN = 51;    //applovin
    public static final int SMAATO = 58;    //smaato

    /**
     * Ad type ids from 0 to 7, passed to getAD.
     */
    public static final int ADTYPE_BANNER = 0;
    public static final int ADTYPE_NATIVE = 1;
    public static final int ADTYPE_INTERSTITIAL = 2;
    public static final int ADTYPE_NATIVELIST = 3;
    public static final int ADTYPE_SPLASH = 4;
    public static final int ADTYPE_CPU = 5;
    public static final int ADTYPE_ICON = 6;
    public static final int ADTYPE_REWARD = 7;

    /**
     * Next factory in the chain; null ends the chain.
     */
    private BaseFactory nextFactory;

    public void setNextFactory(BaseFactory factory) {
        nextFactory = factory;
    }

    public BaseFactory getNextFactory() {
        return nextFactory;
    }

    /**
     * 分别定义四个用户可配置的广告请求顺序优先级
     */
    public static final int REQUEST_ORDER_MAX = 4;

    /**
     * 获取指定类型的广告
     */
    public abstract <T> T getAD(int type);
}
