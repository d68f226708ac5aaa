/*
 * Declares two server calls on the same ConfirmHandling input. One previews the request as an
 * OrderInfoAppeal, and the other submits it.
 */
package ru.velnevan.app.models.data.creation_appeal.repository

import io.reactivex.Completable
import io.reactivex.Single
import ru.velnevan.app.models.data.creation_appeal.ConfirmHandling
import ru.velnevan.app.models.data.creation_appeal.OrderInfoAppeal

interface CreationAppealRepository {
    fun createDoctorRequest(confirmHandling: ConfirmHandling): Completable

    fun getConfirmHandlerInfo(confirmHandling: ConfirmHandling): Single<OrderInfoAppeal>
}
