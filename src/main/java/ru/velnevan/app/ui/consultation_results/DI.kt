/*
 * Registers two Koin definitions for the consultation results screen: a ViewModel built from seven
 * dependencies resolved with get(), and a mapper that is created anew for every injection.
 */
package ru.velnevan.app.ui.consultation_results

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val consultationResultsScreenModule = module {
    viewModel {
        ViewModel(
            consultationId = get(),
            dialogsManager = get(),
            consultationsRepository = get(),
            saveDocumentPdfInFileService = get(),
            defaultDownloadFileService = get(),
            screensManager = get(),
            consultationResultsToPresModelMapper = get()
        )
    }
    factory<ConsultationResultsToPresModelMapper> { ConsultationResultsToPresModelMapper() }
}
