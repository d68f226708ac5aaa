/*
 * Exposes a lifecycle observer, a subject carrying pairs of appointment id and a status that may
 * be null, and a call to stop observing.
 */
package ru.velnevan.app.models.services.appointment_handler

import androidx.lifecycle.LifecycleEventObserver

import io.reactivex.subjects.PublishSubject

import ru.velnevan.app.models.data.consultations.ConsultationStatus

interface AppointmentObserverService {
    val lifecycleAppointmentObserver: LifecycleEventObserver
    val onChangeAppointmentStateSubject: PublishSubject<Pair<Long, ConsultationStatus?>>
    fun stopObserve()
}
