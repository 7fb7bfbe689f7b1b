/*
 * Holds the bid, upload flags and source that every ad object carries and copies between objects.
 */
package com.galtenor.kxqp.ads;

public class BaseAd {
    /**
     * Separate bit values 1 and 2 stored in adFlagUpload.
     */
    public static final int UPLOAD_FLAG_SHOW = 0x001;
    public static final int UPLOAD_FLAG_CLICK = 0x002;

    private int adFlagUpload = 0;
    private String adBid;
    private int adSource = -1;

    //将baseAd 拷贝
    public boolean cloneBaseData(BaseAd baseAd) {
        if (baseAd != null) {
            setAdBid(baseAd.adBid);
            setAdFlagUpload(baseAd.adFlagUpload);
            setAdSource(baseAd.adSource);
            return true;
        }
        return false;
    }

    public String getAdBid() {
        return adBid;
    }

    public void setAdBid(String adBid) {
        this.adBid = adBid;
    }

    public int getAdFlagUpload() {
        return adFlagUpload;
    }

    public void setAdFlagUpload(int adFlagUpload) {
        this.adFlagUpload = adFlagUpload;
    }

    public int getAdSource() {
        return adSource;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }
}
