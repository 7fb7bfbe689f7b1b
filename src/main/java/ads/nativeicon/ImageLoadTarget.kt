package ads.nativeicon

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.galtenor.kxqp.ads.bean.ApiBean

/**
 * Receives the main image of an api native image ad: once it is drawn, the built view and its
 * bean are kept on [owner] and the load succeeds for its [ApiNative]; an image that cannot be had
 * fails the load.
 */
class ImageLoadTarget(
    private val owner: ApiNativeImageIml,
    private val imageView: ImageView?,
    private val adContent: View,
    private val apiBean: ApiBean,
    private val loadCallback: LoadCallback,
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        imageView?.setImageBitmap(resource)
        owner.mCacheApiBean = apiBean
        owner.adView = adContent
        loadCallback.onLoaded(AdInfo(owner.apiNative, "", apiBean.price))
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        loadCallback.onLoadFailed(AdError2.loadFailed())
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
