package com.galtenor.kxqp.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * data starts as an empty list, and getData returns that same list, so callers add to it directly.
 */
public class UsedStartAppConfigBean {
    @SerializedName("data")
    private List<UsedDataBean> data = new ArrayList<>();

    public List<UsedDataBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "UsedStartAppConfigBean{" +
                "data=" + data +
                '}';
    }

    public static class UsedDataBean {
        @SerializedName("pkg")
        private String pkg;

        /**
         * tip_id can change after construction, while pkg has no setter.
         */
        public void setTipId(int tipId) {
            this.tip_id = tipId;
        }

        @SerializedName("tip_id")
        private int tip_id;

        public UsedDataBean(String pkg, int tip_id, int push_id) {
            this.pkg = pkg;
            this.tip_id = tip_id;
        }

        public String getPkg() {
            return pkg;
        }

        public int getTipId() {
            return tip_id;
        }

        @Override
        public String toString() {
            return "UsedDataBean{" +
                    "pkg='" + pkg + '\'' +
                    ", tip_id=" + tip_id +
                    '}';
        }
    }
}
