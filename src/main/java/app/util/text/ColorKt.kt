package app.util.text

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * Parse a hex color string like "#RRGGBB" or "#AARRGGBB" into a color int.
 */
@ColorInt
fun String.parseColor(): Int = Color.parseColor(this)
