/*
 * Declares a holder that loads consultation details by id and keeps the result for later reads.
 */
package ru.velnevan.app.models.services.current_consultation

import io.reactivex.Single
import ru.velnevan.app.models.data.consultations.ConsultationDetails

interface CurrentConsultationHolder {

    fun loadCurrentConsultationInfo(consultationId: Long): Single<ConsultationDetails>

    fun getConsultation(): ConsultationDetails
}
