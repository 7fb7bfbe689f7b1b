package com.galtenor.kxqp.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Fields are private and only data has a getter; code, message and service are read just by
 * toString.
 */
public class StartAppConfigBean {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private List<DataBean> data;
    @SerializedName("service")
    private String service;

    /**
     * Returns the list itself, not a copy, and returns null if no data was set.
     */
    public List<DataBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "\nStartAppConfigBean{" +
                "\ncode=" + code +
                ",\nmessage=" + message +
                ",\ndata=" + data +
                ", \nservice=" + service +
                '}';
    }

    /**
     * push_id is stored but has no getter; only pkg, tip and tip_id are exposed.
     */
    public static class DataBean {
        @SerializedName("pkg")
        private String pkg;

        @SerializedName("tip")
        private TipBean tip;
        @SerializedName("push_id")
        private int push_id;
        @SerializedName("tip_id")
        private int tip_id;

        public String getPkg() {
            return pkg;
        }

        public TipBean getTip() {
            return tip;
        }

        /**
         * This tip_id is separate from TipBean's tip_id; both come from a "tip_id" key, at
         * different levels of the JSON.
         */
        public int getTipId() {
            return tip_id;
        }

        @Override
        public String toString() {
            return "\nDataBean{" +
                    "pkg=" + pkg +
                    ", tip=" + tip +
                    '}';
        }

        /**
         * Most fields have getters; tip_md5 and tip_size show up only in toString.
         */
        public static class TipBean {
            @SerializedName("tip_id")
            private int tip_id;
            @SerializedName("tip_type")
            private int tip_type;
            @SerializedName("tip_title")
            private String tip_title;
            @SerializedName("tip_content")
            private String tip_content;
            @SerializedName("tip_h5")
            private String tip_h5;
            @SerializedName("tip_url")
            private String tip_url;
            @SerializedName("tip_md5")
            private String tip_md5;
            @SerializedName("tip_size")
            private int tip_size;
            @SerializedName("tip_action")
            private int tip_action;
            @SerializedName("target_pkg")
            private String target_pkg;
            @SerializedName("market")
            private int market;

            public int getMarket() {
                return market;
            }

            public String getTargetPkg() {
                return target_pkg;
            }

            public int getTipAction() {
                return tip_action;
            }

            public String getTipContent() {
                return tip_content;
            }

            public String getTipH5() {
                return tip_h5;
            }

            public int getTipId() {
                return tip_id;
            }

            public String getTipTitle() {
                return tip_title;
            }

            public int getTipType() {
                return tip_type;
            }

            public String getTipUrl() {
                return tip_url;
            }

            /**
             * The only setter here, so tip_id can change after parsing while the other fields keep
             * their parsed values.
             */
            public void setTipId(int tipId) {
                this.tip_id = tipId;
            }

            @Override
            public String toString() {
                return "TipBean{" +
                        "tip_id='" + tip_id + '\'' +
                        "tip_title='" + tip_title + '\'' +
                        "tip_content='" + tip_content + '\'' +
                        "tip_h5='" + tip_h5 + '\'' +
                        "tip_url='" + tip_url + '\'' +
                        "tip_md5='" + tip_md5 + '\'' +
                        "tip_size='" + tip_size + '\'' +
                        "tip_type='" + tip_type + '\'' +
                        ", tip_action='" + tip_action + '\'' +
                        ", target_pkg='" + target_pkg + '\'' +
                        ", market='" + market + '\'' +
                        '}' + '\n';
            }

        }
    }
}
