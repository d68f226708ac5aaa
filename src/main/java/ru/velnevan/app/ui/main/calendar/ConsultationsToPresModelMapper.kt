/*
 * Turns a flat list of consultations into calendar list rows grouped by patient card.
 * Consultations in any of the four assistance statuses are dropped. The rest are grouped by card
 * id, and each group yields one Medcard header row followed by one Event row per consultation, all
 * joined into a single list. Subtitles come from the translations cache or from fixed literals,
 * and status colours come from the theme repository. Both repositories are injected through Koin,
 * so a started Koin context is needed before map runs.
 */
package ru.velnevan.app.ui.main.calendar

import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.consultations.ConsultationType
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.utils.parseColor

class ConsultationsToPresModelMapper: KoinComponent {
    /**
     * Koin's inject delegate resolves lazily, so both repositories are looked up on first use
     * inside map, not when the mapper is constructed.
     */
    private val translationsRepository: TranslationsRepository by inject()
    private val themeRepository: ThemeRepository by inject()

    fun map(from: List<Consultation>): List<EventListItem> {
        // An empty input returns an empty list at once; a non-empty input whose entries are all
        // filtered out also ends up empty.
        if (from.isEmpty()) return emptyList()
        return from.filter {
            it.status !in listOf(
                ConsultationStatus.ASSISTANCE_CLOSED,
                ConsultationStatus.ASSISTANCE_OPEN,
                ConsultationStatus.ASSISTANCE_NEW,
                ConsultationStatus.ASSISTANCE_ACTIVE
            )
        }.groupBy { it.emc.id }.map { entry ->
            val patient = entry.value.first().emc
            val header = listOf(
                EventListItem.Medcard(
                    avatar = patient.photo,
                    name = patient.name ?: "",
                )
            )
            val events = entry.value.map { consultation ->
                val title = when {
                    // The title is chosen in this order: the laboratory network name; then, for
                    // doctorFake, the specialization alone; otherwise the specialization followed
                    // by the doctor's full name. For example, a doctorFake specialization SURGEON
                    // becomes "Surgeon". Lowercasing follows the device's default locale.
                    consultation.laboratory != null -> {
                        consultation.laboratory!!.networkName
                    }
                    consultation.doctorFake -> {
                        consultation.slotSpecialization.name.lowercase(Locale.getDefault()).replaceFirstChar { it.uppercase() }
                    }
                    else -> {
                        "${consultation.slotSpecialization.name.lowercase(Locale.getDefault())}, ${consultation.doctor.fullName}".replaceFirstChar { it.uppercase() }
                    }
                }
                // Whether the row is treated as a laboratory entry depends on the presence of the
                // laboratory object, not on consultation.type. Laboratory entries show a fixed
                // literal for each of the four analyzes statuses and a blank subtitle otherwise.
                val description = if (consultation.laboratory != null) {
                    when (consultation.status) {
                        ConsultationStatus.ANALYZES_AWAITING -> "\u041e\u0436\u0438\u0434\u0430\u0435\u0442 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u044f"
                        ConsultationStatus.ANALYZES_PLACED -> "\u041e\u0444\u043e\u0440\u043c\u043b\u0435\u043d"
                        ConsultationStatus.ANALYZES_FINISHED -> "\u0412\u044b\u043f\u043e\u043b\u043d\u0435\u043d"
                        ConsultationStatus.ANALYZES_CANCELED -> "\u041e\u0442\u043c\u0435\u043d\u0435\u043d"
                        else -> ""
                    }
                } else {
                    when (consultation.status) {
                        // This when is used as an expression over ConsultationType with no else,
                        // so adding a new type requires updating it and the type mapping below.
                        ConsultationStatus.NEW -> when (consultation.type) {
                            ConsultationType.CONSULTATION, ConsultationType.DUTY_CONSULTATION -> {
                                translationsRepository.findTranslationInCache("calendar.event.consultation.subtitle")
                            }
                            ConsultationType.CLINIC -> {
                                translationsRepository.findTranslationInCache("calendar.event.clinic.subtitle")
                            }
                            ConsultationType.LABORATORY -> {
                                translationsRepository.findTranslationInCache("calendar.event.laboratory.subtitle")
                            }
                        }
                        ConsultationStatus.WAITING -> {
                            translationsRepository.findTranslationInCache("calendar.event.status.waiting")
                        }
                        ConsultationStatus.CONNECTED -> {
                            translationsRepository.findTranslationInCache("calendar.event.status.connected")
                        }
                        ConsultationStatus.ENDED -> {
                            translationsRepository.findTranslationInCache("calendar.event.status.ended")
                        }
                        ConsultationStatus.FILLED -> {
                            translationsRepository.findTranslationInCache("calendar.event.status.filled")
                        }
                        ConsultationStatus.CANCELED -> {
                            translationsRepository.findTranslationInCache("calendar.event.status.canceled")
                        }
                        ConsultationStatus.COMPLETED_UNSUCCESSFULLY -> {
                            translationsRepository.findTranslationInCache("calendar.event.status.completed.unsuccessfully")
                        }
                        else -> ""
                    }
                }

                // Times keep only hours and minutes, so an event's date is not shown in its row. A
                // missing or unparsed colour falls back to white. A missing title becomes blank.
                EventListItem.Event(
                    id = consultation.id,
                    type = when (consultation.type) {
                        ConsultationType.CONSULTATION, ConsultationType.DUTY_CONSULTATION -> {
                            EventListItem.Event.Type.CONSULTATION
                        }
                        ConsultationType.CLINIC -> {
                            EventListItem.Event.Type.CLINIC
                        }
                        ConsultationType.LABORATORY -> {
                            EventListItem.Event.Type.LABORATORY
                        }
                    },
                    startTime = consultation.slotTimeFrom.formatTo("HH:mm"),
                    endTime = consultation.slotTimeTo.formatTo("HH:mm"),
                    eventColor = consultation.color?.parseColor() ?: android.graphics.Color.WHITE,
                    title = title ?: "",
                    subTitle = description,
                    isActive = consultation.status !in listOf(
                        ConsultationStatus.CANCELED,
                        ConsultationStatus.COMPLETED_UNSUCCESSFULLY,
                        ConsultationStatus.ENDED,
                        ConsultationStatus.FILLED
                    ),
                    statusColor = if (consultation.status in listOf(
                            ConsultationStatus.WAITING,
                            ConsultationStatus.CONNECTED
                        )
                    ) {
                        // Only WAITING and CONNECTED get COLOR3; every other status gets POLLAR6.
                        // The colour is fetched from the repository for each event.
                        themeRepository.requireColor(ColorCodes.COLOR3)
                    } else {
                        themeRepository.requireColor(ColorCodes.POLLAR6)
                    }
                )
            }

            // The header row is placed before its events, and flatten then joins all patient
            // groups into one list.
            header + events
        }.flatten()
    }
}
