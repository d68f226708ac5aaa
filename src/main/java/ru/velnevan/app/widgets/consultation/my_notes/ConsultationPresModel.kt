/*
 * Holds one consultation's display data as an ItemData, with click handlers that screens assign
 * after construction.
 */
package ru.velnevan.app.widgets.consultation.my_notes

import org.joda.time.LocalDate
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.consultations.ConsultationType

/**
 * All constructor values are read-only; labId, serviceContent, servicePhoto and patientPhoto may
 * be null, so views that bind them must handle a missing value.
 */
class ConsultationPresModel(
        val id: Long,
        val labId: Long?,
        val doctorId: Long,
        val specializationId: Long,
        val status: ConsultationStatus,
        val statusText: String,
        val typeString: String,
        val slotDate: LocalDate,
        val time: String,
        val serviceContent: String?,
        val servicePhoto: String?,
        val patientName: String,
        val patientPhoto: String?,
        val serviceTitle: String,
        val type: ConsultationType,
        val isActive: Boolean,
        val isLab: Boolean,
        val doctorFake: Boolean
) : ItemData {

        /**
         * Each handler defaults to a no-op lambda, so calling it before a screen assigns one does
         * nothing instead of failing.
         */
        var onClick: (() -> Unit) = {}
        /**
         * Unlike the other two handlers, this one receives a Long argument.
         */
        var onLabolatoryClick: ((Long) -> Unit) = {}
        var onDoctorDetails: (() -> Unit) = {}
}
