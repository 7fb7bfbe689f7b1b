/*
 * Wraps Glide loads for views. Each entry point returns early when CommonUtil reports the context
 * as destroyed. loadIntoView sends the drawable to a custom target that sets it as the view's
 * background, so it works for any View, not only ImageView. loadUrl picks a GIF or a bitmap load
 * by the URL's suffix. Adaptive icons are converted to bitmap drawables on API 26 and later before
 * they are shown.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

object ImageLoader {
    /**
     * 加载图片到指定view
     * @param resource 资源
     * @param defRes 默认图片
     * @param view 视图
     */
    fun loadIntoView(
        context: Context,
        resource: Any?,
        defRes: Int,
        view: View,
        listener: RequestListener<Drawable?>? = null
    ) {
        if (CommonUtil.isContextDestroyed(context)) {
            return
        }
        // The placeholder defRes reaches the view through onLoadStarted, not an ImageView source.
        Glide.with(context).asDrawable().load(resource)
            .listener(listener)
            .placeholder(defRes).into(DrawableTarget(view, context))
    }

    fun loadImage(context: Context, resource: Any?, defRes: Int, into: ImageView) {
        if (CommonUtil.isContextDestroyed(context)) {
            return
        }
        Glide.with(context).asBitmap().load(resource).placeholder(defRes).into(into)
    }

    fun loadGif(context: Context, resource: Any?, defRes: Int, into: ImageView) {
        if (CommonUtil.isContextDestroyed(context)) {
            return
        }
        Glide.with(context).asGif().load(resource).placeholder(defRes).into(into)
    }

    fun loadUrl(context: Context, url: String, defRes: Int, into: ImageView) {
        if (!TextUtils.isEmpty(url)) {
            // The suffix check is case-sensitive, so "a.GIF" or a URL with a query after ".gif"
            // loads as a bitmap. An empty URL loads nothing.
            if (url.endsWith(".gif")) {
                loadGif(context, url, defRes, into)
            } else {
                loadImage(context, url, defRes, into)
            }
        }
    }

    private class DrawableTarget(private val view: View, private val context: Context) :
        CustomTarget<Drawable?>() {
        /**
         * Clearing leaves the current background in place.
         */
        override fun onLoadCleared(placeholder: Drawable?) {}

        override fun onLoadStarted(placeholder: Drawable?) {
            view.background = placeholder
        }

        /**
         * The view takes whatever drawable Glide passes on failure as its background.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            view.background = errorDrawable
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
            // AdaptiveIconDrawable exists only from API 26 (O), hence the version check before the
            // type test.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && resource is AdaptiveIconDrawable) {
                view.background = InitHelper.toBitmapDrawable(context, resource)
            } else {
                view.background = resource
            }
        }
    }
}
