/*
 * Tells Koin how to build the planned consultations screen's ViewModel and the mapper for its
 * planned consultation rows. Nothing here is built until the ViewModel is first requested.
 */
package ru.velnevan.app.ui.main.my_notes.planned_screen

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.telecheckup.repository.TelecheckupRepository
import ru.velnevan.app.models.services.activate_code.ActivateCodeService
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.basket.BasketService
import ru.velnevan.app.models.services.confirm_appointment_cancel.ConfirmAppointmentCancelService
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.ui.main.my_notes.DatePresModelMapper
import ru.velnevan.app.ui.main.my_notes.TelechackupToPresModelMapper

/**
 * Koin module for the planned consultations screen. The services, repositories and DialogsManager
 * come from other modules, which must be loaded too.
 */
val plannedConsultationScreenModule = module {

    // viewModel ties the instance to the screen's ViewModelStore. A missing definition for any of
    // the twelve requested types fails only when the ViewModel is created, not when the module
    // loads.
    viewModel {
        // Named arguments keep each dependency bound to its parameter even if the constructor
        // order changes. The explicit type on each get names the definition it looks up.
        ViewModel(
            telecheckupService = get<TelecheckupService>(),
            consultationsRepository = get<ConsultationsRepository>(),
            telechackupRepository = get<TelecheckupRepository>(),
            appointmentObserverService = get<AppointmentObserverService>(),
            basketService = get<BasketService>(),
            confirmAppointmentCancelService = get<ConfirmAppointmentCancelService>(),
            activateCodeService = get<ActivateCodeService>(),
            flavorsProvider = get<FlavorsProvider>(),
            dialogsManager = get<DialogsManager>(),
            telechackupMapper = get<TelechackupToPresModelMapper>(),
            consultationMapper = get<PlannedConsultationToPresModelMapper>(),
            dateMapper = get<DatePresModelMapper>()
        )
    }
    // TelechackupToPresModelMapper and DatePresModelMapper come from completeConsultationScreenModule.
    factory {
        // Declared as a factory, so each ViewModel gets a new mapper, which takes no dependencies.
        PlannedConsultationToPresModelMapper()
    }
}
