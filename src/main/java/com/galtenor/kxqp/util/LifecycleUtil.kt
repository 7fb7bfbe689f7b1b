/*
 * Tracks foreground and launch state in shared DataStore flags, and reports a launch event each
 * time the process comes to the foreground. Activity callbacks tie foregroundFlag to MainActivity:
 * it is set when MainActivity resumes and cleared when it is destroyed. A process-level observer
 * sets startedState on start and clears it on stop. On each start it also reads foregroundFlag and
 * processExistFlag to classify the launch, sends that to two reporters, then marks the process as
 * existing. registerLifecycleCallbacks has to be called with the Application for any of these
 * flags to be maintained.
 */
package com.galtenor.kxqp.util

import ad.cache.ActivityTracker
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.bi.EventTracker
import com.app.ui.dragsort.MainActivity
import com.galtenor.kxqp.datastore.DataStore
import stat.StatReporter

object LifecycleUtil {
    private const val TAG = "LifecycleUtil"

    fun registerLifecycleCallbacks(application: Application) {
        ActivityTracker.registerCallbacks(application)
        val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks =
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(
                    activity: Activity, outState: Bundle
                ) {
                }

                override fun onActivityResumed(activity: Activity) {
                    logD(TAG) { "onActivityResumed: activity = $activity" }
                    // Compares the exact class, so a subclass of MainActivity does not touch the
                    // flag. The flag stays true until MainActivity is destroyed, not merely paused
                    // or stopped.
                    if (activity.javaClass == MainActivity::class.java)
                        DataStore.foregroundFlag.value = true
                }

                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                    logD(TAG) { "onActivityDestroyed: activity = $activity" }
                    if (activity.javaClass == MainActivity::class.java)
                        DataStore.foregroundFlag.value = false
                }
            }
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            override fun onStart(owner: LifecycleOwner) {
                // Follows the process lifecycle as ProcessLifecycleOwner reports it; onStop below
                // clears it again.
                DataStore.startedState.value = true
                // Both flags are read once here, so both reports carry the same values, and this
                // happens before processExistFlag is set below. With both flags false the event
                // says cold and create; returning from background while MainActivity still exists
                // gives hot and exist.
                val foregroundFlag = DataStore.foregroundFlag.value
                val processExistFlag = DataStore.processExistFlag.value
                EventTracker.post {
                    EventTracker.trackEvent("da_app_launch") {
                        mapOf(
                            "client_launch_type" to if (foregroundFlag) "hot" else "cold",
                            "process_type" to if (processExistFlag) "exist" else "create"
                        )
                    }
                }
                // Sends the same classification again as stat event 146000, with a JSON parameter
                // string and the application as context.
                StatReporter.getInstance().newEvent()
                    .setId(146000)
                    .setParams(
                        JsonBuilder.createInitialized()
                            .putString("client_launch_type", if (foregroundFlag) "hot" else "cold")
                            .putString("process_type", if (processExistFlag) "exist" else "create")
                            .toJsonString()
                    ).build().send(application)
                // Set only after both reports, so the current start is classified with the earlier
                // value and every later start in this process reports exist.
                DataStore.processExistFlag.value = true
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            override fun onStop(owner: LifecycleOwner) {
                DataStore.startedState.value = false
            }
        })
    }
}
