/*
 * Turns one doctor search result into the DoctorPresModel that a doctor card shows. The free-price
 * label and the experience suffixes come from cached translations, read through an injected
 * TranslationsRepository.
 */
package ru.velnevan.app.ui.search_doctors

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.doctor_search_item.DoctorSearchItem
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.widgets.doctor.DoctorPresModel

class DoctorSearchItemToPresModelMapper : KoinComponent{
    private val translationsRepository: TranslationsRepository by inject()

    fun map(from: DoctorSearchItem): DoctorPresModel{
        // A null or empty next-slot price falls back to the cached free-price translation. The
        // reception type name is lowercased.
        return DoctorPresModel(
            id = from.doctorId,
            avatar = from.photo,
            name = from.fullName,
            rating = from.estimation,
            liked = from.isFavorite,
            specialization = DoctorPresModel.Specialization(from.specializationId, from.specializationName),
            appointmentType = DoctorPresModel.AppointmentType(from.nextSlot.receptionTypeId, from.nextSlot.receptionTypeName.lowercase()),
            null,
            priceText = from.nextSlot.price?.takeIf { it.isNotEmpty() } ?: translationsRepository.findTranslationInCache("doctor.search.price.free"),
            experience = when {
                // A null or empty experience gives an empty string, not a label with no number.
                from.experience.isNullOrEmpty() -> ""
                else -> "Стаж ${from.experience} ${translationsRepository.findTranslationInCache("doctor.experience.text.years")} ${translationsRepository.findTranslationInCache("doctor.experience.text")}"
            },
            appointmentTypes = from.receptionTypes,
        )
    }
}
