/*
 * Holds five public strings for pay UI images and texts, with no checks on their contents;
 * toString prints each value in single quotes, showing a missing one as null.
 */
package com.galtenor.kxqp.model;

public class PayUiConfig {
    public String bannerImg;
    public String payDialogOffImg;
    public String payDialogOffText;
    public String payActivityOffImg;
    public String payActivityOffText;

    @Override
    public String toString() {
        return "PayUiConfig{" +
                "bannerImg='" + bannerImg + '\'' +
                ", payDialogOffImg='" + payDialogOffImg + '\'' +
                ", payDialogOffText='" + payDialogOffText + '\'' +
                ", payActivityOffImg='" + payActivityOffImg + '\'' +
                ", payActivityOffText='" + payActivityOffText + '\'' +
                '}';
    }
}
