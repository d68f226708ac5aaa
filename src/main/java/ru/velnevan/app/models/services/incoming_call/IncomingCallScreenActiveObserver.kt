/*
 * Exposes a lifecycle observer and whether the incoming call screen is active.
 */
package ru.velnevan.app.models.services.incoming_call

import androidx.lifecycle.LifecycleEventObserver

interface IncomingCallScreenActiveObserver {
    val lifecycleIncomingCallActiveObserver: LifecycleEventObserver
    val isIncomingCallActivityActive: Boolean
}
