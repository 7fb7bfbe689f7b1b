/*
 * Shows native ad renderers as swipeable pages in a ViewPager, with indicator dots, a title and
 * description for the current page, a remove-ad text, and a share page that the adapter adds when
 * it is created. setRenderers and updateBanner replace pages through replaceItems; addBanner
 * appends through appendItems. Each change stops auto-scrolling, refreshes the adapter and texts,
 * then restarts it. Auto-scrolling is a self-reposting handler message 1 every three seconds,
 * paused while the user drags and resumed when the pager goes idle. The owner forwards onResume,
 * onPause and onDestroy to start, stop and clear it.
 */
package com.galtenor.kxqp.ads.view

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galtenor.kxqp.ads.aggregate.R
import app.ads.model.NativeAdRenderer
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.sdk.StatisticsBuilder
import java.util.concurrent.TimeUnit

class NativeBanner @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(mContext, attrs, defStyleAttr),
    ViewPager.OnPageChangeListener {

    private val context = mContext
    /**
     * True while a message 1 is queued; keeps startAutoSwitch from queueing a second loop.
     */
    private var scrollScheduled: Boolean = false
    /**
     * When true, clearAdItems leaves the remove-ad text hidden.
     */
    private var adFree: Boolean = false
    private val handler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Each message scrolls once and queues the next, so one send keeps the loop going
                // until removeMessages(1).
                if (msg.what == 1) {
                    scrollToNext()
                    sendEmptyMessageDelayed(1, autoSwitchInterval)
                }
            }
        }

    private val viewPager: ViewPager
    private val indicatorLayout: LinearLayout
    private val titleView: TextView
    private val contentView: TextView
    private val removeAdTextView: TextView
    private val adapter: NativeBannerAdapter

    companion object NativeBannerCompanion {
        /**
         * Three seconds, i.e. 3000 ms between automatic page changes.
         */
        private val autoSwitchInterval = TimeUnit.SECONDS.toMillis(3)
        /**
         * The page limit used by hasRoom is the value returned by AdManager.getSplashFlag.
         */
        fun getMaxItems(context: Context): Int {
            return AdManager.getSplashFlag(context)
        }

        fun getAutoSwitchInterval(): Long {
            return autoSwitchInterval
        }

        fun getMaxItemCount(context: Context): Int {
            return getMaxItems(context)
        }
    }

    init {
        val view = ResourceUtil.inflate(mContext, R.layout.layout_native_banner)
        viewPager = view.requireViewById<ViewPager>(R.id.viewpager_native_ad)
        indicatorLayout = view.requireViewById<LinearLayout>(R.id.ll_indicator)
        indicatorLayout.setVisibility(View.GONE)
        titleView = view.requireViewById<TextView>(R.id.title)
        titleView.setVisibility(View.GONE)
        contentView = view.requireViewById<TextView>(R.id.text)
        contentView.setVisibility(View.GONE)
        removeAdTextView = view.requireViewById<TextView>(R.id.tv_remove_ad)
        removeAdTextView.setVisibility(View.GONE)
        // indicatorLayout must be assigned before the adapter is built, because the adapter's init
        // adds the share item's indicator to it.
        addView(view)
        adapter = NativeBannerAdapter()
        viewPager.addOnPageChangeListener(this)
        viewPager.setAdapter(adapter)
        // This works here because the adapter already holds the share item; getCurrentPageItem
        // indexes the list by the current page and needs at least one entry.
        updateTexts()
    }

    private fun replaceItems(list: List<NativeAdRenderer>?) {
        LogUtil.b("NativeBanner", "updateView: ")
        // A null or empty list is ignored, so the current pages stay shown.
        if (list != null && !list.isEmpty()) {
            stopAutoSwitch()
            adapter.setItems(list)
            adapter.notifyDataSetChanged()
            updateTexts()
            startAutoSwitch()
        }
    }

    /**
     * Unlike replaceItems, only tag-1 items are cleared before adding, so tag-2 items stay.
     */
    fun appendItems(list: List<NativeAdRenderer>?) {
        LogUtil.b("NativeBanner", "updateView: ")
        if (list != null && !list.isEmpty()) {
            stopAutoSwitch()
            adapter.addItems(list)
            adapter.notifyDataSetChanged()
            updateTexts()
            startAutoSwitch()
        }
    }

    fun showItem(item: NativeAdRenderer?) {
        if (item == null) return
        replaceItems(listOf(item))
    }

    fun appendItem(item: NativeAdRenderer?) {
        if (item == null) return
        appendItems(listOf(item))
    }

    inner class NativeBannerAdapter : PagerAdapter() {
        private val items: MutableList<NativeAdRenderer> = ArrayList()

        fun setItems(infoList: List<NativeAdRenderer>) {
            clearAdItems();
            clearTypeTwoItems();
            addItemsIfRoom(infoList)
        }

        fun addItems(infoList: List<NativeAdRenderer>) {
            clearAdItems();
            addItemsIfRoom(infoList)
        }


        /**
         * Stops at the first item for which hasRoom is false, and later items are dropped. With a
         * limit of 2 and no primary items present, a list of three primary items adds only the
         * first two.
         */
        private fun addItemsIfRoom(list: List<NativeAdRenderer>) {
            for (item in list) {
                if (!hasRoom()) {
                    break
                }
                if (item != null) {
                    addItem(item)
                }
            }
        }

        private fun addItem(item: NativeAdRenderer) {
            items.add(item)
            attachIndicatorView(item)
        }

        private fun clearAdItems() {
            removeItemsOfType(1)
            // Clearing ad items also shows the remove-ad text, unless the user is ad-free.
            if (!adFree) removeAdTextView.setVisibility(View.VISIBLE)
        }

        private fun clearTypeTwoItems() {
            removeItemsOfType(2)
        }

        /**
         * Each removed item's indicator view is removed too, keeping the dots in step with the
         * pages.
         */
        private fun removeItemsOfType(type: Int) {
            val iterator = items.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.tag == type) {
                    iterator.remove()
                    indicatorLayout.removeView(item.indicator)
                }
            }
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * The media view is both the page view and the key returned to the pager, matched by
         * identity in isViewFromObject.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = items[position]
            container.addView(item.mediaView)
            return item.mediaView
        }

        /**
         * Requires the pager's current position to be a valid index into items.
         */
        fun getCurrentPageItem(): NativeAdRenderer {
            return items[viewPager.getCurrentItem()]
        }

        fun getItems(): List<NativeAdRenderer> {
            return items
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Only tag-2 items are counted, and adding continues while that count is below the
         * configured page number. With a limit of 2, a third tag-2 item is not added.
         */
        private fun hasRoom(): Boolean {
            // Counts the items whose isPrimaryTag is true, whatever the type of the item about to
            // be added.
            val count = items.count { it.isPrimaryTag }
            return count < getMaxItemCount(this@NativeBanner.getContext())
        }

        /**
         * POSITION_NONE makes the pager drop and re-instantiate every page on
         * notifyDataSetChanged, needed because pages are removed from the middle of the list.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        /**
         * Every adapter starts with the share page built by the outer buildShareItem.
         */
        init {
            addItem(buildShareItem(context))
        }
    }

    private fun startAutoSwitch() {
        // With one page or none there is nothing to scroll to, so no loop is started.
        if (!scrollScheduled && adapter.getCount() > 1) {
            // Clears any queued message 1 before queueing, so only one loop runs.
            handler.removeMessages(1)
            handler.sendEmptyMessageDelayed(1, autoSwitchInterval)
            scrollScheduled = true
        }
    }

    private fun stopAutoSwitch() {
        if (scrollScheduled) {
            handler.removeMessages(1)
            scrollScheduled = false
        }
    }

    private fun scrollToNext() {
        var pos = viewPager.getCurrentItem() + 1
        // Wraps to the first page: with 3 pages at position 2, pos becomes 3, equals the count,
        // and resets to 0.
        if (pos == adapter.getCount()) {
            pos = 0
        }
        viewPager.setCurrentItem(pos, true)
    }

    private fun updateTexts() {
        updateIndicator()
        val item = adapter.getCurrentPageItem()
        val title = item.title
        // Title and description are hidden when empty, so no blank lines show.
        if (TextUtils.isEmpty(title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = title
        }
        val description = item.description
        if (TextUtils.isEmpty(description)) {
            contentView.visibility = View.GONE
        } else {
            contentView.visibility = View.VISIBLE
            contentView.text = description
        }
    }

    private fun updateIndicator() {
        val items = adapter.getItems()
        // Dots are shown only with two or more pages, and only the current page's dot is enabled.
        val visible = items.size > 1
        indicatorLayout.visibility = if (visible) View.VISIBLE else View.GONE
        if (!visible) {
            return
        }
        val current = adapter.getCurrentPageItem()
        for (item in items) {
            item.indicator.setEnabled(item === current)
        }
    }

    private fun attachIndicatorView(item: NativeAdRenderer) {
        indicatorLayout.addView(item.indicator)
    }


    private fun buildShareItem(context: Context): NativeAdRenderer {
        val view = ResourceUtil.inflate(context, R.layout.layout_banner_share)
        val title: String = ResourceUtil.getString(this.context, R.string.ic_share)
        // The share string is passed twice to createTagOne; a click on the page opens the system
        // share chooser.
        val item: NativeAdRenderer = NativeAdRenderer.createTagOne(context, view, title, title)
        view.setOnClickListener(OnClickListener { shareBanner() })
        return item
    }

    private fun shareBanner() {
        // Returns early when CommonUtil.isThrottled reports true, before the statistic is
        // recorded.
        if (CommonUtil.isThrottled()) return

        StatisticsBuilder.getInstance().builder()
            .setDescription("点击banner分享页")
            .setPriKey1(38000).setPriKey2(1).setIntKey0().build(context)

        // The chooser shares share_content formatted with the package name; an exception while
        // starting it is caught and ignored.
        try {
            Intent().also {
                it.setAction(Intent.ACTION_SEND)
                it.setType("text/plain")
                it.putExtra(
                    Intent.EXTRA_TEXT,
                    ResourceUtil.getFormattedString(
                        context,
                        R.string.share_content, context.packageName
                    )
                )
                val shareIntent =
                    Intent.createChooser(it, ResourceUtil.getString(context, R.string.ic_share))
                context.startActivity(shareIntent)
            }
        } catch (e: Exception) {
        }
    }


    override fun onPageSelected(position: Int) {
        updateTexts()
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Dragging pauses auto-scroll and idle resumes it; the settling state leaves it unchanged.
        when (state) {
            ViewPager.SCROLL_STATE_IDLE -> startAutoSwitch()
            ViewPager.SCROLL_STATE_DRAGGING -> stopAutoSwitch()
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    fun setBannerHidden(hidden: Boolean) {
        setVisibility(if (hidden) View.GONE else View.VISIBLE)
    }

    /**
     * Exposes the remove-ad text so callers can reach it.
     */
    val removeAdView: View get() = removeAdTextView

    /** Ad-free users get no remove-ad offer; the ad loads are gated elsewhere. */
    fun setAdFree(adFree: Boolean) {
        // Passing false does not show the text again; it reappears on the next clearAdItems.
        this.adFree = adFree
        if (adFree) removeAdTextView.visibility = View.GONE
    }

    /** Replaces the ad pages with [renderers] (an ad, or the VIP offers). */
    fun setRenderers(renderers: List<NativeAdRenderer>) {
        // Posted to the view's message queue, so the replacement runs on the UI thread after
        // current work.
        post { replaceItems(renderers) }
    }

    fun updateBanner(renderer: NativeAdRenderer) = showItem(renderer)

    fun addBanner(renderer: NativeAdRenderer) = appendItem(renderer)

    fun onResume() = startAutoSwitch()

    fun onPause() = stopAutoSwitch()

    fun onDestroy() {
        stopAutoSwitch()
        // Also drops any pending message and callback, whatever scrollScheduled holds.
        handler.removeCallbacksAndMessages(null)
    }

}
