/*
 * Implements ConsultationsRepository on top of DocApi. Each method makes one request and unwraps
 * the response envelope into a plain value. A response counts as failed when success is false or
 * data is null, and the Single then errors with a generic Throwable instead of emitting. The PDF
 * method also requires non-empty base64 content and derives a file name. The order-list filters
 * come from the companion's string constants.
 */
package ru.velnevan.app.models.data.consultations.repository

import io.reactivex.Single
import java.util.UUID
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.data.consultations.ConsultationDetails
import ru.velnevan.app.models.data.consultations.ConsultationResults
import ru.velnevan.app.models.data.documents.Document
import ru.velnevan.app.models.data.documents.DocumentPdf

class ConsultationsRepositoryImpl(private val docApi: DocApi) : ConsultationsRepository {

    /**
     * Sends the combined future-and-current filter string to getUserOrders.
     */
    override fun loadCurrentAndFutureConsultation(): Single<List<Consultation>> {
        return docApi
            .getUserOrders(PARAM_FUTURE_AND_CURRENT)
            .flatMap { r ->
                if (!r.success || r.data == null) Single.error(Throwable("Request failed"))
                else Single.just(r.data)
            }
    }

    /**
     * Calls getUserOrders with no filter argument, then applies the same success and null check as
     * the other loaders.
     */
    override fun loadAllConsultations(): Single<List<Consultation>> {
        return docApi
            .getUserOrders()
            .flatMap { r ->
                if (!r.success || r.data == null) Single.error(Throwable("Request failed"))
                else Single.just(r.data)
            }
    }

    /**
     * Sends the filled filter together with medcardId in a single request.
     */
    override fun loadFilledConsultations(medcardId: Long): Single<List<Consultation>> {
        return docApi
            .getUserOrders(PARAM_FILLED, medcardId)
            .flatMap { r ->
                if (!r.success || r.data == null) Single.error(Throwable("Request failed"))
                else Single.just(r.data)
            }
    }

    override fun loadConsultationDetails(id: Long): Single<ConsultationDetails> {
        return docApi
            .getUserOrderId(id)
            .flatMap { r ->
                if (!r.success || r.data == null) Single.error(Throwable("Request failed"))
                else Single.just(r.data)
            }
    }

    override fun loadConsultationResults(id: Long): Single<ConsultationResults> {
        return docApi
            .getUserOrdersIdResult(id)
            .flatMap { r ->
                if (!r.success || r.data == null) Single.error(Throwable("Request failed"))
                else Single.just(r.data)
            }
    }

    override fun loadConsultationPdfFromServer(id: Long): Single<DocumentPdf> {
        return docApi
            .getUserOrderIdPdf(id)
            .flatMap { r ->
                if (!r.success || r.data == null || r.data.pdfBase64.isNullOrEmpty()) {
                    Single.error(Throwable("Request failed"))
                } else {
                    Single.just(r.data)
                }
            }.map { d: Document -> DocumentPdf(
                "${if (d.fileName != null && d.fileName.isNotBlank()) d.fileName else UUID.randomUUID()}.pdf",
                d.pdfBase64!!
            ) }
    }

    companion object {

        private const val PARAM_CURRENT = "current"
        private const val PARAM_FUTURE = "future"
        private const val PARAM_FUTURE_AND_CURRENT = "futureAndCurrent"
        private const val PARAM_FILLED = "filled"
        private const val PARAM_ALL = "all"
        private const val PARAM_HISTORY = "history"
    }
}
