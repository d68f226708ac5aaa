/*
 * Declares the consultation data operations behind an interface. Each operation returns an RxJava
 * Single that emits exactly one value or an error.
 */
package ru.velnevan.app.models.data.consultations.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.data.consultations.ConsultationDetails
import ru.velnevan.app.models.data.consultations.ConsultationResults
import ru.velnevan.app.models.data.documents.DocumentPdf

interface ConsultationsRepository {

    fun loadAllConsultations(): Single<List<Consultation>>

    fun loadCurrentAndFutureConsultation(): Single<List<Consultation>>

    /**
     * Takes the medcard id to narrow the filled list, and the implementation sends it along with
     * the filled filter.
     */
    fun loadFilledConsultations(medcardId: Long): Single<List<Consultation>>

    fun loadConsultationDetails(id: Long): Single<ConsultationDetails>

    fun loadConsultationResults(id: Long): Single<ConsultationResults>

    fun loadConsultationPdfFromServer(id: Long): Single<DocumentPdf>
}
