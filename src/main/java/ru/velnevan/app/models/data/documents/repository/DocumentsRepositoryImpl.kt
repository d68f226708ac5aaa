/*
 * Implements the document repository on top of DocApi. Each method sends one request and then
 * unwraps the response envelope. It passes the data on only when the success flag is set and data
 * is present, and otherwise fails the Single. The PDF path also requires a non-empty base64 body
 * and then builds a DocumentPdf whose title ends in .pdf.
 */
package ru.velnevan.app.models.data.documents.repository

import io.reactivex.Single

import java.util.UUID

import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostDocumentConsultationRequestBody
import ru.velnevan.app.models.data.documents.Document
import ru.velnevan.app.models.data.documents.DocumentPdf
import ru.velnevan.app.models.data.documents.DocumentShortInfo

class DocumentsRepositoryImpl(
    private val docApi: DocApi
) : DocumentsRepository {

    /**
     * slotId goes into the request body as consultationId.
     */
    override fun loadDocumentsForConsultationFromServer(slotId: Long?): Single<List<DocumentShortInfo>> {
        return docApi
            .postDocumentConsultationAgreements(PostDocumentConsultationRequestBody(consultationId = slotId))
            .flatMap { body ->
                if (body.success && body.data != null) {
                    Single.just(body.data)
                } else {
                    // A false flag and missing data both end in this same generic error, so
                    // subscribers cannot tell the two causes apart.
                    Single.error(Throwable("Request failed"))
                }
            }
    }

    override fun loadDocumentsFromServer(
        productId: Long?,
        partnerId: Long?,
        type: String?
    ): Single<List<DocumentShortInfo>> {
        // productId is sent as orderId and partnerId as clinicId.
        return docApi
            .getDocumentAgreements(
                orderId = productId,
                clinicId = partnerId,
                type = type
            )
            .flatMap { body ->
                if (body.success && body.data != null) {
                    Single.just(body.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }

    override fun loadDocumentContentFromServer(documentId: String, orderId: Long?): Single<Document> {
        return docApi
            .getDocumentAgreementsPublicIdHtml(documentId, orderId)
            .flatMap { body ->
                if (body.success && body.data != null) {
                    Single.just(body.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }

    override fun loadDocumentPdfFromServer(documentId: String, orderId: Long?): Single<DocumentPdf> {
        return docApi
            .getDocumentAgreementsPublicIdPdf(documentId, orderId)
            .flatMap { body ->
                if (body.success && body.data != null && !body.data.pdfBase64.isNullOrEmpty()) {
                    // Requiring a non-empty pdfBase64 here is what lets the map below assert it
                    // non-null.
                    Single.just(body.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
            .map { document ->
                DocumentPdf(
                    title = (if (!document.fileName.isNullOrBlank()) {
                        // A blank or null name falls back to a random UUID. For example, fileName
                        // act gives act.pdf, while a name of spaces gives a UUID followed by .pdf.
                        document.fileName
                    } else {
                        "${UUID.randomUUID()}"
                    }) + ".pdf",
                    content = document.pdfBase64!!
                )
            }
    }
}
