/*
 * Shows a swipeable carousel of banner ads in a ViewPager, with a row of indicator dots and a
 * title and description for the current page. The constructor inflates the layout and seeds the
 * adapter with a share banner. It also starts an asynchronous image load that appends a pay banner
 * once the bitmap is ready. setAds replaces type 1 and type 2 entries and updateAds replaces only
 * type 1 entries; both pause auto-scroll, rebuild the pages, refresh the texts and restart it.
 * Auto-scroll is a self-reposting main-thread Handler message that starts on attach or idle and
 * stops on detach or drag.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galtenor.lib.base.R;
import com.galtenor.kxqp.ads.model.BannerAd;
import com.galtenor.kxqp.ads.config.AdConfig;
import com.galtenor.kxqp.model.PayUiConfig;
import com.galtenor.kxqp.pay.util.PayUtils;
import com.galtenor.kxqp.ui.NewPayActivity;
import com.platform.core.util.AppUtils;
import com.platform.core.util.EventTracker;
import com.platform.core.util.PackageUtils;
import com.platform.core.util.ViewUtils;
import com.platform.core.util.log.Logger;
import com.platform.core.ShareActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NativeBanner extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * Read once at class load from the "b_total" preference, default 0; because it is static
     * final, later changes to that preference are not seen until the class is loaded again.
     */
    public static final int totalBannerCount = AdConfig.prefs.getInt("b_total", 0);
    /**
     * Cap used by canAddMore; it equals totalBannerCount.
     */
    public static final int maxVisibleBanners = totalBannerCount;
    // banner自动轮播的毫秒周期
    public static final long autoScrollDelayMillis = TimeUnit.SECONDS.toMillis(3);
    private final BannerAdapter adapter;
    private final TextView titleView;
    private final TextView descriptionView;
    private final Context context;
    private final LinearLayout indicatorLayout;
    private final ViewPager viewPager;
    private final int displayType;
    /**
     * Guards startAutoScroll so only one tick message is pending at a time.
     */
    private boolean autoScrolling = false;
    /**
     * Each message 1 advances one page and posts the next one, so the loop runs until
     * stopAutoScroll removes the pending message.
     */
    private final Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                scrollToNext();
                scrollHandler.sendEmptyMessageDelayed(1, autoScrollDelayMillis);
            }
        }
    };

    public NativeBanner(Context context) {
        this(context, null);
    }

    public NativeBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        displayType = 1;
        this.context = context;
        View view = ViewUtils.inflate(context, R.layout.layout_native_banner);
        viewPager = view.findViewById(R.id.viewpager_native_ad);
        indicatorLayout = view.findViewById(R.id.ll_indicator);
        indicatorLayout.setVisibility(GONE);
        titleView = view.findViewById(R.id.title);
        titleView.setVisibility(GONE);
        descriptionView = view.findViewById(R.id.text);
        descriptionView.setVisibility(GONE);
        addView(view);

        // Created after indicatorLayout is assigned, because the adapter's constructor adds the
        // share banner's indicator to that layout.
        adapter = new BannerAdapter();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // updateTexts needs the adapter to already hold an ad, since getCurrentAd indexes the list
        // by the pager's current item.
        updateTexts();
        loadPayBanner(this.context);
    }

    /**
     * Null or empty input is ignored and keeps the current banners. Stopping first removes any
     * pending tick, so scrollToNext does not run against a list that is being rebuilt.
     */
    public void setAds(List<BannerAd> ads) {
        Logger.d("NativeBanner", "updateView: ");
        if (ads == null || ads.isEmpty()) {
            return;
        }
        stopAutoScroll();
        adapter.resetAds(ads);
        adapter.notifyDataSetChanged();
        updateTexts();
        startAutoScroll();
    }

    /**
     * Unlike setAds, keeps type 2 entries and removes only type 1 before appending; the pay banner
     * arrives this way.
     */
    public void updateAds(List<BannerAd> ads) {
        Logger.d("NativeBanner", "updateView: ");
        if (ads == null || ads.isEmpty()) {
            return;
        }
        stopAutoScroll();
        adapter.appendAds(ads);
        adapter.notifyDataSetChanged();
        updateTexts();
        startAutoScroll();
    }

    public void setAd(BannerAd ad) {
        if (ad == null) {
            return;
        }
        setAds(Collections.singletonList(ad));
    }

    /**
     * With one page or none there is nothing to rotate. removeMessages before sending keeps a
     * single pending tick.
     */
    private void startAutoScroll() {
        if (autoScrolling || adapter.getCount() <= 1) {
            return;
        }
        scrollHandler.removeMessages(1);
        scrollHandler.sendEmptyMessageDelayed(1, autoScrollDelayMillis);
        autoScrolling = true;
    }

    private void stopAutoScroll() {
        if (!autoScrolling) {
            return;
        }
        scrollHandler.removeMessages(1);
        autoScrolling = false;
    }

    /**
     * Wraps to the first page: with 3 pages and current item 2, nextItem becomes 3, which equals
     * the count, so it resets to 0.
     */
    private void scrollToNext() {
        int currentItem = viewPager.getCurrentItem();
        int nextItem = currentItem + 1;
        if (nextItem == adapter.getCount()) {
            nextItem = 0;
        }
        viewPager.setCurrentItem(nextItem, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTexts();
    }

    /**
     * Precondition: the adapter holds at least one ad, otherwise ads.get in getCurrentAd throws
     * IndexOutOfBoundsException.
     */
    public void updateTexts() {
        updateIndicators();
        BannerAd bannerAd = adapter.getCurrentAd();

        String title = bannerAd.getTitle();
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
        String description = bannerAd.getDescription();
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(GONE);
        } else {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(description);
        }
    }

    /**
     * Dots are shown only for two or more ads; the enabled state marks the dot of the current ad.
     */
    private void updateIndicators() {
        List<BannerAd> ads = adapter.getAds();
        final boolean isVisible = ads.size() > 1;
        indicatorLayout.setVisibility(isVisible ? VISIBLE : GONE);
        if (!isVisible) {
            return;
        }
        BannerAd current = adapter.getCurrentAd();
        for (BannerAd ad : ads) {
            // 只有当前Banner的指示点为选中状态
            ad.getIndicator().setEnabled(ad == current);
        }
    }

    /**
     * Each ad owns its indicator view, so an ad whose indicator already has a parent cannot be
     * added again.
     */
    private void addIndicator(BannerAd banner) {
        final View indicator = banner.getIndicator();
        indicatorLayout.addView(indicator);
    }

    /**
     * Keeps the ads in page order; addAd and removeAdsOfType change the list and indicatorLayout
     * together so the dots match the pages.
     */
    public class BannerAdapter extends PagerAdapter {
        private final List<BannerAd> ads = new ArrayList<>();
        private boolean hasTypeThree;

        public BannerAdapter() {
            addAd(createShareAd(context));
        }

        private void resetAds(List<BannerAd> ads) {
            removeTypeOne();
            removeTypeTwo();
            addAds(ads);
        }

        private void appendAds(List<BannerAd> ads) {
            removeTypeOne();
            addAds(ads);
        }

        /**
         * canAddMore is checked before each ad and null entries are skipped. A type 3 ad sets
         * hasTypeThree, which raises the cap for the ads after it; nothing in the adapter resets
         * the flag to false.
         */
        private void addAds(List<BannerAd> ads) {
            for (BannerAd ad : ads) {
                if (!canAddMore()) {
                    break;
                }
                if (ad == null) {
                    continue;
                }
                addAd(ad);
                if (ad.getType() == 3) {
                    hasTypeThree = true;
                }
            }
        }

        private void addAd(BannerAd ad) {
            this.ads.add(ad);
            addIndicator(ad);
        }

        private void removeTypeOne() {
            removeAdsOfType(1);
        }

        private void removeTypeTwo() {
            removeAdsOfType(2);
        }

        /**
         * Iterator.remove lets entries be dropped while looping without a
         * ConcurrentModificationException.
         */
        private void removeAdsOfType(int type) {
            Iterator<BannerAd> iterator = ads.iterator();
            while (iterator.hasNext()) {
                BannerAd ad = iterator.next();
                if (ad.getType() == type) {
                    iterator.remove();
                    // 同时移除指示点
                    indicatorLayout.removeView(ad.getIndicator());
                }
            }
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The ad's own view is both the page and the key, so isViewFromObject compares them by
            // identity.
            BannerAd ad = ads.get(position);
            container.addView(ad.getView());
            return ad.getView();
        }

        public BannerAd getCurrentAd() {
            int currentItem = viewPager.getCurrentItem();
            return ads.get(currentItem);
        }

        /**
         * Returns the live list; callers see later changes to it.
         */
        public List<BannerAd> getAds() {
            return ads;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, so
            // removed ads disappear and the remaining ones are rebuilt in list order.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        // 含类型3的广告时上限加1
        public boolean canAddMore() {
            return ads.size() <= (this.hasTypeThree ? maxVisibleBanners + 1 : maxVisibleBanners);
        }
    }

    /**
     * The share string is used as both the title and the description.
     */
    private BannerAd createShareAd(Context context) {
        View shareView = ViewUtils.inflate(context, R.layout.layout_share);
        String title = ViewUtils.getString(this.context, R.string.ic_share);
        BannerAd bannerAd = BannerAd.newShareAd(context, shareView, title, title);
        shareView.setOnClickListener(this::onShareClicked);
        return bannerAd;
    }

    private void onShareClicked(View view) {
        shareToFacebook();
    }

    /**
     * Does nothing when no banner image is configured. Glide decodes the image at 360x180 dp into
     * the page's ImageView.
     */
    private void loadPayBanner(Context context) {
        PayUiConfig config = PayUtils.getPayUiConfig(context);
        if (TextUtils.isEmpty(config.bannerImg)) {
            return;
        }
        View shareView = ViewUtils.inflate(context, R.layout.layout_share);
        ImageView image = shareView.findViewById(R.id.image);
        Glide.with(context).asBitmap().load(config.bannerImg).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                Logger.d("NativeBanner", "onLoadFailed: ");
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                Logger.d("NativeBanner", "onResourceReady: ");
                String title = ViewUtils.getString(context, R.string.get_vip);
                String description = ViewUtils.getString(context, R.string.pay_banner_description);
                shareView.setOnClickListener((v) -> startPayActivity(context, v));
                BannerAd bannerAd = BannerAd.newPayAd(context, shareView, title, description);
                updateAds(Collections.singletonList(bannerAd));
                return false;
            }

            private static void startPayActivity(Context context, View view) {
                context.startActivity(new Intent(context, NewPayActivity.class));
            }
        }).override(ViewUtils.dpToPx(context, 360.0F), ViewUtils.dpToPx(context, 180.0F)).into(image);
    }

    /**
     * The fast-click guard drops repeat taps. The event is sent before the install check, so taps
     * are tracked even when the Facebook app is missing. NEW_TASK is needed because the context
     * may not be an Activity, and any launch exception is ignored.
     */
    public void shareToFacebook() {
        if (AppUtils.isFastClick()) {
            return;
        }
        EventTracker.getInstance().newEvent().setDescription("点击banner分享页").setEventId(38000).setType(1).build().send(context);
        if (!PackageUtils.isAppInstalled(context, "com.facebook.katana")) {
            return;
        }
        try {
            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtra("gpath", "facebook");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // 手动滚动
            stopAutoScroll();
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            // 滚动停止
            startAutoScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    public void setBannerHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
    }
}
