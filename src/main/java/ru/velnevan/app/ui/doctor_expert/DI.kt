/*
 * Registers the doctor expert screen's Koin bindings: a ViewModel built from two Long parameters
 * plus three injected dependencies, and a new mapper for each request.
 */
package ru.velnevan.app.ui.doctor_expert

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val doctorExpertScreenModule = module {
    // Parameters bind by position: specializationId first, then expertId.
    viewModel { (specializationId: Long, expertId: Long) ->
        ru.velnevan.app.ui.doctor_expert.ViewModel(
            specializationId, expertId,
            get(), get(),
            get()
        )
    }
    factory { DoctorExpertDetailsPresModelMapper() }
}
