/*
 * Abstract contract for rewarded video ads: subclasses implement init, load, isReady, show and the
 * lifecycle calls, reporting through a RewardListener, while the base keeps only the context, the
 * listener and a started flag.
 */
package com.galtenor.kxqp.ads.base;

import android.content.Context;

import com.galtenor.kxqp.ads.listener.RewardListener;

public abstract class BaseRewardAd {
    /**
     * Fixed set of failure states passed to RewardListener's failure callbacks; the private
     * constructor means only these four instances exist, so they can be compared by reference.
     */
    public static class LoadState {
        public static final LoadState REQUESTING = new LoadState("Ad is requesting", 0X01);
        public static final LoadState NOT_LOADED = new LoadState("Ad has not loaded", 0X02);
        public static final LoadState REQUEST_FAILED = new LoadState("Request failed", 0X03);
        public static final LoadState REWARD_ERROR = new LoadState("Reward error", 0X04);

        private final int code;
        private final String description;

        private LoadState(String description, int code) {
            this.description = description;
            this.code = code;
        }
    }


    protected Context context;

    protected RewardListener listener;

    /**
     * Changes only through setStarted; the base class never sets it on its own.
     */
    protected boolean started;

    public boolean getStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * 激励视频加载方法
     *
     * @param applicationContext
     * @param listener
     */
    public abstract void load(Context applicationContext, RewardListener listener);

    /**
     * 激励视频是否准备完成
     *
     * @return
     */
    public abstract boolean isReady();

    /**
     * 显示激励
     */
    public abstract void show();

    public abstract void init(Context context, RewardListener listener);

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();
}
