/*
 * Builds pay-related UI from a PayUiConfig and billing SkuDetails: a promotional banner ad,
 * colored discount and activity labels, subscription price fields, and a remove-ad click handler.
 * Each config-driven method reads SkuConfigUtil.getPayUiConfig again on every call and returns
 * early when it is null, so callers need no config check of their own. Glide loads run
 * asynchronously. The banner append, and text colors that depend on a background image, happen
 * only inside the load's success callback. Both price methods delegate to updatePriceViews, which
 * compares the quarterly and yearly amounts against 3 and 12 times the monthly amount. The click
 * handlers set a PayState pay scene and send a statistics event before opening the pay screen or
 * dialog.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.app.main.StatisticsBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galtenor.kxqp.ads.model.AdNativeView;
import com.galtenor.kxqp.ads.res.R;
import com.galtenor.kxqp.ads.view.NativeBanner;
import com.galtenor.kxqp.model.PayUiConfig;
import com.galtenor.kxqp.pay.SkuManager;
import com.galtenor.kxqp.pay.util.SkuConfigUtil;
import com.galtenor.kxqp.ui.NewPayActivity;

import java.util.Collections;

/**
 * Holds only static helpers and keeps no fields, so nothing carries over between calls.
 */
public class PayUiUtil {
    /**
     * 初始化 VIP 促销 Banner
     */
    public static void showPayBanner(Context context, NativeBanner vipCardFloatingAd) {
        // A null config means no banner at all, and nothing is appended to vipCardFloatingAd.
        final PayUiConfig uiConfig = SkuConfigUtil.getPayUiConfig(context);
        if (uiConfig == null) return;

        //如果图片没了，不显示 banner
        if (TextUtils.isEmpty(uiConfig.bannerImg)) return;

        // A new share layout is inflated on every call, so two calls append two banner entries
        // once both images have loaded.
        View shareLayout = ResourceUtil.inflateLayout(context, R.layout.layout_share);
        ImageView shareImage = shareLayout.findViewById(R.id.image);
        // Glide decodes the banner URL as a Bitmap at 360x180 dp into shareImage; the layout
        // becomes an ad entry only after this load succeeds.
        Glide.with(context)
                .asBitmap()
                .load(uiConfig.bannerImg)
                .listener(new RequestListener<Bitmap>() {
                    // Returning false leaves failure handling to Glide; on this path the banner is
                    // never appended and the inflated layout is dropped.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        LogUtil.logDebug("PayUiUtil", "onLoadFailed: ");
                        return false;
                    }

                    // Returning false lets Glide still set the bitmap on shareImage; the click
                    // listener, the strings and the ad wrapping are created only here, after a
                    // successful load.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.logDebug("PayUiUtil", "onResourceReady: ");
                        String adTitle = ResourceUtil.getString(context, R.string.get_vip);
                        String description = ResourceUtil.getString(context, R.string.pay_banner_description);
                        // The pay scene is set before the statistics event is sent and before the
                        // pay activity is launched, so the scene is already in place when
                        // NewPayActivity starts.
                        shareLayout.setOnClickListener((View v) -> {
                            PayState.setPayScene(16);
                            StatisticsBuilder.create()
                                    .reset()
                                    .description("点击VIP促销Banner")
                                    .priKey1(38000)
                                    .priKey2(2)
                                    .intKey0()
                                    .buildImmediate(context);
                            context.startActivity(NewPayActivity.createIntent(context));
                        });
                        // createType3 wraps the whole inflated layout with the get_vip title and
                        // the banner description, and it is appended as a one-element list.
                        AdNativeView adNativeView = AdNativeView.createType3(context, shareLayout, adTitle, description);
                        vipCardFloatingAd.appendAds(Collections.singletonList(adNativeView));
                        return false;
                    }
                })
                .override(ResourceUtil.dpToPx(context, 360.0F), ResourceUtil.dpToPx(context, 180.0F))
                .into(shareImage);
    }

    /**
     * 折扣标签(后台 Dialog)样式配置
     */
    public static void applyPayDialogOffStyle(Context context, @Nullable TextView payDialogOffTopRight, @Nullable TextView payDialogOffTopLeft) {
        // Either label may be null and is then skipped; with no config, neither view is changed.
        final PayUiConfig uiConfig = SkuConfigUtil.getPayUiConfig(context);
        if (uiConfig == null) return;

        // Two modes. With no image URL, only the text color is applied, and at once. With an image
        // URL, each view gets the background, and its text color is applied only after that
        // background loads, so a failed load leaves the old text color.
        if (TextUtils.isEmpty(uiConfig.payDialogOffImg)) {
            //背景图为空，另外检查文字颜色
            if (!TextUtils.isEmpty(uiConfig.payDialogOffText)) {
                //文字颜色
                if (payDialogOffTopRight != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse (a value such as "#FF3300" parses); the catch means only this view
                    // keeps its current color.
                    try {
                        payDialogOffTopRight.setTextColor(Color.parseColor(uiConfig.payDialogOffText));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (payDialogOffTopLeft != null) {
                    try {
                        payDialogOffTopLeft.setTextColor(Color.parseColor(uiConfig.payDialogOffText));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            //背景图有效
            if (payDialogOffTopRight != null) {
                //背景图
                GlideUtil.loadBackground(context,
                        uiConfig.payDialogOffImg,
                        R.drawable.discount_sign_pay_dialog,
                        payDialogOffTopRight,
                        new RequestListener<Drawable>() {
                            // Returning false lets Glide handle the failure in its usual way; the
                            // text color is not touched on this path.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            // Returning false lets the drawable still reach the view; the color is
                            // set here so it changes together with the new background.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                //文字颜色
                                if (!TextUtils.isEmpty(uiConfig.payDialogOffText)) {
                                    try {
                                        payDialogOffTopRight.setTextColor(Color.parseColor(uiConfig.payDialogOffText));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                return false;
                            }
                        });
            }
            // The left label gets its own load and listener, so its text color depends only on its
            // own load result.
            if (payDialogOffTopLeft != null) {
                //背景图
                GlideUtil.loadBackground(context,
                        uiConfig.payDialogOffImg,
                        R.drawable.discount_sign_pay_dialog,
                        payDialogOffTopLeft,
                        new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                                    dataSource, boolean isFirstResource) {
                                //文字颜色
                                if (!TextUtils.isEmpty(uiConfig.payDialogOffText)) {
                                    try {
                                        payDialogOffTopLeft.setTextColor(Color.parseColor(uiConfig.payDialogOffText));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                return false;
                            }
                        });
            }
        }
    }

    /**
     * 促销活动标签(后台获取)样式配置
     */
    public static void applyPayActivityOffStyle(Context context, @Nullable TextView payActivityOffTopRight, @Nullable TextView payActivityOffTopLeft) {
        // Same flow as applyPayDialogOffStyle, but driven by the payActivityOff* fields; it reuses
        // the same bundled drawable resource.
        final PayUiConfig uiConfig = SkuConfigUtil.getPayUiConfig(context);
        if (uiConfig == null) return;

        if (TextUtils.isEmpty(uiConfig.payActivityOffImg)) {
            //背景图为空，另外检查文字颜色
            if (!TextUtils.isEmpty(uiConfig.payActivityOffText)) {
                //文字颜色
                if (payActivityOffTopRight != null) {
                    // An unparseable color string is caught per view, so the left label is still
                    // tried below.
                    try {
                        payActivityOffTopRight.setTextColor(Color.parseColor(uiConfig.payActivityOffText));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (payActivityOffTopLeft != null) {
                    try {
                        payActivityOffTopLeft.setTextColor(Color.parseColor(uiConfig.payActivityOffText));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            //背景图有效
            if (payActivityOffTopRight != null) {
                //背景图
                GlideUtil.loadBackground(context,
                        uiConfig.payActivityOffImg,
                        R.drawable.discount_sign_pay_dialog,
                        payActivityOffTopRight,
                        new RequestListener<Drawable>() {
                            // A failed load leaves this label's text color unchanged.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            // The text color is applied only here, after the background has
                            // loaded.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                //文字颜色
                                if (!TextUtils.isEmpty(uiConfig.payActivityOffText)) {
                                    try {
                                        payActivityOffTopRight.setTextColor(Color.parseColor(uiConfig.payActivityOffText));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                return false;
                            }
                        });
            }
            if (payActivityOffTopLeft != null) {
                //背景图
                GlideUtil.loadBackground(context,
                        uiConfig.payActivityOffImg,
                        R.drawable.discount_sign_pay_dialog,
                        payActivityOffTopLeft,
                        new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                                    dataSource, boolean isFirstResource) {
                                //文字颜色
                                if (!TextUtils.isEmpty(uiConfig.payActivityOffText)) {
                                    try {
                                        payActivityOffTopLeft.setTextColor(Color.parseColor(uiConfig.payActivityOffText));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                return false;
                            }
                        });
            }
        }
    }

    /**
     * 填写各个可订阅类型的具体价格字段
     */
    public static void fillPriceViews(Context context,
                                      SkuDetails monthDetail,
                                      SkuDetails quarterDetail,
                                      SkuDetails yearDetail,

                                      TextView quarterPrice,
                                      @Nullable TextView quarterMonthPrice,
                                      TextView quarterDiscount,

                                      TextView yearPrice,
                                      @Nullable TextView yearMonthPrice,
                                      TextView yearDiscount) {
        // Passes true, which selects the discount_percentage2 format for both discount badges.
        updatePriceViews(context,
                monthDetail, quarterDetail, yearDetail,
                quarterPrice, quarterMonthPrice, quarterDiscount,
                yearPrice, yearMonthPrice, yearDiscount,
                true);
    }

    /**
     * 填写各个可订阅类型的具体价格字段, 折扣百分比格式不同
     */
    public static void fillPriceViewsAlt(Context context,
                                         SkuDetails monthDetail,
                                         SkuDetails quarterDetail,
                                         SkuDetails yearDetail,

                                         TextView quarterPrice,
                                         @Nullable TextView quarterMonthPrice,
                                         TextView quarterDiscount,

                                         TextView yearPrice,
                                         @Nullable TextView yearMonthPrice,
                                         TextView yearDiscount) {
        // Passes false, which selects discount_percentage1; the prices and the visibility rules
        // are the same as in fillPriceViews.
        updatePriceViews(context,
                monthDetail, quarterDetail, yearDetail,
                quarterPrice, quarterMonthPrice, quarterDiscount,
                yearPrice, yearMonthPrice, yearDiscount,
                false);
    }

    /**
     * 更新各个可订阅类型的具体价格字段
     */
    public static void updatePriceViews(Context context,
                                        SkuDetails monthDetail,
                                        SkuDetails quarterDetail,
                                        SkuDetails yearDetail,

                                        TextView quarterPrice,
                                        @Nullable TextView quarterMonthPrice,
                                        TextView quarterDiscount,

                                        TextView yearPrice,
                                        @Nullable TextView yearMonthPrice,
                                        TextView yearDiscount,
                                        boolean boolDeductionFormatVisible) {
        // Without the monthly SKU there is no baseline for the discounts, so all six views are
        // hidden, including the optional per-month ones when they are present.
        if (monthDetail == null) {
            //都不显示
            quarterDiscount.setVisibility(View.GONE);
            quarterPrice.setVisibility(View.GONE);
            if (quarterMonthPrice != null) {
                quarterMonthPrice.setVisibility(View.GONE);
            }
            yearDiscount.setVisibility(View.GONE);
            yearPrice.setVisibility(View.GONE);
            if (yearMonthPrice != null) {
                yearMonthPrice.setVisibility(View.GONE);
            }
            return;
        }
        // The currency prefix comes from the monthly SKU only and is reused for the quarterly and
        // yearly strings.
        String payPrefix = SkuManager.extractSkuPrefix(monthDetail);
        // The amounts from e() are compared with each other directly and divided by 1,000,000 only
        // when formatted for display.
        long monthPriceAmount = monthDetail.e();

        //一季度
        if (quarterDetail == null) {
            //季费
            quarterDiscount.setVisibility(View.GONE);
            quarterPrice.setVisibility(View.GONE);
            if (quarterMonthPrice != null) {
                quarterMonthPrice.setVisibility(View.GONE);
            }
        } else {
            long quarterPriceAmount = quarterDetail.e();

            // Trace: monthly 5,000,000 and quarterly 12,000,000 give 15,000,000 here; offRate is
            // 3,000,000 / 15,000,000 = 0.2, so the badge shows 20, the total reads prefix plus
            // formatMoney(15.0) and the average reads formatMoney(4.0).
            double realMonthPrice = monthPriceAmount * 3;
            //一季度价格需要比 三个月的价格低才显示折扣，否则不显示
            if ((realMonthPrice > quarterPriceAmount)) {
                double offRate = (realMonthPrice - quarterPriceAmount) / (double) realMonthPrice;
                // A discount of 1% or less hides only the badge; the prices are still shown. For
                // example, 30,000,000 against 29,800,000 gives about 0.0067.
                if (offRate > 0.01) {
                    // Math.floor and the int cast truncate, so an offRate of 0.199 shows 19 and
                    // never rounds up.
                    quarterDiscount.setText(
                            ResourceUtil.getFormattedString(context,
                                    boolDeductionFormatVisible ? R.string.discount_percentage2 : R.string.discount_percentage1,
                                    new Object[]{(int) (Math.floor(offRate * 100))}
                            ));
                    quarterDiscount.setVisibility(View.VISIBLE);
                } else {
                    //无折扣，不显示
                    quarterDiscount.setVisibility(View.GONE);
                }
                //总价
                quarterPrice.setText(payPrefix + NumberFormatUtil.formatMoney(((double) realMonthPrice) / (1000 * 1000)));
                // The total set just above is the three-month cost at the monthly rate, while the
                // average below is computed from the actual quarterly amount.
                quarterPrice.setVisibility(View.VISIBLE);
                //平均月费
                if (quarterMonthPrice != null) {
                    // The per-month average is the quarterly amount / 3 / 1,000,000, placed inside
                    // the dialog_calculate_month_price string.
                    String averagePrice = payPrefix + NumberFormatUtil.formatMoney(((double) quarterPriceAmount) / 3 / (1000 * 1000));
                    quarterMonthPrice.setText(ResourceUtil.getFormattedString(context, R.string.dialog_calculate_month_price, new Object[]{averagePrice}));
                    quarterMonthPrice.setVisibility(View.VISIBLE);
                }
            } else {
                //与一个月的包月一样. 不显示
                quarterDiscount.setVisibility(View.GONE);
                // Reached when the quarter costs the same as or more than three months, so no zero
                // or negative discount is ever shown.
                quarterPrice.setVisibility(View.GONE);
                if (quarterMonthPrice != null) {
                    quarterMonthPrice.setVisibility(View.GONE);
                }
            }
        }


        //一年
        if (yearDetail == null) {
            //年费
            yearDiscount.setVisibility(View.GONE);
            yearPrice.setVisibility(View.GONE);
            if (yearMonthPrice != null) {
                yearMonthPrice.setVisibility(View.GONE);
            }
        } else {
            long yearPriceAmount = yearDetail.e();

            // Same rules with a factor of 12: monthly 5,000,000 and yearly 48,000,000 give
            // 60,000,000, an offRate of 0.2, a badge of 20, a total of formatMoney(60.0) and an
            // average of formatMoney(4.0).
            double realMonthPrice = monthPriceAmount * 12;
            //一年价格需要比 12个月的价格低才显示折扣，否则不显示
            if ((realMonthPrice > yearPriceAmount)) {
                double offRate = (realMonthPrice - yearPriceAmount) / (double) realMonthPrice;
                if (offRate > 0.01) {
                    yearDiscount.setText(
                            ResourceUtil.getFormattedString(context,
                                    boolDeductionFormatVisible ? R.string.discount_percentage2 : R.string.discount_percentage1,
                                    new Object[]{(int) (Math.floor(offRate * 100))}));
                    yearDiscount.setVisibility(View.VISIBLE);
                } else {
                    //无折扣，不显示
                    yearDiscount.setVisibility(View.GONE);
                }
                //总价
                yearPrice.setText(payPrefix + NumberFormatUtil.formatMoney(((double) realMonthPrice) / (1000 * 1000)));
                // As with the quarter, the total shown is the twelve-month cost at the monthly
                // rate, not the yearly amount.
                yearPrice.setVisibility(View.VISIBLE);
                //平均月费
                if (yearMonthPrice != null) {
                    // The average divides the actual yearly amount by 12 and then by 1,000,000.
                    String averagePrice = payPrefix + NumberFormatUtil.formatMoney(((double) yearPriceAmount) / 12 / (1000 * 1000));
                    yearMonthPrice.setText(ResourceUtil.getFormattedString(context, R.string.dialog_calculate_month_price, new Object[]{averagePrice}));
                    yearMonthPrice.setVisibility(View.VISIBLE);
                }
            } else {
                //与一个月的包月一样. 不显示
                yearDiscount.setVisibility(View.GONE);
                yearPrice.setVisibility(View.GONE);
                if (yearMonthPrice != null) {
                    yearMonthPrice.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置 去广告按键 行为
     */
    public static void setupRemoveAdButton(Activity context, NativeBanner freeTrialLiteFloatingAd) {
        // getRemoveAdView() must return a view; setOnClickListener replaces any earlier listener,
        // so repeated calls do not stack handlers.
        freeTrialLiteFloatingAd.getRemoveAdView().setOnClickListener(v -> {
            // The scene is set before the statistics event and before the dialog opens, in the
            // same order as the banner click; the dialog is opened with the value 5.
            PayState.setPayScene(15);
            StatisticsBuilder.create()
                    .reset()
                    .description("点击Banner去广告")
                    .priKey1(38000)
                    .priKey2(3)
                    .intKey0()
                    .buildImmediate(context);
            PayDialogs.showPayDialog(context, 5);
        });
    }
}
