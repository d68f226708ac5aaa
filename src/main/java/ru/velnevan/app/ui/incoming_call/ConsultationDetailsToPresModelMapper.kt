/*
 * Turns consultation details into the display model for an incoming call. It takes the call-type
 * title from the cached translations and builds a two-line doctor name.
 */
package ru.velnevan.app.ui.incoming_call

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.consultations.ConsultationDetails
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository

class ConsultationDetailsToPresModelMapper : KoinComponent {

    /**
     * Koin resolves this lazily on first use, so Koin must be started before map runs.
     */
    private val translationsRepository: TranslationsRepository by inject()

    fun map(from: ConsultationDetails): CallInfoPresModel {
        // An unknown channel is shown as a video call
        val type = when(from.channel) {
            // Every non-null channel other than VIDEO gets the audio title.
            ConsultationDetails.Channel.VIDEO, null ->
                translationsRepository.findTranslationInCache("call.video.title")
            else ->
                translationsRepository.findTranslationInCache("call.audio.title")
        }
        return CallInfoPresModel(
            type = type,
            doctor = CallInfoPresModel.Doctor(
                avatar = from.doctor.photo,
                name = "${from.doctor.firstName} ${from.doctor.middleName}\n${from.doctor.lastName}"
            )
        )
    }
}
