/*
 * Keeps one process-wide visibility flag in the companion object, driven by start and stop events
 * from whatever Lifecycle lifecycleAppObserver is added to.
 */
package ru.velnevan.app.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class AppLifecycleListener {

    companion object {
        private const val LOG_TAG = "isBackgrounded"
        /**
         * Shared by every instance and stays false until a registered observer sees ON_START.
         */
        private var isVisible = false

        fun isVisible() = isVisible
    }

    val lifecycleAppObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> isVisible = true
            Lifecycle.Event.ON_STOP  -> isVisible = false
            else           -> { }
        }
    }
}
