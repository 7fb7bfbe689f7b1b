/*
 * Wraps a native ad's media view, title and description together with an integer tag and a small
 * indicator image. The factory methods fix the tag: create uses 2, render 3, createTagOne 1 and
 * createFromController 6. createFromController goes through the secondary constructor, which takes
 * the media view from controller.mediaView() and keeps the controller.
 */
package app.ads.model

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import controller.AdController
import com.galtenor.kxqp.ads.abs.R

/**
 * 用于描述广告内容样式的数据的封装类
 */
class NativeAdRenderer(
    private val context: Context, val mediaView: View, val tag: Int, val title: String?, val description: String?
) {

    companion object Factory {

        fun create(
            context: Context, mediaView: View, title: String?, description: String?
        ): NativeAdRenderer {
            return NativeAdRenderer(context, mediaView,2,  title, description)
        }

        fun render(
            context: Context, mediaView: View, title: String? = "", description: String? = ""
        ): NativeAdRenderer {
            return NativeAdRenderer(context, mediaView,3,  title, description)
        }

        fun createTagOne(
            context: Context, mediaView: View, title: String?, description: String?
        ): NativeAdRenderer {
            return NativeAdRenderer(context, mediaView,1,  title, description)
        }

        fun createFromController(context: Context, controller: AdController): NativeAdRenderer {
            return NativeAdRenderer(context, controller,6,  "", "")
        }
    }

    var controller: AdController? = null
        private set
    /**
     * Tag 2 or 6 counts as primary and only 6 as secondary, so a renderer built from a controller
     * is both.
     */
    val isPrimaryTag = tag == 2 ||tag == 6
    val isSecondaryTag = tag == 6

    /**
     * Runs during the primary constructor, so it exists before the secondary constructor assigns
     * controller; each instance gets its own ImageView.
     */
    val indicator = context.createIndicator()
    /**
     * 构造函数，供外部调用
     */
    constructor(context: Context, controller: AdController, tag: Int, title: String?, description: String?) : this(
        context,
        controller.mediaView(),
        tag,
        title,
        description
    ) {
        this.controller = controller
    }

    private fun Context.createIndicator(): ImageView {
        return ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // These margins are in pixels: 24 on the left and none elsewhere.
                setMargins(24, 0, 0, 0)
            }
            setBackgroundResource(R.drawable.img_indicator_select)
            isEnabled = false
        }
    }

}
