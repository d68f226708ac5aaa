/*
 * Turns a ConsultationDetails record into the ConsultationPresModel for the consultation details
 * screen. A single map call builds the doctor block, the medical card name, a date or
 * date-and-time string and the remaining flags in one pass. Localized words come from the injected
 * TranslationsRepository and date text from the injected DateTimeFormatter. The mapper keeps no
 * state between calls beyond those two services.
 */
package ru.velnevan.app.ui.consultation_details

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.consultations.ConsultationDetails
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.formatTo

/**
 * Both dependencies come from Koin through by inject(), so they are resolved lazily on first use
 * and Koin must be started before map runs.
 */
class ConsultationDetailsToPresModelMapper : KoinComponent {
    private val dateTimeFormatter: DateTimeFormatter by inject()
    private val translationsRepository: TranslationsRepository by inject()

    fun map(consultation: ConsultationDetails): ConsultationPresModel {
        // A fake doctor never gets an avatar, even when a photo is present.
        val image = if (consultation.doctorFake.not()) consultation.doctor.photo else null
        val isUserFavoriteDoctor = consultation.doctor.isFavorite
        // Assistants show only the capitalized specialization. For other doctors the experience
        // suffix is appended before capitalizing, so "therapist" with experience 3 becomes
        // "Therapist 3 " followed by the age.2 word and the experience text.
        var categoryName = if (consultation.isAssistant) {
            consultation.specializationName.replaceFirstChar { it.uppercase() }
        } else {
            buildString {
                append(consultation.specializationName)
                append(consultation.doctor.experience?.let {
                    // Zero years gives an empty suffix, and orEmpty turns a null experience into
                    // an empty suffix, so neither case adds a number.
                    if (it == 0) return@let ""
                    // plural form of the years word depends on the number
                    val experienceWord = when {
                        // The key follows the number's ending: age.1 for 1, 21, 31, 41 and 51,
                        // age.2 for 2-4, 22-24, 32-34, 42-44 and 52-54, age.5 for the listed ranges. Any other
                        // number gets an empty word, but the number and the experience text still
                        // show.
                        it == 1 || it == 21 || it == 31 || it == 41 || it == 51 ->
                            translationsRepository.findTranslationInCache("doctor.consultations.table.age.1")
                        it in 2..4 || it == 22 || it == 23 || it == 24 || it == 52 ||
                                it == 53 || it == 54 || it in 32..34 || it in 42..44 ->
                            translationsRepository.findTranslationInCache("doctor.consultations.table.age.2")
                        it in 5..20 || it in 25..30 || it in 35..40 || it in 45..50 ||
                                it in 55..60 ->
                            translationsRepository.findTranslationInCache("doctor.consultations.table.age.5")
                        else -> ""
                    }
                    " $it $experienceWord ${translationsRepository.findTranslationInCache("doctor.experience.text")}"
                }.orEmpty())
            }.replaceFirstChar { it.uppercase() }
        }
        // Last and first name are joined with a space, with null parts skipped, and the middle
        // name goes on a second line, giving "Last First\nMiddle".
        val doctor = ConsultationPresModel.Doctor(
            avatar = image,
            name = listOfNotNull(consultation.doctor.lastName, consultation.doctor.firstName)
                .joinToString(" ") + (consultation.doctor.middleName?.let { "\n$it" } ?: ""),
            specializationAndExp = categoryName,
            liked = isUserFavoriteDoctor
        )
        val medcard = ConsultationPresModel.Medcard(
            name = listOfNotNull(consultation.emc.lastName, consultation.emc.name)
                .joinToString(" ")
        )
        // Assistant consultations show only a human-readable date. Other consultations get the
        // full date plus the slot's time range, such as "09:00-09:30" after a comma.
        val dateTimes = if (consultation.isAssistant) {
            dateTimeFormatter.toHumanReadableDaysOrMonth(
                consultation.slot.slotDate,
                monthForm = DateTimeFormatter.MonthForm.SECOND
            )
        } else {
            "${dateTimeFormatter.toHumanReadableFormat(
                date = consultation.slot.slotDate,
                monthForm = DateTimeFormatter.MonthForm.SECOND,
                alwaysFullFormat = true
            )}, ${consultation.slot.slotTimeFrom.formatTo("HH:mm")}-${consultation.slot.slotTimeTo.formatTo("HH:mm")}"
        }
        // A missing price becomes an empty string, and the clinic address is passed only when
        // receptionTypeId equals 2. Repeating is offered only for the four listed statuses, and
        // only when canRepeatOrder is exactly true, so null counts as false.
        return ConsultationPresModel(
            doctor = doctor,
            medcard = medcard,
            consultationTime = dateTimes,
            price = consultation.slot.price ?: "",
            isFree = consultation.slot.isFree,
            type = consultation.slot.receptionTypeId,
            isDuty = consultation.isDuty,
            isPayed = consultation.isPaid,
            status = consultation.status,
            clinicTitle = consultation.clinic.name,
            clinicAddress = consultation.clinic.address.takeIf { consultation.slot.receptionTypeId == 2L },
            canRepeatOrder = if (consultation.status in listOf(
                    ConsultationStatus.ENDED,
                    ConsultationStatus.FILLED,
                    ConsultationStatus.COMPLETED_UNSUCCESSFULLY,
                    ConsultationStatus.CANCELED
                )
            ) consultation.canRepeatOrder == true else false,
            isAssistant = consultation.isAssistant,
            doctorFake = consultation.doctorFake,
            canNotClosed = consultation.canNotClosed
        )
    }
}
