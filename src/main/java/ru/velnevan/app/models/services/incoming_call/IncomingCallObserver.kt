package ru.velnevan.app.models.services.incoming_call

import io.reactivex.Observable

interface IncomingCallObserver {

    /** Get called with event about incoming call rejected by another opponent */
    var onIncomingCallRemotelyRejected: Observable<Unit>

    /**
     * Emits one event to the current subscribers of the observable above.
     */
    fun onIncomingCallRemotelyRejected()
}
