/*
 * Registers a Koin module that builds the enter-PIN screen's ViewModel from nine injected
 * dependencies, including the mapper declared below.
 */
package ru.velnevan.app.ui.pin.enter

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val enterPinCodeScreenModule = module {
    viewModel {
        ViewModel(
            pinCodeService = get(),
            dialogsManager = get(),
            profileRepository = get(),
            translationsRepository = get(),
            userAuthorizationService = get(),
            medcardsRepository = get(),
            rateCompleteConsultationService = get(),
            biometricService = get(),
            profileToPresModelMapper = get()
        )
    }
    // A factory creates a new mapper on every get() request.
    factory { ProfileToPresModelMapper() }
}
