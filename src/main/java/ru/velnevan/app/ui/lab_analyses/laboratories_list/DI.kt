/*
 * Registers with Koin how to build this screen's ViewModel from three injected dependencies, and
 * supplies a new LaboratoryToPresModelMapper on every request.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_list

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.velnevan.app.ui.lab_analyses.LaboratoryToPresModelMapper

val laboratoryListScreenModule = module {
    viewModel {
        ViewModel(
            get(),
            get(),
            get()
        )
    }

    factory {
        LaboratoryToPresModelMapper()
    }
}
