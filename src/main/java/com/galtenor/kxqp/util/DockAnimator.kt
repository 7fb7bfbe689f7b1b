/*
 * Plays the dock animations for adding an app and for swapping an app into another slot. Each path
 * puts an overlay layer on the window's root view, draws temporary icons in it, starts a progress
 * bar through ProgressDialogManager and runs staged animations. The last stage starts a frame
 * animation from R.drawable.round and stores an AnimationHandle for it. That handle waits for
 * outside code: reset() completes the add path while animating is set, and notifySuccess()
 * completes the swap path while transitioning is set. Completing it stops the drawable and runs a
 * listener that hides the overlay and removes it 500 ms later.
 */
package com.galtenor.kxqp.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.RectF
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.applist.AppEditState
import app.manager.AppInfo
import app.manager.AppInfo2
import com.galtenor.kxqp.util.DensityUtil
import com.galtenor.kxqp.top.R
import com.tellatia.l6v.dragsort.ShortcutGridAdapter

/**
 * ================================================
 * 类描述：栏杆添加应用的动画
 */
object DockAnimator {
    /**
     * Handle for the add path's round animation. AddEndListener sets it, and reset() completes it
     * and clears it.
     */
    private var activeHandle: AnimationHandle? = null
    /**
     * Handle for the swap path's round animation, completed by notifySuccess(). It is cleared when
     * the swap finishes or fails.
     */
    private var successHandle: AnimationHandle? = null
    /**
     * Set by playAddAnimation. reset() completes activeHandle only while this is true.
     */
    private var animating = false
    /**
     * Set by playSwapAnimation. notifySuccess() forwards its result only while this is true.
     */
    private var transitioning = false

    /**
     * Receives the outcome passed to AnimationHandle.complete, which decides how the overlay is
     * torn down.
     */
    fun interface ResultListener {
        fun onResult(success: Boolean)
    }

    /**
     * The swap path calls this only on failure, before the overlay is hidden.
     */
    fun interface CompletionCallback {
        fun onComplete()
    }

    /**
     * Pairs a running frame animation with the code that must run once the outside operation
     * reports back.
     */
    class AnimationHandle(
        private val drawable: AnimationDrawable,
        private val listener: ResultListener
    ) {
        /**
         * Stops the frame animation before notifying the listener. The default of true is what
         * reset() passes.
         */
        fun complete(success: Boolean = true) {
            drawable.stop()
            listener.onResult(success)
        }
    }

    @JvmStatic
    fun setActiveHandle(handle: AnimationHandle?) {
        activeHandle = handle
    }

    @JvmStatic
    fun setTransitioning(transitioning: Boolean) {
        this.transitioning = transitioning
    }

    @JvmStatic
    fun setSuccessHandle(handle: AnimationHandle?) {
        successHandle = handle
    }

    /**
     * Builds a match-parent layer that callers add to the root view. All temporary icons go inside
     * it, so removing this one view clears them all.
     */
    private fun createOverlay(view: View): FrameLayout {
        val frameLayout = FrameLayout(view.context)
        frameLayout.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        frameLayout.setBackgroundColor(Color.parseColor("#80000000"))
        return frameLayout
    }

    private fun getScreenLocation(view: View): Point {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Point(location[0], location[1])
    }

    /**
     * Does nothing when info is null, so no flags or edit state change in that case. Otherwise it
     * runs a pop-in, then a fade, then the round animation in AddEndListener, which waits for
     * reset().
     */
    @JvmStatic
    fun playAddAnimation(
        context: Context,
        addView: View,
        hideView: View?,
        root: View?,
        extraView: View?,
        info: AppInfo?
    ) {
        if (info == null) return
        animating = true
        AppEditState.setAddAnim(true)
        val overlay = createOverlay(addView)
        // The window's root view must be a ViewGroup or this cast throws.
        val container = addView.rootView as ViewGroup
        container.addView(overlay)
        val size = context.resources.getDimension(R.dimen.main_app_icon_size).toInt()
        val params = FrameLayout.LayoutParams(size, size)
        params.gravity = Gravity.LEFT
        // Throws if addView has no item_app_icon child.
        val iconView = addView.findViewById<ImageView>(R.id.item_app_icon)!!
        val iconLocation = getScreenLocation(iconView)
        // Screen coordinates become margins, so each copy is laid over the original icon.
        params.leftMargin = iconLocation.x
        params.topMargin = iconLocation.y
        // The tile's own position is kept for the round view placed after the fade.
        val targetLoc = getScreenLocation(addView)
        // Four layers share the same params and stack in the order added: the app icon, a blank
        // background, a hidden highlight and a hidden front image.
        val icon = ImageView(context)
        IconLoader.showIconFromApp(context, info, icon)
        icon.layoutParams = params
        overlay.addView(icon)
        val iconBg = ImageView(context)
        iconBg.setImageResource(R.drawable.blank_icon)
        iconBg.layoutParams = params
        overlay.addView(iconBg)
        val highlight = ImageView(context)
        highlight.setImageResource(R.drawable.blank_icon)
        highlight.layoutParams = params
        highlight.visibility = View.GONE
        overlay.addView(highlight)
        val overlayIcon = ImageView(context)
        overlayIcon.setImageResource(R.drawable.icon_front)
        overlayIcon.layoutParams = params
        overlayIcon.visibility = View.GONE
        overlay.addView(overlayIcon)
        val progressView = ResourceUtil.inflateLayout(context, R.layout.add_progress)
        overlay.addView(progressView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val progressBar = progressView.findViewById<ProgressBar>(R.id.as_progress)
        ProgressDialogManager.getInstance().startProgress(progressBar)
        // Shrinks hideView to nothing over 500 ms, running alongside the icon animation.
        val hideAnim = AnimatorSet()
        hideAnim.duration = 500
        hideAnim.play(ObjectAnimator.ofFloat(hideView, "scaleX", 1f, 0f))
            .with(ObjectAnimator.ofFloat(hideView, "scaleY", 1f, 0f))
        hideAnim.start()
        val set = AnimatorSet()
        val scaleXShow = ObjectAnimator.ofFloat(iconBg, "scaleX", 0f, 1.1f)
        val scaleYShow = ObjectAnimator.ofFloat(iconBg, "scaleY", 0f, 1.1f)
        val scaleXShow2 = ObjectAnimator.ofFloat(iconBg, "scaleX", 1.1f, 1f)
        val scaleYShow2 = ObjectAnimator.ofFloat(iconBg, "scaleY", 1.1f, 1f)
        val scaleXBack = ObjectAnimator.ofFloat(highlight, "scaleX", 0f, 1.3f)
        val scaleYBack = ObjectAnimator.ofFloat(highlight, "scaleY", 0f, 1.3f)
        set.play(scaleXShow).with(scaleYShow)
        // AnimatorSet applies its duration to every child when it starts. The last value before
        // start, 100 ms, is the one each child gets.
        set.duration = 300
        // The settle from 1.1 to 1.0 runs only after the first scale has ended.
        set.play(scaleXShow2).with(scaleYShow2).after(scaleXShow)
        set.duration = 100
        // The highlight scale has no ordering link, so it starts at time zero with the first
        // stage.
        set.play(scaleXBack).with(scaleYBack)
        set.duration = 100
        set.start()
        // Adding the listener after start still catches the end, because the set runs on later
        // frames.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Reveals the highlight and front image, then fades the background and highlight
                // together over 300 ms before the round animation.
                highlight.visibility = View.VISIBLE
                highlight.invalidate()
                overlayIcon.visibility = View.VISIBLE
                overlayIcon.invalidate()
                val set2 = AnimatorSet()
                val fadeBg = ObjectAnimator.ofFloat(iconBg, "alpha", 1f, 0f)
                val fadeHighlight = ObjectAnimator.ofFloat(highlight, "alpha", 1f, 0f)
                set2.play(fadeBg).with(fadeHighlight)
                set2.duration = 300
                set2.start()
                set2.addListener(AddEndListener(context, addView, targetLoc, overlay, hideView, root, extraView, container))
            }
        })
    }

    /**
     * Returns bounds relative to the parent, not the screen. Callers use it for sizes and for
     * offsets between two views.
     */
    fun getBounds(v: View): RectF {
        return RectF(
            v.left.toFloat(),
            v.top.toFloat(),
            v.right.toFloat(),
            v.bottom.toFloat()
        )
    }

    /**
     * Returns the object so calls can be chained.
     */
    fun setAnimating(animating: Boolean): DockAnimator {
        DockAnimator.animating = animating
        return this
    }

    fun isAnimating(): Boolean = animating

    fun isTransitioning(): Boolean = transitioning

    /**
     * Moves a copy of the app icon to the screen centre at 1.5× size, then shows the round
     * animation. The next step depends on notifySuccess().
     */
    fun playSwapAnimation(
        context: Context,
        addView: View,
        swapView: View,
        info: AppInfo2?,
        callback: CompletionCallback
    ) {
        transitioning = true
        AppEditState.setAddAnim(true)
        val overlay = createOverlay(addView)
        val container = addView.rootView as ViewGroup
        container.addView(overlay)
        val layer = RelativeLayout(context)
        layer.setBackgroundColor(Color.TRANSPARENT)
        overlay.addView(layer)
        // deltaX and deltaY are the width and height of addView.
        val loc = getScreenLocation(addView)
        val bounds = getBounds(addView)
        val deltaX = bounds.right - bounds.left
        val deltaY = bounds.bottom - bounds.top
        val metrics = context.resources.displayMetrics
        val screenW = metrics.widthPixels.toFloat()
        val screenH = metrics.heightPixels.toFloat()
        val iconSize = context.resources.getDimension(R.dimen.main_app_icon_size)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.LEFT
        // Centres the icon inside the tile. Example: x=100, width 200 and icon 120 give a margin
        // of 100+(200-120)/2 = 140.
        params.leftMargin = (loc.x + (deltaX - iconSize) / 2).toInt()
        params.topMargin = (loc.y + (deltaY - iconSize) / 2).toInt()
        layer.layoutParams = params
        val image = ImageView(context)
        // With a null info the image stays empty, but the animation still runs.
        if (info != null) {
            IconLoader.showIconFromInfo(context, info, image)
        }
        val iconLp = RelativeLayout.LayoutParams(iconSize.toInt(), iconSize.toInt())
        iconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        image.layoutParams = iconLp
        layer.addView(image)
        val progressView = ResourceUtil.inflateLayout(context, R.layout.add_progress)
        overlay.addView(progressView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val progressBar = progressView.findViewById<ProgressBar>(R.id.as_progress)
        ProgressDialogManager.getInstance().startProgress(progressBar)
        val animationSet = AnimationSet(true)
        // The pivot is absolute at (1, 1), so the layer grows from near its top-left corner.
        val scale = ScaleAnimation(1f, 1.5f, 1f, 1.5f, 1f, 1f)
        animationSet.duration = 500
        animationSet.fillAfter = true
        animationSet.addAnimation(scale)
        // Moves the tile's centre to the screen centre. Example: screen width 1080, x=100 and
        // width 200 give 540-(100+100) = 340 px.
        val translate = TranslateAnimation(
            0f,
            screenW / 2 - (loc.x + deltaX / 2),
            0f,
            screenH / 2 - (loc.y + deltaY / 2)
        )
        animationSet.duration = 500
        animationSet.fillAfter = true
        animationSet.addAnimation(translate)
        layer.startAnimation(animationSet)
        // The overlay fades in over 1000 ms, twice as long as the icon's move.
        val alpha = AlphaAnimation(0f, 1f)
        alpha.duration = 1000
        overlay.startAnimation(alpha)
        animationSet.setAnimationListener(
            SwapAnimationListener(
                context,
                iconSize,
                screenW,
                screenH,
                overlay,
                addView,
                swapView,
                loc,
                deltaX,
                deltaY,
                bounds,
                layer,
                callback,
                info,
                container
            )
        )
    }

    /**
     * Always stops the progress bar. The result reaches finishSwap only during a swap and only if
     * a handle was stored.
     */
    fun notifySuccess(success: Boolean) {
        ProgressDialogManager.getInstance().completeProgress()
        if (isTransitioning()) {
            successHandle?.complete(success)
        }
    }

    /**
     * Ends the add path with success=true and clears edit state in every case. The handle is
     * completed only while animating is set.
     */
    fun reset() {
        ProgressDialogManager.getInstance().completeProgress()
        if (isAnimating()) {
            activeHandle?.complete()
            activeHandle = null
            animating = false
        }
        AppEditState.setAddAnim(false)
    }

    /**
     * Runs after the fade in playAddAnimation. It shows the round animation over the tile and
     * swaps which views are visible.
     */
    private class AddEndListener(
        private val context: Context,
        private val shortcut: View,
        private val targetLoc: Point,
        private val overlay: FrameLayout,
        private val hideView: View?,
        private val root: View?,
        private val extraView: View?,
        private val container: ViewGroup
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            val roundView = ImageView(context)
            roundView.setImageResource(R.drawable.round)
            // The round view gets the tile's size and is placed at the tile's screen position.
            val params = FrameLayout.LayoutParams(shortcut.width, shortcut.height)
            params.gravity = Gravity.LEFT
            params.leftMargin = targetLoc.x
            params.topMargin = targetLoc.y
            roundView.setBackgroundColor(Color.TRANSPARENT)
            roundView.layoutParams = params
            overlay.addView(roundView)
            val drawable = roundView.drawable
            // If the drawable is not a frame animation, no handle is stored, so reset() has
            // nothing to complete.
            val anim = if (drawable is AnimationDrawable) drawable else null
            if (anim != null) {
                setActiveHandle(
                    AnimationHandle(anim) { hideOverlay(overlay, container, it) }
                )
                anim.start()
            }
            // Hides hideView and shows root and extraView without waiting for the round animation.
            hideView?.visibility = View.GONE
            root?.visibility = View.VISIBLE
            extraView?.visibility = View.VISIBLE
        }

        /**
         * Hides the overlay at once and removes it after 500 ms. Both outcomes are handled the
         * same way here.
         */
        private fun hideOverlay(overlay: FrameLayout, container: ViewGroup, success: Boolean) {
            overlay.visibility = View.GONE
            overlay.postDelayed({
                removeOverlay(overlay, container)
            }, 500)
        }

        private fun removeOverlay(overlay: FrameLayout, container: ViewGroup) {
            overlay.removeAllViews()
            container.removeView(overlay)
        }
    }

    /**
     * Holds the geometry worked out by playSwapAnimation so the return trip can reverse it. Here
     * root is the swapView.
     */
    private class SwapAnimationListener(
        private val context: Context,
        private val iconSize: Float,
        private val screenW: Float,
        private val screenH: Float,
        private val overlay: FrameLayout,
        private val shortcut: View,
        private val root: View,
        private val loc: Point,
        private val deltaX: Float,
        private val deltaY: Float,
        private val bounds: RectF,
        private val layer: RelativeLayout,
        private val callback: CompletionCallback,
        private val info: AppInfo2?,
        private val container: ViewGroup
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
            val roundView = ImageView(context)
            roundView.setImageResource(R.drawable.round)
            // The size matches the 1.5× scale that the icon layer ended at.
            val params = FrameLayout.LayoutParams((iconSize * 1.5).toInt(), (iconSize * 1.5).toInt())
            params.gravity = Gravity.LEFT
            // Example: screen width 1080 and icon size 120 give a left margin of 540-60 = 480.
            params.leftMargin = (screenW / 2 - (iconSize / 2).toInt()).toInt()
            params.topMargin = (screenH / 2 - (iconSize / 2).toInt()).toInt()
            roundView.setBackgroundColor(Color.TRANSPARENT)
            roundView.layoutParams = params
            overlay.addView(roundView)
            val drawable = roundView.drawable
            val anim = if (drawable is AnimationDrawable) drawable else null
            if (anim != null) {
                // notifySuccess() later completes this handle, which calls finishSwap with the
                // result.
                setSuccessHandle(
                    AnimationHandle(anim) { finishSwap(it) }
                )
                anim.start()
            }
        }

        override fun onAnimationRepeat(animation: Animation) {}

        /**
         * On success, moves the icon layer from the screen centre back into the dock. On failure,
         * runs the callback and tears everything down.
         */
        fun finishSwap(success: Boolean) {
            if (success) {
                // Treated as a dismiss when the swap target is the same view as the tile being
                // added.
                val isDismiss = shortcut == root
                val set = AnimationSet(true)
                val scale = ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, 1f, 1f)
                var backAnim: TranslateAnimation? = null
                set.duration = 500
                set.fillAfter = true
                set.addAnimation(scale)
                val translate: TranslateAnimation
                if (isDismiss) {
                    // Returns to the starting position, then 12.5 dp higher.
                    translate = TranslateAnimation(
                        screenW / 2 - (loc.x + deltaX / 2),
                        0f,
                        screenH / 2 - (loc.y + deltaY / 2),
                        -DensityUtil.dp2px(context, 12.5f).toFloat()
                    )
                } else {
                    // The icon moves by the gap between the two tiles' centres in parent
                    // coordinates, and swapView moves the opposite way. Example: with centres at
                    // 200 and 600, the icon ends +400 and swapView goes -400.
                    val swapBounds = getBounds(root)
                    val dx = swapBounds.right - swapBounds.left
                    val dy = swapBounds.bottom - swapBounds.top
                    translate = TranslateAnimation(
                        screenW / 2 - (loc.x + deltaX / 2),
                        swapBounds.right - (dx / 2) - (bounds.right - deltaX / 2),
                        screenH / 2 - (loc.y + deltaY / 2),
                        swapBounds.bottom - (dy / 2) - (bounds.bottom - deltaY / 2) -
                            DensityUtil.dp2px(context, 12.5f)
                    )
                    backAnim = TranslateAnimation(
                        0f,
                        bounds.right - deltaX / 2 - (swapBounds.right - dx / 2),
                        0f,
                        bounds.bottom - deltaY / 2 - (swapBounds.bottom - dy / 2)
                    )
                    // swapView's move takes 400 ms and keeps its end position.
                    backAnim.duration = 400
                    backAnim.fillAfter = true
                }
                set.duration = 500
                set.fillAfter = true
                set.addAnimation(translate)
                layer.startAnimation(set)
                backAnim?.let { root.startAnimation(it) }
                // SwapFinishListener does the cleanup only after this move ends.
                set.setAnimationListener(SwapFinishListener(info, context, overlay, container))
            } else {
                // Clears the same state as the success path, but without changing the recommend
                // list or sending a broadcast.
                callback.onComplete()
                overlay.visibility = View.GONE
                overlay.postDelayed({
                    removeOverlay(overlay, container)
                }, 500)
                transitioning = false
                successHandle = null
                AppEditState.setAddAnim(false)
            }
        }

        private fun removeOverlay(overlay: FrameLayout, container: ViewGroup) {
            overlay.removeAllViews()
            container.removeView(overlay)
        }

        /**
         * Runs after the successful return move. It drops the app from the recommend list, sends
         * an update broadcast and clears the swap state.
         */
        private class SwapFinishListener(
            private val info: AppInfo2?,
            private val context: Context,
            private val overlay: FrameLayout,
            private val container: ViewGroup
        ) : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Takes the swapped app out of the shared recommend list before the update
                // broadcast is sent.
                ShortcutGridAdapter.recommendList.remove(info)
                AppSavePathManager.sendUpdateBroadcast(context, 0)
                // Hides the overlay at once and removes it 500 ms later.
                overlay.visibility = View.GONE
                overlay.postDelayed({
                    removeOverlay(overlay, container)
                }, 500)
                transitioning = false
                successHandle = null
                AppEditState.setAddAnim(false)
            }

            override fun onAnimationRepeat(animation: Animation) {}

            private fun removeOverlay(overlay: FrameLayout, container: ViewGroup) {
                overlay.removeAllViews()
                container.removeView(overlay)
            }
        }
    }
}
