package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * No equals or hashCode here, so instances compare by identity.
 */
class PayUiConfig {
    @SerializedName("bannerImg")
    var bannerImg: String? = null
        /**
         * The setters are private and nothing in this class assigns these fields. Each one stays
         * null unless it is written without going through its setter.
         */
        private set
    @SerializedName("payDialogOffImg")
    var payDialogOffImg: String? = null
        private set
    @SerializedName("payDialogOffText")
    var payDialogOffText: String? = null
        private set
    @SerializedName("payActivityOffImg")
    var payActivityOffImg: String? = null
        private set
    @SerializedName("payActivityOffText")
    var payActivityOffText: String? = null
        private set

    override fun toString(): String {
        return "PayUiConfig{" +
                "bannerImg='" + bannerImg + '\'' +
                ", payDialogOffImg='" + payDialogOffImg + '\'' +
                ", payDialogOffText='" + payDialogOffText + '\'' +
                ", payActivityOffImg='" + payActivityOffImg + '\'' +
                ", payActivityOffText='" + payActivityOffText + '\'' +
                '}'
    }
}
