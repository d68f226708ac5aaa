/*
 * Relays each refreshId call into a PublishSubject, so only subscribers already attached see the
 * id.
 */
package ru.velnevan.app.models.services.refresh_id

import io.reactivex.subjects.PublishSubject

class RefreshIdImpl: RefreshId {

    override var onChangedId: PublishSubject<Int> = PublishSubject.create()

    override fun refreshId(id: Int) {
        onChangedId.onNext(id)
    }
}
