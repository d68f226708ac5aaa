/*
 * Koin module for the calendar screen, providing a view model built from six resolved dependencies
 * and two mappers created anew on each request.
 */
package ru.velnevan.app.ui.main.calendar

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val calendarScreenModule = module {
    viewModel {
        ViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    factory {
        ConsultationsToPresModelMapper()
    }

    factory {
        ConsultationsToDayWithEventPresModelMapper()
    }
}
