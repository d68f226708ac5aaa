/*
 * Relays remote rejections of an incoming call through a PublishSubject. Subscribers get only the
 * rejections signalled after they subscribe, and nothing is replayed.
 */
package ru.velnevan.app.models.services.incoming_call

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class IncomingCallObserverImpl : IncomingCallObserver {

    private val onIncomingCallRemotelyRejectedObject: PublishSubject<Unit> = PublishSubject.create()

    override var onIncomingCallRemotelyRejected: Observable<Unit> = onIncomingCallRemotelyRejectedObject

    override fun onIncomingCallRemotelyRejected() {
        onIncomingCallRemotelyRejectedObject.onNext(Unit)
    }
}
