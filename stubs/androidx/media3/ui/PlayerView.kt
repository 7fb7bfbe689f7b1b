/*
 * Stand-in for androidx.media3's PlayerView (see androidx/media3/common/Player.kt): a plain dark
 * area where the video would be drawn.
 */
package androidx.media3.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.media3.common.Player

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var player: Player? = null
    private var useController = true

    init {
        setBackgroundColor(Color.rgb(0x26, 0x32, 0x38))
    }

    fun setPlayer(player: Player?) {
        this.player = player
    }

    fun setUseController(useController: Boolean) {
        this.useController = useController
    }
}
