/*
 * Base for native ads. It holds the text and image fields a subclass fills, the callback and
 * context, and the root factory whose BaseAd data is copied in. Subclasses implement applying,
 * validating, destroying and click registration.
 */
package com.galtenor.kxqp.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.ads.splash.AdCallback;

import java.util.List;

public abstract class BaseNativeAd extends BaseAd{
    /**
     * Uses the runtime subclass name, so each concrete ad logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    protected String ad_body;
    protected String mAdTitle;
    protected String ad_iconUrl;
    protected String ad_imageUrl;
    protected AdCallback callback;
    /**
     * -1 means no request started. Subclasses set it when a request begins.
     */
    protected long request_start_time = -1;
    protected Context mContext;

    protected BaseFactory rootFactory;


    /**
     * 所有广告都必须设置下刷id
     * @param placeId
     */
    public abstract void setPlaceId(int placeId);

    public long requestTime() {
        // Returns -1 before any request, otherwise the milliseconds since request_start_time.
        if (request_start_time == -1) {
            Log.d(TAG, "no request");
            return -1;
        }
        return System.currentTimeMillis() - request_start_time;
    }

    public void setCallback(AdCallback adCallback) {
        this.callback = adCallback;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public abstract void applyNativeAd(Activity activity, AdCallback adCallback);

    public String getAdTitle() {
        return mAdTitle;
    }


    //是否有效
    public abstract boolean isValidOfNative();
    //销毁广告
    public abstract void destroy();
    //显示时做的事
    public void whenShow() {};
    //Native 凭此holder 进行设置点击View
    public abstract void registerForViewInteraction(View convertView, List<View> clickView);
    //取消对应控件点击，然后重绘的时候，需要注意
    public abstract void unRegisterForViewInteraction(View convertView, List<View> clickView);
    //拷贝其他地属性，用来跨原生的导致的
    public void setRootFactory(BaseFactory factory) {
        // Copies bid, upload flags and source from the factory. With a null factory the copy is
        // skipped and the current values stay.
        rootFactory = factory;
        cloneBaseData(rootFactory);
    };

    public BaseNativeAd(BaseFactory factory) {
        setRootFactory(factory);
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
}
