package stat

import android.content.Context
import com.android.staticslio.StatisticsManager
import com.android.staticslio.beans.StatisticBean
import com.galtenor.kxqp.util.AsyncExecutor

/**
 * Builds one statistics event (name, id, type) and hands it to [StatisticsManager] on the
 * statistics thread.
 */
class StatReporter private constructor() {

    fun newEvent(): Builder = Builder()

    class Builder {
        private val bean = StatisticBean()

        fun setName(name: String) = apply { bean.description = name }

        fun setId(id: Int) = apply { bean.id = id }

        fun setType(type: Int) = apply { bean.setIntKey0(type) }

        /** The event's parameters as one JSON text. */
        fun setParams(params: String) = apply { bean.setStringKey1(params) }

        fun build(): Event = Event(bean)
    }

    class Event(private val bean: StatisticBean) {
        /** Without a context the event is dropped. */
        fun send(context: Context?) {
            context ?: return
            val appContext = context.applicationContext ?: context
            AsyncExecutor.executeStatistic {
                StatisticsManager.getInstance(appContext)?.uploadBean(bean)
            }
        }
    }

    companion object {
        private val instance = StatReporter()

        @JvmStatic
        fun getInstance(): StatReporter = instance
    }
}
