/*
 * Turns consultation details into the popup's presentation model: a doctor with an optional avatar
 * and a display line, the slot's queue id, a readable time range and the accepted flag. Date
 * formatting comes from a Koin-injected formatter.
 */
package ru.velnevan.app.ui.consultation_started

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.consultations.ConsultationDetails
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.formatTo

class ConsultationStartedToPresModelMapper : KoinComponent {
    private val dateTimeFormatter: DateTimeFormatter by inject()

    /**
     * The avatar is dropped for a fake doctor. For example, specialization "therapist", last name
     * "Petrov", first name "Ivan" and middle name "Sergeevich" give "Therapist, Petrov I.S.". A
     * null or empty first or middle name adds nothing. The time reads as the formatted date, then
     * ", 10:00-10:30" from the slot bounds.
     */
    fun map(consultation: ConsultationDetails): ConsultationPresModel =
        ConsultationPresModel(
            doctor = ConsultationPresModel.Doctor(
                avatar = if (consultation.doctorFake) null else consultation.doctor.photo,
                specializationAndName = StringBuilder()
                    .append(consultation.specializationName.replaceFirstChar { char ->
                        char.uppercase()
                    })
                    .append(", ")
                    .append(consultation.doctor.lastName)
                    .append(consultation.doctor.firstName?.run { if (isNotEmpty()) " ${first()}." else "" } ?: "")
                    .append(consultation.doctor.middleName?.run { if (isNotEmpty()) "${first()}." else "" } ?: "")
                    .toString()
            ),
            queueId = consultation.slot.id,
            consultationTime = "${
            dateTimeFormatter.toHumanReadableFormat(
                date = consultation.slot.slotDate,
                monthForm = DateTimeFormatter.MonthForm.SECOND,
                alwaysFullFormat = true
            )
            }, ${consultation.slot.slotTimeFrom.formatTo("HH:mm")}" +
                "-${consultation.slot.slotTimeTo.formatTo("HH:mm")}",
            userIdsAccepted = consultation.userIdsAccepted
        )
}
