/*
 * Registers a lazily created Koin module for the doctors screen. It builds the ViewModel from
 * twelve resolved dependencies.
 */
package ru.velnevan.app.ui.doctors

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val doctorsScreenWidgetsModule = module(createdAtStart = false) {
    viewModel {
        ViewModel(
            clinic = get(),
            dialogsManager = get(),
            doctorsRepository = get(),
            doctorsExpertsRepository = get(),
            helpFindingDoctor = get(),
            chatAssistantRepository = get(),
            likeDoctorService = get(),
            doctorsFilterService = get(),
            clinicFilterRepository = get(),
            loginByPhoneService = get(),
            analyticsService = get(),
            doctorToPresModelMapper = get(),
        )
    }
    // A factory gives each consumer a new mapper. Each ViewModel therefore captures the filter
    // specialization that is current when it is built.
    factory {
        DoctorToPresModelMapper()
    }
}
