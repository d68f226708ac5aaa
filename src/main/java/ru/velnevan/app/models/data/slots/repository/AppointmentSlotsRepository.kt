/*
 * Declares how a doctor's bookable dates and the slots on one date are fetched, each as a
 * single-value Rx result. Both calls take the same doctor, specialization, appointment type and
 * optional clinic and telecheckup step filters. A date from the first result can then be passed to
 * the second.
 */
package ru.velnevan.app.models.data.slots.repository

import io.reactivex.Single
import org.joda.time.LocalDate
import ru.velnevan.app.models.data.slots.AppointmentSlot

interface AppointmentSlotsRepository {

    /**
     * Осуществляет загрузку дат, на которые доступна запись к доктору
     */
    fun loadAppointmentDates(
        doctorId: Long,
        specializationId: Long,
        appointmentTypeId: Long,
        clinicId: Long?,
        telecheckupStepId: Long?
    ): Single<List<LocalDate>>

    /*
    Осуществляет загрузку доступных слотов доктора
     */
    fun loadSlots(
        doctorId: Long,
        date: LocalDate,
        specializationId: Long,
        appointmentTypeId: Long,
        clinicId: Long?,
        telecheckupStepId: Long?
    ): Single<List<AppointmentSlot>>
}
