/*
 * Contract for broadcasting a new integer id to every current subscriber.
 */
package ru.velnevan.app.models.services.refresh_id

import io.reactivex.subjects.PublishSubject

interface RefreshId {

    var onChangedId: PublishSubject<Int>

    fun refreshId(id: Int)
}
