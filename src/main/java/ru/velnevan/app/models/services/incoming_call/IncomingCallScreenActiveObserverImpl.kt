/*
 * Tracks whether the incoming call activity exists. Once the exposed observer is added to that
 * activity's lifecycle, it sets a flag on creation and clears it on destruction, and other code
 * reads that flag.
 */
package ru.velnevan.app.models.services.incoming_call

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class IncomingCallScreenActiveObserverImpl : IncomingCallScreenActiveObserver {

    /**
     * True from the incoming call activity's creation until its destruction.
     */
    override var isIncomingCallActivityActive: Boolean = false
        /**
         * Only the observer below writes the flag.
         */
        private set

    override val lifecycleIncomingCallActiveObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> isIncomingCallActivityActive = true
            Lifecycle.Event.ON_DESTROY -> isIncomingCallActivityActive = false
            else -> {}
        }
    }
}
