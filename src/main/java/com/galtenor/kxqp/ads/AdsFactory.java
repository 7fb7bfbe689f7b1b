/*
 * Base class for ad providers, which can be linked into a chain through nextFactory. Each provider
 * returns an ad object for a format code through getAD. When a native ad fails,
 * NativeAd.defaultErrorHandle walks to the next factory in the chain and asks it for the same
 * format. The class also holds the int codes for providers and for ad formats.
 */
package com.galtenor.kxqp.ads;

import android.content.Context;

public abstract class AdsFactory extends BaseAd {

	public final String TAG = "AdsFactory";
	/**
	 * unknown
	 */
	public static final int DEFAULT_AD_TYPE = -1;
	/**
	 * Each provider code is a distinct int; the sequence jumps from 25 to 51.
	 */
	public static final int BD = 1;
	public static final int WDJ = 2;
	public static final int OWNBANNERTYPE = 3;
	public static final int ZH = 4;
	public static final int JC = 5;
	public static final int AL = 6;
	public static final int JD = 7;
	public static final int FB = 8;
	public static final int ADMOB = 9;

	public static final int GDT = 10;
	public static final int CC = 11;
	public static final int MT = 12;
	public static final int AYD = 13;
	public static final int YZX = 14;
	public static final int JRTT = 15;
	public static final int TOUTIAO_STREAM = 16;
	public static final int GDTNEW = 17;
    public static final int XF = 18;
    public static final int PP = 19;
    public static final int YC = 20;
    public static final int KX = 21;
    public static final int IT = 22;
    public static final int YZ = 23;
    public static final int LS = 24;
    public static final int HT = 25;

    public static final int APPLOVIN = 51;
    /**
     * One above the largest provider code, APPLOVIN at 51, so it works as an exclusive upper
     * bound; a higher new code would exceed it.
     */
    public static final int AD_TYPE_MAX = 52;


	/**
	 * 横幅
	 */
	public static final int ADTYPE_BANNER = 0;
	/**
	 * 原生
	 */
	public static final int ADTYPE_NATIVE = 1;
	/**
	 * Format codes 0 to 7 are the values passed as the type argument of getAD.
	 */
	public static final int ADTYPE_INTERSTITIAL = 2;
	public static final int ADTYPE_NATIVELIST = 3;
	public static final int ADTYPE_SPLASH = 4;
    /**
     * CPU广告
     */
    public static final int ADTYPE_CPU = 5;

    /**
     * ICON类型广告
     */
    public static final int ADTYPE_ICON = 6;

	/**
	 * 激励类型广告
	 */
	public static final int ADTYPE_REWARD = 7;

	public static final int REQUEST_ORDER_MAX = 4;
	public static final int BANNER_MAX = 9;

	/**
	 * Returned as-is by getJarVersion; "0" unless a subclass assigns it.
	 */
	protected String version = "0";
	/**
	 * Null ends the chain, so the fallback in NativeAd stops there.
	 */
	private AdsFactory nextFactory;

	public AdsFactory() {}

	/**
	 * The context argument is ignored here.
	 */
	public AdsFactory(Context context) {}

	/**
	 * T is inferred from the caller's assignment without a check, so a mismatched object fails
	 * with ClassCastException at that assignment.
	 */
	public abstract <T> T getAD(int type);

	public String getJarVersion() {
		return version;
	}

	public AdsFactory getNextFactory() {
		return nextFactory;
	}

	public void setNextFactory(AdsFactory nextFactory) {
		this.nextFactory = nextFactory;
	}

	public void destory(){}

	public void resumAd(){}

}
