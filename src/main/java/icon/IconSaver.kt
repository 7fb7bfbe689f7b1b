package icon

import android.graphics.drawable.Drawable
import app.applist.ShortcutHelper
import com.galtenor.kxqp.util.ResourceUtil
import java.io.File

/** Saves an app's icon as a PNG file (the icon that the home shows for an installed clone). */
object IconSaver {
    fun saveIcon(drawable: Drawable?, file: File) {
        drawable ?: return
        ShortcutHelper.saveBitmap(ResourceUtil.drawableToBitmap(drawable), file.path)
    }
}
