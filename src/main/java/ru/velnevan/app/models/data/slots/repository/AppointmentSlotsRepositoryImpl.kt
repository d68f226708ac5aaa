/*
 * Implements the slot repository on top of DocApi. Each method passes its filters unchanged to one
 * API call and unwraps the response envelope. Data is emitted only when the success flag is true
 * and data is non-null. Any other response fails the Single with a plain Throwable. Dates arrive
 * as strings and are parsed into LocalDate, while slots pass through as typed objects.
 */
package ru.velnevan.app.models.data.slots.repository

import io.reactivex.Single
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.utils.formatTo

class AppointmentSlotsRepositoryImpl(private val docApi: DocApi) : AppointmentSlotsRepository {

    override fun loadAppointmentDates(
        doctorId: Long,
        specializationId: Long,
        appointmentTypeId: Long,
        clinicId: Long?,
        telecheckupStepId: Long?
    ) = docApi.getDoctorsIdCalendar(doctorId, specializationId, appointmentTypeId, clinicId, telecheckupStepId)
        .flatMap {
            if (it.success && it.data != null) {
                Single.just(it.data.map {
                    // Each string must match year-month-day with dashes; a string that does not
                    // match throws inside flatMap, which RxJava delivers as an error of the
                    // returned Single.
                    val formatter = DateTimeFormat.forPattern("yyyy-MM-dd")
                    return@map LocalDate.parse(it, formatter)
                })
            } else {
                Single.error(Throwable("Request failed"))
            }
        }

    override fun loadSlots(
        doctorId: Long,
        date: LocalDate,
        specializationId: Long,
        appointmentTypeId: Long,
        clinicId: Long?,
        telecheckupStepId: Long?
    ) = docApi.getDoctorsDoctorIdSlots(
        doctorId, date.formatTo("yyyy-MM-dd"),
        specializationId, appointmentTypeId, clinicId, telecheckupStepId)
        .flatMap {
            if (it.success && it.data != null) {
                Single.just(it.data)
            } else {
                Single.error(Throwable("Request failed"))
            }
        }
}
