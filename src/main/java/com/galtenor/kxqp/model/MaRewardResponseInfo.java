/*
 * Holds a reward-ad response that Gson maps into the nested Config and User objects through their
 * SerializedName keys. dataFormatValidation replaces a missing config or user with an empty object
 * and runs initParam to fill the derived Config fields. It then sets isLegal, which showIcon
 * checks before reading iconStatus. Objects that skip validation keep isLegal false and have
 * unfilled derived fields.
 */
package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.galtenor.kxqp.util.NumberFormatUtil;

/**
 * 激励广告返回信息
 */
public class MaRewardResponseInfo {

    @NonNull
    @Override
    public String toString() {
        return "MaRewardResponseInfo{" +
            "config=" + config +
            ", user=" + user +
            '}';
    }

    public Config config;
    public User user;

    // 通过 isLegal 判断数据接口是否正常返回
    public boolean isLegal;

    /**
     * 对数据的格式做校验，
     * 格式不合法则将对应的数据对象置为新建的空对象，并将 isLegal 置为 false
     */
    public static MaRewardResponseInfo dataFormatValidation(MaRewardResponseInfo info) {
        // A null input becomes a fresh instance via getEmptyInfo, which calls back here with a
        // non-null object, so the recursion stops after one level.
        if (info == null) {
            return getEmptyInfo();
        }
        boolean legal = true;
        if (info.user == null) {
            info.user = new User();
            legal = false;
        }
        if (info.config == null) {
            info.config = new Config();
            legal = false;
        }

        // 参数初始化
        info.initParam();

        // Set after initParam, so a response missing either part is still usable with zeroed
        // fields but reports not legal.
        info.isLegal = legal;
        return info;
    }

    /**
     * Both nested objects are created with zero numbers and null strings, and isLegal ends false.
     */
    public static MaRewardResponseInfo getEmptyInfo() {
        return dataFormatValidation(new MaRewardResponseInfo());
    }

    public void initParam() {
        if (config != null) {
            // For example, videoCountPreReward 3 and limitTime 5 give videoMaxCount 15.
            config.videoMaxCount = config.videoCountPreReward * config.limitTime;
            // vipTime is divided by 60 for the minute strings: vipTime 1800 gives 30 minutes, and
            // with limitTime 5 the maximum is 1800 * 5 / 60 = 150.
            config.vipTimeStr = NumberFormatUtil.formatShort(config.vipTime / 60d);
            config.vipMaxTimeStr = NumberFormatUtil.formatShort(config.vipTime * config.limitTime / 60d);
        }
    }

    public boolean showIcon() {
        // isLegal defaults to false, so an instance that never went through dataFormatValidation
        // shows no icon.
        if (!isLegal) {
            return false;
        }

        if (config == null) {
            return false;
        }

        // Only the value 1 shows the icon; any other status hides it.
        return config.iconStatus == 1;
    }


    public static class Config {
        @Override
        public String toString() {
            return "Config{" +
                "id='" + id + '\'' +
                ", iconStatus=" + iconStatus +
                ", imageUrl='" + imageUrl + '\'' +
                ", iconName='" + iconName + '\'' +
                ", limitTime=" + limitTime +
                ", vipTime=" + vipTime +
                ", videoCountPreReward=" + videoCountPreReward +
                ", vipTimeStr='" + vipTimeStr + '\'' +
                ", videoMaxCount=" + videoMaxCount +
                ", vipMaxTimeStr='" + vipMaxTimeStr + '\'' +
                '}';
        }

        /**
         * iconStatus : 1 时显示图标
         * imageUrl : 图标 url
         * iconName : 图标名字
         * vipTimeStr : 数据处理需要用到，在 initParam 中初始化
         * videoMaxCount : 数据处理需要用到，在 initParam 中初始化
         */

        public String id;
        @SerializedName("icon_status")
        public int iconStatus;
        @SerializedName("icon_url")
        public String imageUrl;
        @SerializedName(value = "icon_name")
        public String iconName;
        /**
         * Read from ech_total, this is the multiplier for both videoMaxCount and vipMaxTimeStr.
         */
        @SerializedName(value = "ech_total")
        public int limitTime;
        @SerializedName(value = "vip_time")
        public double vipTime;
        @SerializedName(value = "vip_avg_num")
        public int videoCountPreReward;

        /**
         * 时长（分钟）
         */
        public String vipTimeStr;
        /**
         * 最大视频广告次数
         */
        public int videoMaxCount;
        /**
         * 最大时长（分钟）
         */
        public String vipMaxTimeStr;
    }

    /**
     * Counters read straight from the response; nothing in this class derives or checks them.
     */
    public static class User {

        @Override
        public String toString() {
            return "User{" +
                "leftExchangeNum=" + leftExchangeNum +
                ", leftWatchNum=" + leftWatchNum +
                ", exchangeTime=" + exchangeTime +
                '}';
        }

        @SerializedName(value = "sur_look_num")
        public int leftExchangeNum;
        @SerializedName(value = "can_num")
        public int leftWatchNum;
        @SerializedName(value = "ald_ech_num")
        public int exchangeTime;
    }

}
