/*
 * Registers the incoming-call view model and the mapper with Koin.
 */
package ru.velnevan.app.ui.incoming_call

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val incomingCallScreenModule: Module =  module {
    viewModel {
        // Koin fills the nine arguments by position, and the first must resolve as a Long.
        ViewModel(
            get<Long>(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // Each request gets a new mapper.
    factory {
        ConsultationDetailsToPresModelMapper()
    }
}
