/*
 * Shows a swipeable banner of AdNativeView pages in a ViewPager, with a title and description
 * taken from the current page, a row of page indicators and a remove-ad label. The inner
 * BannerPagerAdapter owns the page list and starts with a share page. setAds and appendAds edit
 * that list, notify the pager, then call refreshViews to bring texts and indicators in line. A
 * main-looper Handler turns one page every three seconds while more than one page exists. Dragging
 * pauses it; returning to idle, attaching to a window or loading ads restarts it, and detaching
 * stops it.
 */
package com.galtenor.kxqp.ads.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.main.stats.EventTracker;
import com.galtenor.kxqp.ads.model.AdNativeView;
import com.galtenor.kxqp.ads.res.R;
import com.galtenor.kxqp.ads.util.AdPrefs;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.LogHelper;
import com.galtenor.kxqp.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NativeBanner extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * 3000 ms between automatic page turns, and before the first turn after each start.
     */
    public static final long AUTO_SCROLL_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(3);
    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView removeAdView;
    private final BannerPagerAdapter adapter;
    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * Tracks whether a scroll message chain is pending, so startAutoScroll never queues a second
     * chain and stopAutoScroll only clears when one exists.
     */
    private boolean autoScrolling = false;
    private final int autoScrollMessageId = 1;
    /**
     * Runs on the main thread because it moves the ViewPager; each handled message turns the page
     * and posts the next, forming a loop that only removeMessages ends.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == autoScrollMessageId) {
                scrollToNext();
                handler.sendEmptyMessageDelayed(autoScrollMessageId, AUTO_SCROLL_DELAY_MILLIS);
            }
        }
    };
    private final Context context;
    public final int totalAdCount;
    /**
     * Page cap used by canAddMore, equal to totalAdCount; it is read once at construction, so
     * later preference changes do not reach an existing banner.
     */
    public final int adLimit;

    public NativeBanner(Context context) {
        this(context, null);
    }

    public NativeBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With the default of 0 no ad is ever accepted (see canAddMore).
        totalAdCount = AdPrefs.adSwitcherPrefs.getInt("b_total", 0);
        adLimit = totalAdCount;
        // init view
        View mainView = ResourceUtil.inflateLayout(context, R.layout.layout_native_banner);
        viewPager = mainView.findViewById(R.id.viewpager_native_ad);
        indicatorLayout = mainView.findViewById(R.id.ll_indicator);
        // Indicator row, texts and remove-ad label start hidden; updateIndicator, refreshViews and
        // removeType1Items show them when there is something to show.
        indicatorLayout.setVisibility(GONE);
        titleView = mainView.findViewById(R.id.title);
        titleView.setVisibility(GONE);
        descriptionView = mainView.findViewById(R.id.text);
        descriptionView.setVisibility(GONE);
        removeAdView = mainView.findViewById(R.id.tv_remove_ad);
        removeAdView.setVisibility(GONE);

        addView(mainView);
        //init data
        adapter = new BannerPagerAdapter();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // Works here because the share page is at position 0, where the pager starts.
        refreshViews();
    }

    public void setAds(List<AdNativeView> ads) {
        LogHelper.Logger.log("NativeBanner", "updateView: ");
        if (ads == null || ads.isEmpty()) {
            return;
        }
        // Stopping first and starting after the list change restarts the three-second delay, and
        // the restart only takes effect if the new list holds more than one page.
        stopAutoScroll();
        adapter.replaceItems(ads);
        adapter.notifyDataSetChanged();
        refreshViews();
        startAutoScroll();
    }

    public void appendAds(List<AdNativeView> ads) {
        LogHelper.Logger.log("NativeBanner", "updateView: ");
        if (ads == null || ads.isEmpty()) {
            return;
        }
        stopAutoScroll();
        // Unlike setAds, this keeps type 2 pages and only drops type 1 pages before adding.
        adapter.appendItems(ads);
        adapter.notifyDataSetChanged();
        refreshViews();
        startAutoScroll();
    }

    public void setAd(AdNativeView ad) {
        if (ad == null) {
            return;
        }
        // Wraps the single ad so it takes the same replace path, including the cap check.
        setAds(Collections.singletonList(ad));
    }

    public void appendAd(AdNativeView ad) {
        if (ad == null) {
            return;
        }
        appendAds(Collections.singletonList(ad));
    }

    private void startAutoScroll() {
        // A single page has nothing to scroll to, so no chain starts; the next idle state or list
        // change tries again.
        if (!autoScrolling && adapter.getCount() > 1) {
            // Clears any leftover message so only one delayed message is ever queued.
            handler.removeMessages(autoScrollMessageId);
            handler.sendEmptyMessageDelayed(autoScrollMessageId, AUTO_SCROLL_DELAY_MILLIS);
            autoScrolling = true;
        }
    }

    private void stopAutoScroll() {
        if (autoScrolling) {
            handler.removeMessages(autoScrollMessageId);
            autoScrolling = false;
        }
    }

    private void scrollToNext() {
        int nextItem = viewPager.getCurrentItem() + 1;
        // Wraps to the first page after the last: with 3 pages at position 2, nextItem 3 equals
        // the count and becomes 0.
        nextItem = nextItem == adapter.getCount() ? 0 : nextItem;
        viewPager.setCurrentItem(nextItem, true);
    }

    /**
     * Needs a page at the pager's current position, since getCurrentItem indexes the list
     * directly; each text view is hidden when the page's text is null or empty.
     */
    public void refreshViews() {
        updateIndicator();
        AdNativeView ad = adapter.getCurrentItem();
        String title = ad.getTitle();
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
        String subtitle = ad.getSubtitle();
        if (TextUtils.isEmpty(subtitle)) {
            descriptionView.setVisibility(GONE);
        } else {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(subtitle);
        }
    }

    private void updateIndicator() {
        List<AdNativeView> items = adapter.getItems();
        // A single page needs no indicator, so the row stays hidden until there are at least two.
        boolean visible = items.size() > 1;
        indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            AdNativeView current = adapter.getCurrentItem();
            for (AdNativeView item : items) {
                View indicator = item.getIndicator();
                // Each page owns its indicator view; only the current page's indicator is enabled,
                // compared by reference.
                indicator.setEnabled(item == current);
            }
        }
    }

    private void addIndicatorItem(AdNativeView item) {
        // Indicators are appended in the order pages are added and removed along with them, so the
        // row keeps the same order as the page list.
        indicatorLayout.addView(item.getIndicator());
    }

    private AdNativeView createShareItem(Context context) {
        View view = ResourceUtil.inflateLayout(context, R.layout.layout_share);
        String shareImg = ResourceUtil.getString(this.context, R.string.ic_share);
        AdNativeView item = AdNativeView.createType1(context, view, shareImg, shareImg);
        view.setOnClickListener(this::onShareClicked);
        return item;
    }

    private void onShareClicked(View v) {
        shareApp();
    }

    public void shareApp() {
        // Returns without tracking or sharing when isFastClick reports a repeated tap.
        if (DialogUtils.isFastClick()) return;

        EventTracker.create().reset()
                .description("点击banner分享页")
                .priKey1(38000)
                .priKey2(1)
                .intKey0()
                .buildImmediate(context);

        // Sends a plain-text ACTION_SEND with share_content formatted with this app's package
        // name, wrapped in a chooser; any exception while building or starting it is caught, so
        // the banner keeps running.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    ResourceUtil.getFormattedString(context, R.string.share_content, context.getPackageName()));
            Intent createChooser = Intent.createChooser(sendIntent, ResourceUtil.getString(context, R.string.ic_share));
            context.startActivity(createChooser);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps texts and indicators in step with every page change, whether it comes from a swipe
        // or from scrollToNext.
        refreshViews();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A user drag cancels the pending turn, and reaching idle restarts it. An automatic turn
        // also ends in idle, but autoScrolling is still true then, so no second chain starts.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            stopAutoScroll();
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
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
        // Stops before the parent detaches so no queued turn fires on a detached view.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    public void setAdVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public View getRemoveAdView() {
        // This label becomes visible the first time setAds or appendAds drops type 1 pages.
        return removeAdView;
    }

    public class BannerPagerAdapter extends PagerAdapter {
        private final List<AdNativeView> items = new ArrayList<>();
        /**
         * Set once a type 3 page is added and never cleared, so it raises the cap by one for the
         * rest of the adapter's life.
         */
        private boolean hasVipItem;

        public BannerPagerAdapter() {
            // The share page is the first page and gives refreshViews a page to read before any
            // ads arrive.
            AdNativeView shareItem = createShareItem(context);
            addItem(shareItem);
        }

        private void replaceItems(List<AdNativeView> ads) {
            // Drops both type 1 and type 2 pages, keeping pages of any other type, then adds
            // within the cap.
            removeType1Items();
            removeType2Items();
            addItems(ads);
        }

        private void appendItems(List<AdNativeView> ads) {
            removeType1Items();
            addItems(ads);
        }

        private void addItems(List<AdNativeView> ads) {
            for (AdNativeView item : ads) {
                // Checked before each page, so the list stops at the cap, and a null entry is
                // skipped without using a slot. With adLimit 2 and an empty list, [a, null, b, c]
                // adds a and b, then stops before c.
                if (!canAddMore()) {
                    break;
                }
                if (item != null) {
                    addItem(item);
                    // Set after adding, so a type 3 page lifts the cap for the pages that follow
                    // it in the same call.
                    if (item.getType() == 3) {
                        hasVipItem = true;
                    }
                }
            }
        }

        private void addItem(AdNativeView item) {
            items.add(item);
            addIndicatorItem(item);
        }

        private void removeType1Items() {
            removeItemsOfType(1);
            removeAdView.setVisibility(VISIBLE);
        }

        private void removeType2Items() {
            removeItemsOfType(2);
        }

        private void removeItemsOfType(int type) {
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the list.
            Iterator<AdNativeView> iterator = items.iterator();
            while (iterator.hasNext()) {
                AdNativeView item = iterator.next();
                if (item.getType() == type) {
                    iterator.remove();
                    // Takes the page's indicator out too, so the row and the list keep matching.
                    indicatorLayout.removeView(item.getIndicator());
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            AdNativeView item = items.get(position);
            // The same view object is both added here and returned as the key, which is what
            // isViewFromObject expects.
            container.addView(item.getView());
            return item.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, since
            // removals shift positions.
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Whether another item may be added; a type 3 item raises the limit {@link #adLimit} by one.
         */
        public boolean canAddMore() {
            // The share page is removed before adding. For example, with adLimit 3 adding stops once
            // the list holds 3 items, or 4 items after a type 3 item has been added.
            return items.size() < (hasVipItem ? (adLimit + 1) : adLimit);
        }

        public AdNativeView getCurrentItem() {
            // Indexes by the pager's position, so an empty list throws IndexOutOfBoundsException.
            AdNativeView item = items.get(viewPager.getCurrentItem());
            return item;
        }

        public List<AdNativeView> getItems() {
            // Returns the live list, not a copy; editing it directly skips the indicator updates
            // that addItem and removeItemsOfType make.
            return items;
        }
    }
}
