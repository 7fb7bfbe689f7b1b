/*
 * Creates notification channels and builds Notification objects from a small fluent
 * NotificationBuilder. A NotificationBuilder collects text, icon, priority, auto-cancel, intent
 * and channel id. Its build hands itself to buildNotification, which first ensures the "Service"
 * and "Activity" channels exist, then picks a usable channel id and copies the fields into a
 * platform Notification.Builder. createServiceNotification is a preset minimum-priority
 * notification on the "Service" channel. Failures are swallowed: channel registration errors are
 * ignored and build errors yield null.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.galtenor.kxqp.top.R

object NotificationHelper {


    /**
     * Called on every build; registering a channel id that already exists does not add a
     * duplicate. Channels are made only when both the target SDK and the device are at least O.
     */
    private fun createChannels(context: Context) {

        if (context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val serviceChannel =
                NotificationChannel("Service", context.resources.getString(R.string.da_app_name), NotificationManager.IMPORTANCE_LOW)
            val activityChannel =
                NotificationChannel("Activity", "Activity", NotificationManager.IMPORTANCE_HIGH)
            // Any exception from registering the channels is ignored, and later builds then fall
            // back through resolveChannelId.
            runCatching {
                manager.createNotificationChannels(
                    listOf(
                        serviceChannel,
                        activityChannel
                    )
                )
            }
        }
    }

    @JvmStatic
    fun createServiceNotification(context: Context): Notification? {
        // The subtext fills the app_running format string with the app name. Because auto-cancel
        // is off, tapping the notification does not dismiss it.
        return NotificationBuilder().setChannelId("Service")
            .setSubContent(String.format(context.getString(R.string.app_running), context.getString(R.string.da_app_name)))
            .setContent(context.getString(R.string.note_background_running))
            .setIcon(R.drawable.default_notification_icon)
            .setPriority(Notification.PRIORITY_MIN)
            .setAutoCancel(false).build(context)
    }

    /**
     * Returns the requested id if that channel exists. Otherwise it returns the id of the first
     * registered channel with a non-blank id, or an empty string when there is none. For example,
     * requesting "Service" when no channels are registered gives "". Below O channels do not
     * exist, so the requested id is returned as given, with null becoming "".
     */
    private fun resolveChannelId(context: Context, requestedId: String?): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // 优先使用请求的渠道，不存在时回退到第一个 id 非空的渠道
            if (requestedId != null && !requestedId.isBlank()) {
                val check = runCatching {
                    manager.getNotificationChannel(requestedId)
                }
                if (check.getOrNull() != null) {
                    return requestedId
                }
            }
            val fallback = runCatching {
                manager.notificationChannels
            }.getOrNull()
                    ?.firstOrNull { it.id != null && !it.id.isBlank() }
            return fallback?.id ?: ""
        }
        return requestedId ?: ""
    }

    /**
     * Reports whether the notification's channel is registered. It returns true below O, where
     * channels do not apply. It returns false for an empty channel id, or when the lookup throws
     * or finds nothing.
     */
    fun isChannelEnabled(context: Context, notification: Notification): Boolean {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = notification.channelId
            if (!TextUtils.isEmpty(channelId)) {

                val getChannel = runCatching {
                    val mgr =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    mgr.getNotificationChannel(channelId)
                }

                return getChannel.getOrNull() != null
            }
            return false
        }
        return true
    }

    fun buildNotification(context: Context, builder: NotificationBuilder): Notification? {
        createChannels(context)
        try {
            // The channel-aware constructor is used only when the target and device SDK are both
            // at least O, the same condition used in createChannels.
            val notificationBuilder = if(context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(context, resolveChannelId(context, builder.getChannelId()))
            } else {
                Notification.Builder(context)
            }
                    .setSubText(builder.getSubContent())
                    .setContentTitle(builder.getTitle())
                    .setContentText(builder.getContent())
                    .setContentIntent(builder.getContentIntent())
                    .setAutoCancel(builder.isAutoCancel())
                    .setSmallIcon(builder.getIcon())
                    .setPriority(builder.getPriority())
            return notificationBuilder.build()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    class NotificationBuilder {

        /**
         * Defaults: the "Service" channel, empty texts, icon and priority 0, auto-cancel on and no
         * content intent.
         */
        private var channelId: String = "Service"
        private var title: String = ""
        private var content: String = ""
        private var subContent: String = ""
        private var icon: Int = 0
        private var priority: Int = 0
        private var autoCancel: Boolean = true


        private var contentIntent: PendingIntent? = null

        fun setChannelId(channelId: String): NotificationBuilder {
            this.channelId = channelId
            return this
        }

        fun setTitle(title: String): NotificationBuilder {
            this.title = title
            return this
        }

        fun setContent(content: String): NotificationBuilder {
            this.content = content
            return this
        }

        fun setSubContent(subContent: String): NotificationBuilder {
            this.subContent = subContent
            return this
        }

        fun setIcon(icon: Int): NotificationBuilder {
            this.icon = icon
            return this
        }

        fun setPriority(priority: Int): NotificationBuilder {
            this.priority = priority
            return this
        }

        fun setAutoCancel(autoCancel: Boolean): NotificationBuilder {
            this.autoCancel = autoCancel
            return this
        }

        fun setContentIntent(intent: PendingIntent): NotificationBuilder {
            this.contentIntent = intent
            return this
        }

        /**
         * These getters are typed nullable but return the non-null fields as they were set.
         */
        fun getTitle(): String? {
            return title
        }

        fun getContent(): String? {
            return content
        }

        fun getChannelId(): String? {
            return channelId
        }

        fun getSubContent(): String? {
            return subContent
        }

        fun getIcon(): Int {
            return icon
        }

        fun getPriority(): Int {
            return priority
        }

        fun isAutoCancel(): Boolean {
            return autoCancel
        }

        fun getContentIntent(): PendingIntent? {
            return contentIntent
        }

        fun build(context: Context): Notification? {
            return buildNotification(context, this)
        }

    }


}
