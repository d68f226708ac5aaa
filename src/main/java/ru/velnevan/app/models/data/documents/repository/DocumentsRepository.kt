/*
 * Declares the document requests sent to the server: listing agreements for a consultation slot or
 * by product, partner and type, and fetching one document as HTML or as PDF. Each call returns an
 * RxJava Single, so no request runs until it is subscribed.
 */
package ru.velnevan.app.models.data.documents.repository

import io.reactivex.Single

import ru.velnevan.app.models.data.documents.Document
import ru.velnevan.app.models.data.documents.DocumentPdf
import ru.velnevan.app.models.data.documents.DocumentShortInfo

interface DocumentsRepository {
    /**
     * Implementing overrides use these default arguments, because Kotlin overrides cannot
     * redeclare defaults.
     */
    fun loadDocumentsForConsultationFromServer(slotId: Long? = null): Single<List<DocumentShortInfo>>

    /**
     * Загружает список документов с сервера
     */
    fun loadDocumentsFromServer(productId: Long? = null,
                                partnerId: Long? = null,
                                type: String? = null): Single<List<DocumentShortInfo>>

    /**
     * Загружает содержимое документа с сервера
     */
    fun loadDocumentContentFromServer(documentId: String, orderId: Long? = null): Single<Document>

    /**
     * Загружает PDF версию документа с сервера
     */
    fun loadDocumentPdfFromServer(documentId: String, orderId: Long? = null): Single<DocumentPdf>
}
