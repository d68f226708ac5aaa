/*
 * Contract for accepting a document for a consultation and publishing each accepted document id
 * and consultation id pair.
 */
package ru.velnevan.app.models.services.accept_documents

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import kotlin.Pair

interface AcceptDocumentsService {
    fun acceptDocument(documentId: String, consultationId: Long): Completable

    val onDocumentAcceptedSubject: PublishSubject<Pair<String, Long>>
}
