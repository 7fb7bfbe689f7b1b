/*
 * Holds pay screen settings read by Gson: a banner image URL and two image and text values keyed
 * for the pay dialog and the pay activity. Setters are private, so outside code only reads them.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class PayUiConfig {
    @SerializedName("bannerImg")
    var bannerImageUrl: String? = null
        private set
    @SerializedName("payDialogOffImg")
    var discountPicUrl: String? = null
        private set
    @SerializedName("payDialogOffText")
    var discountTextColor: String? = null
        private set
    @SerializedName("payActivityOffImg")
    var buyPicUrl: String? = null
        private set
    @SerializedName("payActivityOffText")
    var buyPicTextColor: String? = null
        private set

    /**
     * Labels use the JSON keys, not the property names. No equals or hashCode is defined, so
     * instances compare by reference.
     */
    override fun toString(): String {
        return "PayUiConfig{" +
                "bannerImg='" + bannerImageUrl + '\'' +
                ", payDialogOffImg='" + discountPicUrl + '\'' +
                ", payDialogOffText='" + discountTextColor + '\'' +
                ", payActivityOffImg='" + buyPicUrl + '\'' +
                ", payActivityOffText='" + buyPicTextColor + '\'' +
                '}'
    }
}
