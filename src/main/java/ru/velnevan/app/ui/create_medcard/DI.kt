/*
 * Registers a Koin factory for this screen's ViewModel, so each injection creates a fresh instance
 * with its five dependencies pulled from the container.
 */
package ru.velnevan.app.ui.create_medcard

import org.koin.dsl.module

import ru.velnevan.app.base.photo_picker.PhotoPicker
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.create_medcard.CreateMedcardService
import ru.velnevan.app.models.services.formatter.DateTimeFormatter

val createMedcardScreenModule = module {
    factory {
        // Arguments are positional and must stay in the ViewModel constructor's order.
        ViewModel(
                get<CreateMedcardService>(),
                get<PhotoPicker>(),
                get<ScreensManager>(),
                get<TranslationsRepository>(),
                get<DateTimeFormatter>()
        )
    }
}
