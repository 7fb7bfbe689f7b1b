package query

import android.content.Context
import com.galtenor.kxqp.util.logD

/**
 * Called by the start's module init once its queries are sent ("查询完成后回调"). No file of the
 * program says who hears this, so it only records the point.
 */
object QueryCompletionNotifier {
    fun notifyQueryComplete(context: Context) {
        logD("QueryCompletionNotifier") { "notifyQueryComplete: $context" }
    }
}
