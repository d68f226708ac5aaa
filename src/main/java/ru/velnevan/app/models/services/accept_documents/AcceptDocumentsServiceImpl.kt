/*
 * Posts a document agreement to DocApi and turns the response into a Completable, announcing each
 * success on a subject that other components can observe.
 */
package ru.velnevan.app.models.services.accept_documents

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import kotlin.Pair
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostDocumentAgreementsRequestBody

class AcceptDocumentsServiceImpl(
    private val docApi: DocApi
) : AcceptDocumentsService {
    /**
     * Hot subject: only subscribers present at emission time see an accepted pair, and nothing is
     * replayed.
     */
    override val onDocumentAcceptedSubject = PublishSubject.create<Pair<String, Long>>()

    override fun acceptDocument(documentId: String, consultationId: Long): Completable =
        docApi.postDocumentAgreements(
            PostDocumentAgreementsRequestBody(
                documentId,
                consultationId
            )
        )
            .flatMapCompletable { response ->
                if (response.success) {
                    onDocumentAcceptedSubject.onNext(documentId to consultationId)
                    Completable.complete()
                } else {
                    // A response with success false becomes an error, and the subject does not
                    // emit.
                    Completable.error(Throwable("Request failed"))
                }
            }
}
