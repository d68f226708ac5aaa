package ru.velnevan.app.models.data.doctor_appointent_info.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.doctor_appointent_info.DoctorAppointmentInfo

interface DoctorAppointmentInfoRepository {
    /**
     * Appointment options of a doctor for one specialization, optionally narrowed to a reception
     * type and a clinic.
     */
    fun loadDoctorAppointmentInfo(
        doctorId: Long,
        specializationId: Long,
        appointmentTypeId: Long?,
        clinicId: Long?
    ): Single<List<DoctorAppointmentInfo>>

    /**
     * Appointment options of a doctor within a telecheckup step.
     */
    fun loadDoctorAppointmentInfoForTelecheckup(
        doctorId: Long,
        specializationId: Long,
        telecheckupStepId: Long,
        appointmentTypeId: Long?
    ): Single<List<DoctorAppointmentInfo>>
}
