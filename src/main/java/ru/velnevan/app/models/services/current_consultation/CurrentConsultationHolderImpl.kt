/*
 * Loads consultation details from the injected repository and stores each emitted value in a
 * late-initialized field, which getConsultation returns. A load must have emitted before any read.
 */
package ru.velnevan.app.models.services.current_consultation

import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.consultations.ConsultationDetails
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository

class CurrentConsultationHolderImpl : CurrentConsultationHolder, KoinComponent {

    private val consultationsRepository: ConsultationsRepository by inject()

    /**
     * Assigned only when a subscriber runs the load's Single, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var consultation: ConsultationDetails

    override fun loadCurrentConsultationInfo(consultationId: Long): Single<ConsultationDetails> {
        return consultationsRepository.loadConsultationDetails(consultationId)
            .flatMap {
                // Each successful load overwrites the previously stored consultation.
                consultation = it
                Single.just(it)
            }
    }

    override fun getConsultation(): ConsultationDetails {
        return consultation
    }


}
