/*
 * Converts consultations into a flat list of rows for the events screen, made of date headers,
 * medcard headers and event rows. Assistance-status consultations are dropped first. The rest are
 * sorted by slot date, newest first, and then by medcard id. A single pass then emits a header
 * whenever the date or the medcard changes. Row texts come from the translation cache and status
 * colors come from the theme repository, both injected through Koin.
 */
package ru.velnevan.app.ui.events_list

import android.graphics.Color

import java.util.Locale

import org.joda.time.LocalDate
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.data.consultations.ConsultationStatus.ASSISTANCE_ACTIVE
import ru.velnevan.app.models.data.consultations.ConsultationStatus.ASSISTANCE_CLOSED
import ru.velnevan.app.models.data.consultations.ConsultationStatus.ASSISTANCE_NEW
import ru.velnevan.app.models.data.consultations.ConsultationStatus.ASSISTANCE_OPEN
import ru.velnevan.app.models.data.consultations.ConsultationStatus.CANCELED
import ru.velnevan.app.models.data.consultations.ConsultationStatus.COMPLETED_UNSUCCESSFULLY
import ru.velnevan.app.models.data.consultations.ConsultationStatus.CONNECTED
import ru.velnevan.app.models.data.consultations.ConsultationStatus.ENDED
import ru.velnevan.app.models.data.consultations.ConsultationStatus.FILLED
import ru.velnevan.app.models.data.consultations.ConsultationStatus.NEW
import ru.velnevan.app.models.data.consultations.ConsultationStatus.WAITING
import ru.velnevan.app.models.data.consultations.ConsultationType.CLINIC
import ru.velnevan.app.models.data.consultations.ConsultationType.CONSULTATION
import ru.velnevan.app.models.data.consultations.ConsultationType.DUTY_CONSULTATION
import ru.velnevan.app.models.data.consultations.ConsultationType.LABORATORY
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.utils.parseColor

class ConsultationsToPresModelMapper : KoinComponent {

    private val dateTimeFormatter: DateTimeFormatter by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val themeRepository: ThemeRepository by inject()

    fun map(from: List<Consultation>): List<EventsListItemPresModel> {
        val result = ArrayList<EventsListItemPresModel>()

        // An empty input returns at once, so the injected services are not touched.
        if (from.isEmpty())
            return emptyList()

        // Assistance requests are not shown; the rest is grouped by date (newest first), then by medcard
        val consultations = from
            .filter { it.status !in listOf(ASSISTANCE_CLOSED, ASSISTANCE_OPEN, ASSISTANCE_NEW, ASSISTANCE_ACTIVE) }
            .run { sortedWith(compareByDescending<Consultation> { it.slotDate }.thenBy { it.emc.id }) }

        // These two variables hold the group that is currently open. Sorting makes equal dates and
        // equal medcards adjacent, so each header is emitted only once per run of equal values.
        var lastDate: LocalDate? = null
        var lastEmcId: Long? = null
        consultations.forEach {
            // For example, consultations dated D2, D2, D1 with medcards 5, 7 and 5 give Date D2,
            // Medcard 5, event, Medcard 7, event, Date D1, Medcard 5, event.
            if (it.slotDate != lastDate) {
                lastDate = it.slotDate

                // The flag passed next to the formatted date is true only when the slot date
                // equals today's date.
                val eventsListItemPresModel =
                    EventsListItemPresModel.Date(
                        dateTimeFormatter.toHumanReadableDays(
                            it.slotDate,
                            DateTimeFormatter.MonthForm.SECOND,
                            true
                        ), it.slotDate == LocalDate.now()
                    )
                result.add(eventsListItemPresModel)
                // Clearing this makes the first consultation of a new date always get a medcard
                // header, even when its medcard matches the last one under the previous date.
                lastEmcId = null
            }

            if ((lastEmcId == null) || (it.emc.id != lastEmcId)) {
                lastEmcId = it.emc.id

                val eventsListItemPresModel =
                    EventsListItemPresModel.Medcard(it.emc.photo, it.emc.name ?: "")
                result.add(eventsListItemPresModel)
            }

            val eventsListItemPresModel = EventsListItemPresModel.Event(
                id = it.id,
                type = EventsListItemPresModel.Event.Type.CONSULTATION,
                startTime = it.slotTimeFrom.formatTo("HH:mm"),
                endTime = it.slotTimeTo.formatTo("HH:mm"),
                eventColor = it.color?.parseColor() ?: Color.WHITE,
                title = if (it.doctorFake) {
                    // When doctorFake is set, the title is only the specialization, lowercased in
                    // the default locale with its first character uppercased, so "THERAPIST"
                    // becomes "Therapist". Otherwise the title appends ", " and the doctor's full
                    // name.
                    it.slotSpecialization.name.lowercase(Locale.getDefault()).replaceFirstChar { it.uppercase() }
                } else {
                    "${it.slotSpecialization.name.lowercase(Locale.getDefault())}, ${it.doctor.fullName}".replaceFirstChar { it.uppercase() }
                },
                subTitle = when (it.status) {
                    // For NEW, the subtitle key depends on the consultation type. Each other
                    // listed status has its own key, and any remaining status falls back to the
                    // generic processed text.
                    NEW -> when (it.type) {
                        CONSULTATION, DUTY_CONSULTATION -> translationsRepository.findTranslationInCache("order.list.event.consultation.subtitle")
                        CLINIC -> translationsRepository.findTranslationInCache("order.list.event.clinic.subtitle")
                        LABORATORY -> translationsRepository.findTranslationInCache("order.list.event.laboratory.subtitle")
                    }
                    WAITING -> translationsRepository.findTranslationInCache("order.list.event.status.waiting")
                    CONNECTED -> translationsRepository.findTranslationInCache("order.list.event.status.connected")
                    ENDED -> translationsRepository.findTranslationInCache("order.list.event.status.ended")
                    FILLED -> translationsRepository.findTranslationInCache("order.list.event.status.filled")
                    CANCELED -> translationsRepository.findTranslationInCache("order.list.event.status.canceled")
                    COMPLETED_UNSUCCESSFULLY -> translationsRepository.findTranslationInCache("order.list.event.status.completed.unsuccessfully")
                    else -> translationsRepository.findTranslationInCache("consultation.type.online.description.processed")
                },
                isActive = it.status !in listOf(CANCELED, COMPLETED_UNSUCCESSFULLY, ENDED, FILLED),
                statusColor = if (it.status in listOf(WAITING, CONNECTED)) {
                    // COLOR3 marks only WAITING and CONNECTED. Every other status gets POLLAR6.
                    // Separately, CANCELED, COMPLETED_UNSUCCESSFULLY, ENDED and FILLED are marked
                    // inactive.
                    themeRepository.requireColor(ColorCodes.COLOR3)
                } else {
                    themeRepository.requireColor(ColorCodes.POLLAR6)
                }
            )
            // Each event row comes after the Date and Medcard headers of its group.
            result.add(eventsListItemPresModel)
        }

        return result
    }

}
