/*
 * Koin module for the completed-consultation screen, which registers the screen's ViewModel and
 * the three mappers it uses. The ViewModel definition takes its services, repositories, dialogs
 * manager, flavors provider and mappers from the container with get, which throws at creation time
 * if a type has no definition.
 */
package ru.velnevan.app.ui.main.my_notes.complete_screen

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.telecheckup.repository.TelecheckupRepository
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.confirm_appointment_cancel.ConfirmAppointmentCancelService
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.ui.main.my_notes.DatePresModelMapper
import ru.velnevan.app.ui.main.my_notes.TelechackupToPresModelMapper

val completeConsultationScreenModule = module {

    // Built through Koin's viewModel DSL, so the instance lives with the Android ViewModel
    // lifecycle and survives configuration changes.
    viewModel {
        ViewModel(
            telecheckupService = get<TelecheckupService>(),
            consultationsRepository = get<ConsultationsRepository>(),
            telechackupRepository = get<TelecheckupRepository>(),
            appointmentObserverService = get<AppointmentObserverService>(),
            confirmAppointmentCancelService = get<ConfirmAppointmentCancelService>(),
            flavorsProvider = get<FlavorsProvider>(),
            dialogsManager = get<DialogsManager>(),
            telechackupMapper = get<TelechackupToPresModelMapper>(),
            consultationMapper = get<CompletedConsultationToPresModelMapper>(),
            dateMapper = get<DatePresModelMapper>()
        )
    }
    // A factory makes a new mapper on every get, so ViewModels never share one.
    factory {
        TelechackupToPresModelMapper()
    }
    factory {
        CompletedConsultationToPresModelMapper()
    }
    factory {
        DatePresModelMapper()
    }
}
