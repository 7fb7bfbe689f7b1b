/*
 * Base class for native ads, whose subclasses fill the title, body and image fields. setContext
 * stores the context and resolves the layout view ids once. setCallback supplies the listener, and
 * the no-argument applyNativeAd forwards both values to the provider's request. On failure,
 * defaultErrorHandle hands the same context and callback to a native ad from the next factory in
 * the chain. requestTime reports elapsed time from request_start_time, which is -1 when no start
 * has been recorded.
 */
package com.galtenor.kxqp.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.List;

public abstract class NativeAd extends BaseAd {

	protected String ad_body;
	protected String mAdTitle;
	protected String ad_imageUrl;
	protected String ad_iconUrl;
	protected long request_start_time = -1;
	protected AdCallBack callback;
	protected Context context;
	protected AdsFactory rootFactory;
	public static final String ID_NATIVE_AD_SOCIAL_CONTEXT = "native_ad_social_context";
	public static final String ID_NATIVE_AD_MEDIA = "native_ad_media";
	public static final String ID_NATIVE_AD_BODY = "native_ad_body";
	public static final String ID_NATIVE_AD_TITLE = "native_ad_title";
	public static final String ID_NATIVE_AD_CALL_TO_ACTION = "native_ad_call_to_action";
	public static final String ID_NATIVE_AD_ICON = "native_ad_icon";

	/**
	 * These stay 0 until initEid resolves them.
	 */
	public int id_native_ad_icon;
	public int id_native_ad_title;
	public int id_native_ad_body;
	public int id_native_ad_media;
	public int id_native_ad_social_context;
	public int id_native_ad_call_to_action;

	public long timeOfGetNAD = -1;

	/**
	 * Uses the runtime subclass's simple name, so each provider logs under its own tag.
	 */
	protected final String TAG = this.getClass().getSimpleName();

	public NativeAd(AdsFactory rootfactory){
		setRootFactory(rootfactory);
	}

    public String getAdTitle() {
        return mAdTitle;
    }
	public String getAd_body() {
		return ad_body;
	}
	public String getAd_iconUrl() {
		return ad_iconUrl;
	}
	public String getAd_imageUrl() {
		return ad_imageUrl;
	}

	public void setRootFactory(AdsFactory factory) {
		this.rootFactory = factory;
		cloneBaseData(factory);
	}

	public void applyNativeAd() {
		// A missing context or callback is only logged, and only the first missing one is
		// reported; the call still goes ahead with the null value.
		if (context == null) {
			Log.v(TAG, "Error:context don't have value");
		} else if (callback == null) {
			Log.v(TAG, "adListener don't have value");
		}
		applyNativeAd(context, callback);
	}

	public abstract void applyNativeAd(Context context, AdCallBack callback);


	public abstract void destroy();
	public abstract boolean isValidOfNative();

	public abstract void setPlaceId(int place_id);

	/**
	 * when ad realy show call this function
	 */
    public void whenShow(){
    }

    @SuppressWarnings("deprecation")
	public void defaultErrorHandle(AdCallBack callback , Context context){
    	// Does nothing if there is no root factory, no next factory, or the next factory returns
    	// null. Otherwise the fallback ad receives the same callback, so the listener hears from
    	// whichever provider answers.
    	if(rootFactory !=null && rootFactory.getNextFactory() != null){
    		// The generic getAD result is cast here by assignment to NativeAd.
    		NativeAd adds = rootFactory.getNextFactory().getAD(AdsFactory.ADTYPE_NATIVE);
    		if(adds != null){
    			adds.applyNativeAd(context, callback);
    		}
    	}
    }

    /**
	 * when need this ad init over a callback
	 */
    public void setCallback(AdCallBack callback) {
		this.callback = callback;
	}

	/**
	 * when request ad,need to init
	 */
	public void setContext(Context context){
		this.context = context;
		initEid(context);
	}

	/**
	 * return the time that request ad spent
	 * -1 if no request was started
	 */
	public long requestTime(){
		if(request_start_time == -1){
			Log.d(TAG, "no request");
			return -1;
		}
		// Example: a start of 5000 and a current time of 5800 returns 800 ms.
		return System.currentTimeMillis() - request_start_time;
	}

	protected void initEid(Context context){
		// The call-to-action id is assigned last, so a nonzero value marks the set as resolved. If
		// it resolves to 0, every later call looks up all six ids again.
		if(id_native_ad_call_to_action !=0 ){
			return;
		}
		// Each name is looked up with ObtainData.idOfId against the given context.
		id_native_ad_icon = ObtainData.idOfId(ID_NATIVE_AD_ICON, context);
		id_native_ad_title = ObtainData.idOfId(ID_NATIVE_AD_TITLE, context);
		id_native_ad_body = ObtainData.idOfId(ID_NATIVE_AD_BODY, context);
		id_native_ad_media = ObtainData.idOfId(ID_NATIVE_AD_MEDIA, context);
		id_native_ad_social_context = ObtainData.idOfId(ID_NATIVE_AD_SOCIAL_CONTEXT, context);
		id_native_ad_call_to_action = ObtainData.idOfId(ID_NATIVE_AD_CALL_TO_ACTION, context);
	}



	public abstract void registerForViewInteraction(View info, List<View> clickableViews);

	public abstract void unRegisterForViewInteraction(View info, List<View> clickableViews);
}
