/*
 * Koin module that registers the main screen's ViewModel and resolves every constructor dependency
 * from the container each time Koin builds one.
 */
package ru.velnevan.app.ui.main

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mainScreenModule = module {
	viewModel {
		// Named arguments make the order irrelevant, but each get() needs a matching definition in
		// a loaded module, or resolution throws when the ViewModel is created.
		ViewModel(

			mainScreenContentService = get(),

			deliverPushTokenService = get(),
			userAuthorizationService = get(),
			pinCodeService = get(),
			loginByPhoneService = get(),
			rateCompleteConsultationService = get(),
			androidPermissionsService = get(),
			deviceTimezoneService = get(),
			appointmentObserverService = get(),
			shopRepository = get(),

			chatAssistantRepository = get(),

			notificationsService = get(),
			mainScreenContentObservable = get(),
			translationsRepository = get(),

			updateCheckRepository = get(),
			dialogsManager = get()
		)
	}
}
