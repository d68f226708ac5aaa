package ru.velnevan.app.ui.doctor_expert

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val doctorExpertScreenModule = module {
    // Parameters bind by position: doctorId first, then pharmacyId.
    viewModel { (doctorId: Long, pharmacyId: Long) ->
        ru.velnevan.app.ui.doctor_expert.ViewModel(
            doctorId, pharmacyId,
            get(), get(),
            get()
        )
    }
    factory { DoctorExpertDetailsPresModelMapper() }
}
