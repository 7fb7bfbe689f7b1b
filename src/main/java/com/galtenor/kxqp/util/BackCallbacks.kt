/*
 * Keeps one static, process-wide list of back-press callbacks paired with string tags. register
 * attaches a callback to an activity's OnBackPressedDispatcher and records it with its tag.
 * setEnabledByTag later toggles it by tag. unregister removes matching entries and detaches each
 * from its dispatcher.
 */
package com.galtenor.kxqp.util

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity

class BackCallbacks {

    companion object BackCallbackManager {

        private val registry = ArrayDeque<TaggedCallback>()

        fun register(
            owner: FragmentActivity,
            tag: String,
            callback: OnBackPressedCallback
        ) {
            owner.onBackPressedDispatcher.addCallback(callback)
            registry.add(TaggedCallback(tag, callback))
        }

        fun unregister(vararg callbacks: OnBackPressedCallback) {
            for (callback in callbacks) {
                val taggedCallback = registry.find {
                    it.callback == callback
                }
                if (taggedCallback != null) {
                    registry.remove(taggedCallback)
                    taggedCallback.callback.remove()
                }
            }
        }

        @JvmStatic
        fun setEnabledByTag(tag: String, enable: Boolean) {
            // Only the earliest registered entry with this tag is changed; an unknown tag does
            // nothing.
            registry
                .find { it.tag == tag }
                ?.callback
                ?.isEnabled = enable
        }

        class TaggedCallback(val tag: String, val callback: OnBackPressedCallback)

    }

}
