/*
 * Registers a Koin module that builds the consultation document ViewModel. documentId and
 * consultationId come from the screen's parametersOf call, and the other four dependencies are
 * resolved from the container.
 */
package ru.velnevan.app.ui.order_document

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.models.data.documents.repository.DocumentsRepository
import ru.velnevan.app.models.services.accept_documents.AcceptDocumentsService
import ru.velnevan.app.models.services.save_pdf.SaveDocumentPdfInFileService

val consultationDocumentScreenModule = module {
    // Parameters are positional, so this destructuring order must match parametersOf(documentId,
    // consultationId) in the screen.
    viewModel { (documentId: String, consultationId: Long) ->
        ViewModel(
            documentId,
            consultationId,
            get<DialogsManager>(),
            get<DocumentsRepository>(),
            get<SaveDocumentPdfInFileService>(),
            get<AcceptDocumentsService>()
        )
    }
}
