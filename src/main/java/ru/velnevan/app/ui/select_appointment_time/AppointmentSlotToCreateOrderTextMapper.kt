/*
 * Chooses the sign-up button label for a selected slot from cached translations. A paid slot gets
 * a translated label followed by its lowercased price. Any other slot gets a different plain
 * label.
 */
package ru.velnevan.app.ui.select_appointment_time

import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.slots.AppointmentSlot
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository

class AppointmentSlotToCreateOrderTextMapper : KoinComponent {

    private val translationsRepository: TranslationsRepository by inject()

    fun map(slot: AppointmentSlot?): String {

        // A null slot, a null priceValue, or a value whose toInt is zero or below all take the
        // plain-label branch.
        return if (slot?.priceValue != null && slot.priceValue.toInt() > 0 ) {
            // The translated text becomes the pattern prefix, and %s receives the lowercased price
            // after a space.
            String.format(
                "${translationsRepository.findTranslationInCache("select.time.sign.up.button.disactive")} %s",
                slot?.price?.lowercase(Locale.ROOT))
        } else {
            translationsRepository.findTranslationInCache("select.time.sign.up.button.active")
        }

    }

}
