package ru.velnevan.app.ui.consultation_details

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin module for the consultation details screen. The consultation id comes from the screen's
 * Koin parameters; the services, repositories and managers come from other modules.
 */
val consultationDetailsScreenModule = module {
    viewModel { (consultationId: Long) ->
        ViewModel(
            consultationId = consultationId,
            likeDoctorService = get(),
            consultationsRepository = get(),
            dateTimeFormatter = get(),
            acceptDocumentsService = get(),
            appointmentObserverService = get(),
            dialogsManager = get(),
            basketService = get(),
            screensManager = get(),
            consultationDetailsToPresModelMapper = get()
        )
    }
    factory { ConsultationDetailsToPresModelMapper() }
}
