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
 * Receives the icon of an api native icon ad: once it is drawn, the built view and its bean are
 * kept on [owner] and the load succeeds; an icon that cannot be had fails the load.
 */
class IconTarget(
    private val owner: ApiNativeIcon,
    private val iconView: ImageView,
    private val root: View,
    private val apiBean: ApiBean,
    private val loadCallback: LoadCallback,
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        iconView.setImageBitmap(resource)
        owner.mCacheApiBean = apiBean
        owner.adView = root
        loadCallback.onLoaded(AdInfo(owner, "", apiBean.price))
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        loadCallback.onLoadFailed(AdError2.loadFailed())
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
