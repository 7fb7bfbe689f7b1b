package com.galtenor.kxqp.model

import t6.c_2

/**
 * No equals or hashCode here, so instances compare by identity.
 */
class PayUiConfig {
    @c_2("bannerImg")
    var bannerImg: String? = null
        /**
         * The setters are private and nothing in this class assigns these fields. Each one stays
         * null unless it is written without going through its setter.
         */
        private set
    @c_2("payDialogOffImg")
    var payDialogOffImg: String? = null
        private set
    @c_2("payDialogOffText")
    var payDialogOffText: String? = null
        private set
    @c_2("payActivityOffImg")
    var payActivityOffImg: String? = null
        private set
    @c_2("payActivityOffText")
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
