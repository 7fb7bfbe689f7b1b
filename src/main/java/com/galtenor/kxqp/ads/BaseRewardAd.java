/*
 * Contract for reward ads: preload or load, check isLoaded, show, and forward lifecycle calls.
 * Errors are reported through a fixed set of RewardError instances.
 */
package com.galtenor.kxqp.ads;

import android.content.Context;

public abstract class BaseRewardAd extends BaseAd {
    protected Context mContext;
    protected RewardAdCallback mCallback;
    /**
     * Nothing in this base class changes the flag. Subclasses or callers set it through
     * setRequesting.
     */
    protected boolean mRequesting;

    public boolean isRequesting() {
        return mRequesting;
    }

    public void setRequesting(boolean requesting) {
        mRequesting = requesting;
    }

    public abstract void preload(Context context, RewardAdCallback callback);
    public abstract void load(Context context,RewardAdCallback callback);
    public abstract boolean isLoaded();
    public abstract void show();
    public abstract void resume();
    public abstract void pause();
    public abstract void destroy();


    /**
     * Only the four shared instances exist, because the constructor is private. Their codes run
     * from 1 to 4, so callers can compare either the instance or the code.
     */
    public static class RewardError {

        public final static int ERROR_CODE_REQUESTING = 1;
        public final static int ERROR_CODE_HAS_NOT_LOADED = 2;
        public final static int ERROR_CODE_REQUEST_FAILED = 3;
        public final static int ERROR_CODE_REWARD_ERROR = 4;

        public final static RewardError REQUESTING
                = new RewardError("Ad is requesting", ERROR_CODE_REQUESTING);
        public final static RewardError NOT_LOADED
                = new RewardError("Ad has not loaded", ERROR_CODE_HAS_NOT_LOADED);
        public final static RewardError REQUEST_FAILED
                = new RewardError("Request failed", ERROR_CODE_REQUEST_FAILED);

        public final static RewardError REWARD_ERROR
                = new RewardError("Reward error", ERROR_CODE_REWARD_ERROR);

        private String errorMsg;
        private int errorCode;

        private RewardError(String errorMsg, int errorCode) {
            this.errorMsg = errorMsg;
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
