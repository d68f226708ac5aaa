/*
 * Builds the presentation model for the PIN screen from a Profile. The avatar is passed through
 * unchanged. The greeting is built from cached translations and depends on whether the profile has
 * a name.
 */
package ru.velnevan.app.ui.pin.enter

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.profile.Profile
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository

/**
 * [ProfileToPresModelMapper] mapping [Profile] to [ProfilePresModel]
 */
class ProfileToPresModelMapper : KoinComponent {

    private val translationsRepository: TranslationsRepository by inject()

    fun map(from: Profile) = ProfilePresModel(
            from.avatar,
            if (from.name.isNullOrEmpty()) {
                translationsRepository.findTranslationInCache("enterpin.title.noname")
            } else {
                translationsRepository.findTranslationInCache("enterpin.title") + " " + from.name + "!"
            }
    )
}
