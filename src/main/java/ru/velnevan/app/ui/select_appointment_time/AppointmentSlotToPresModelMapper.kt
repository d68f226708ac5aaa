/*
 * Turns a day's slots into a presentation model. It builds a duration caption from the first
 * slot's length between two cached translation parts. It also makes one Slot per entry, labelled
 * with its start time as HH:mm.
 */
package ru.velnevan.app.ui.select_appointment_time

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.slots.AppointmentSlot
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.widgets.appointment_time.Slot

class AppointmentSlotToPresModelMapper : KoinComponent {

    private val translationsRepository: TranslationsRepository by inject()

    fun map(slots: List<AppointmentSlot>): SlotsPresModel {

        // Only the first slot's length is read. An empty list gives an empty caption. A slotLength
        // of 30 gives the first part, then 30, then the second part, separated by spaces.
        val slotLength = slots
            .firstOrNull()
            .let {
                if (it == null) {
                    return@let ""
                } else {
                    return@let "${translationsRepository.findTranslationInCache("select.time.duration.first")} ${it.slotLength} ${translationsRepository.findTranslationInCache("select.time.duration.second")}"
                }
            }

        // Keeps the input order and each id, producing exactly one Slot per AppointmentSlot.
        val slotItems = slots.map {
            return@map Slot(
                id    = it.id,
                text = it.slotTimeFrom.formatTo("HH:mm")
            )
        }

        return SlotsPresModel(slotLength, slotItems)

    }

}
