/*
 * Rejects an incoming call for a consultation and reports completion asynchronously.
 */
package ru.velnevan.app.models.services.incoming_call

import io.reactivex.Completable

interface RejectIncomingCallService {
    fun reject(consultationId: Long): Completable
}
