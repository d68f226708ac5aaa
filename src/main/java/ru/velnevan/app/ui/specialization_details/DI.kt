package ru.velnevan.app.ui.specialization_details

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val specializationDetailsScreenModule = module {
    // The specialization id comes from the screen's parametersOf call.
    viewModel { (specializationId: Long) ->
        ViewModel(specializationId, get(), get(), get(), get(), get())
    }
    factory { SpecializationDetailsToPresModelMapper() }
}
