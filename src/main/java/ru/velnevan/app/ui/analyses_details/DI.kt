package ru.velnevan.app.ui.analyses_details

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val analysisDetailsScreenModule = module {
    // The analysis id comes from the screen's Koin parameters.
    viewModel { (analysisId: Long) ->
        ViewModel(analysisId, get(), get(), get(), get(), get())
    }
    factory { LaboratoryToPresModelMapper() }
    factory { DescriptionToPresModelMapper(get()) }
}
