/*
 * Koin module that builds a new ViewModel on each request. Its four dependencies are resolved by
 * type and passed by position, so their order must match the constructor.
 */
package ru.velnevan.app.ui.change_phone_number

import org.koin.dsl.module
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.services.confirm_phone.ConfirmPhoneService
import ru.velnevan.app.models.services.login.LoginByPhoneService

val changeNumberScreenModule = module {
    factory<ViewModel> {
        ViewModel(
            get<ConfirmPhoneService>(),
            get<LoginByPhoneService>(),
            get<ProfileRepository>(),
            get<DialogsManager>()
        )
    }
}
