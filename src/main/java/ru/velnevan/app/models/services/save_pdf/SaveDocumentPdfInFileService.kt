/*
 * Contract for writing a PDF document to storage as a deferred Completable.
 */
package ru.velnevan.app.models.services.save_pdf

import io.reactivex.Completable

import ru.velnevan.app.models.data.documents.DocumentPdf

interface SaveDocumentPdfInFileService {

    fun save(document: DocumentPdf): Completable
}
