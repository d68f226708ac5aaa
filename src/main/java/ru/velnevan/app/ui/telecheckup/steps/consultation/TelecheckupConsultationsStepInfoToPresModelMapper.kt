/*
 * Turns a telecheckup consultations step into one flat list of presentation rows for a list
 * screen. map puts a description row first, then mapConsultations adds a block of rows for each
 * slot date. Each block has a date header, an emc row and one row per consultation. Consultation
 * subtitles come from mapConsultationStatus through cached translations, and status colors come
 * from the theme repository. The dependencies are resolved lazily through Koin.
 */
package ru.velnevan.app.ui.telecheckup.steps.consultation

import android.graphics.Color
import java.util.Locale

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.consultations.ConsultationType
import ru.velnevan.app.models.data.telecheckup.TelecheckupConsultationsStepInfo
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.utils.parseColor

class TelecheckupConsultationsStepInfoToPresModelMapper : KoinComponent {

    /**
     * Koin `inject` is lazy, so each dependency is looked up on first use rather than when the
     * mapper is built.
     */
    private val dateTimeFormatter by inject<DateTimeFormatter>()
    private val translationsRepository by inject<TranslationsRepository>()
    private val themeRepository by inject<ThemeRepository>()

    /**
     * For example, two consultations on one date give five rows: description, date, emc,
     * consultation, consultation. With no consultations, only the description row is returned.
     */
    fun map(from: TelecheckupConsultationsStepInfo): List<ConsultationItemPresModel> {
        val descriptionItem = ConsultationItemPresModel.Description(text = from.description)
        val consultationItems = mapConsultations(from.consultation)
        return listOf(descriptionItem) + consultationItems
    }

    private fun mapConsultations(from: List<Consultation>): List<ConsultationItemPresModel> {
        // groupBy keeps dates in order of first appearance and keeps the input order of
        // consultations within each date. Display order therefore follows the input, because
        // nothing here sorts the dates.
        return from.groupBy { it.slotDate }.map { (date, consultations) ->
            val dateItem = ConsultationItemPresModel.Date(
                text = dateTimeFormatter.toHumanReadableDays(
                    date = date,
                    monthForm = DateTimeFormatter.MonthForm.SECOND,
                    isDaysOfTheWeekShort = true
                ).replaceFirstChar { it.uppercase() }
            )
            // Only the first consultation of the date supplies the photo and name, so the emc of
            // any later consultation that day is ignored. A missing emc gives a null image URL and
            // an empty name.
            val emcItem = ConsultationItemPresModel.Emc(
                imageUrl = consultations.firstOrNull()?.emc?.photo,
                avatarPlaceholderResId = R.drawable.ic_male,
                name = consultations.firstOrNull()?.emc?.name.orEmpty()
            )
            // A doctorFake row is titled by the specialization alone, lowercased in the device
            // locale and then capitalized. Other rows read "specialization, doctor full name".
            // Canceled, unsuccessful, ended and filled consultations are marked inactive. Only
            // waiting and connected ones get the COLOR3 status color.
            val consultationsDateBlock = consultations.map { apiConsultation ->
                ConsultationItemPresModel.Consultation(
                    id = apiConsultation.id,
                    fromTime = apiConsultation.slotTimeFrom.formatTo("HH:mm"),
                    toTime = apiConsultation.slotTimeTo.formatTo("HH:mm"),
                    color = apiConsultation.color?.parseColor() ?: Color.WHITE,
                    title = if (apiConsultation.doctorFake) apiConsultation.slotSpecialization.name.lowercase(Locale.getDefault()).replaceFirstChar { it.uppercase() }
                           else "${apiConsultation.slotSpecialization.name}, ${apiConsultation.doctor.fullName}".replaceFirstChar { it.uppercase() },
                    subTitle = mapConsultationStatus(apiConsultation.type, apiConsultation.status),
                    isActive = apiConsultation.status !in listOf(
                        ConsultationStatus.CANCELED,
                        ConsultationStatus.COMPLETED_UNSUCCESSFULLY,
                        ConsultationStatus.ENDED,
                        ConsultationStatus.FILLED
                    ),
                    statusColor = if (apiConsultation.status in listOf(ConsultationStatus.WAITING, ConsultationStatus.CONNECTED)) themeRepository.requireColor(ColorCodes.COLOR3)
                                       else themeRepository.requireColor(ColorCodes.POLLAR6),
                    isAssistant = apiConsultation.isAssistant,
                    doctorFake = apiConsultation.doctorFake
                )
            }
            // Each date yields its own list, and flatten joins these date blocks in order.
            return@map listOf(dateItem, emcItem) + consultationsDateBlock
        }.flatten()
    }

    /**
     * For NEW, the subtitle depends on the consultation type. The inner when is an expression, so
     * adding a ConsultationType value stops compilation until it is handled there. Any status not
     * listed falls to the generic else text.
     */
    private fun mapConsultationStatus(type: ConsultationType, status: ConsultationStatus): String {
        return when (status) {
            ConsultationStatus.NEW -> translationsRepository.findTranslationInCache(
                when (type) {
                    ConsultationType.CONSULTATION,
                    ConsultationType.DUTY_CONSULTATION -> "calendar.event.consultation.subtitle"
                    ConsultationType.CLINIC -> "calendar.event.clinic.subtitle"
                    ConsultationType.LABORATORY -> "calendar.event.laboratory.subtitle"
                }
            )
            ConsultationStatus.CONNECTED -> translationsRepository.findTranslationInCache("calendar.event.status.connected")
            ConsultationStatus.ENDED -> translationsRepository.findTranslationInCache("calendar.event.status.ended")
            ConsultationStatus.FILLED -> translationsRepository.findTranslationInCache("calendar.event.status.filled")
            ConsultationStatus.CANCELED -> translationsRepository.findTranslationInCache("calendar.event.status.canceled")
            ConsultationStatus.WAITING -> translationsRepository.findTranslationInCache("calendar.event.status.waiting")
            ConsultationStatus.COMPLETED_UNSUCCESSFULLY -> translationsRepository.findTranslationInCache("calendar.event.status.completed.unsuccessfully")
            else -> translationsRepository.findTranslationInCache("consultation.type.online.description.processed")
        }
    }
}
