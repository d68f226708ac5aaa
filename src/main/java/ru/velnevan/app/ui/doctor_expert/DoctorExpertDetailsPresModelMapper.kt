/*
 * Turns a DoctorExpertDetails record into the presentation model for the expert details screen.
 * The name becomes the last name plus initials, and a missing price becomes an empty string. A
 * rating block is built only when reviews exist, labelled with text from the translations cache
 * obtained through Koin injection.
 */
package ru.velnevan.app.ui.doctor_expert

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.doctors_experts.DoctorExpertDetails
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository

class DoctorExpertDetailsPresModelMapper : KoinComponent {
    private val translationsRepository: TranslationsRepository by inject()

    fun map(from: DoctorExpertDetails) = DoctorExpertDetailsPresModel(
        id = from.id,
        imageUrl = from.photo,
        // Last name followed by the initials of the first and middle names
        name = "${from.lastName}${from.firstName?.takeIf { it.isNotEmpty() }?.let { " ${it[0]}." }.orEmpty()}${from.middleName?.takeIf { it.isNotEmpty() }?.let { "${it[0]}." }.orEmpty()}",
        description = from.description,
        price = from.priceFormat.orEmpty(),
        rating = if (from.reviewCount > 0) {
            // With a label "reviews" and 5 reviews, the text is "Reviews 5". With zero reviews,
            // rating is null.
            DoctorExpertDetailsPresModel.Rating(
                value = from.estimation,
                reviewsCountText = "${translationsRepository.findTranslationInCache("doctor.review.show")} ${from.reviewCount}".replaceFirstChar { it.uppercase() }
            )
        } else {
            null
        }
    )
}
