/*
 * Registers a Koin module whose view model factory builds the PIN-creation ViewModel from the
 * injected pin-code and phone-login services.
 */
package ru.velnevan.app.ui.pin.create

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.pin_code.PinCodeService

val createPinCodeScreenModule = module {
    viewModel {
        ViewModel(get<PinCodeService>(),
            get<LoginByPhoneService>()
        )
    }
}
