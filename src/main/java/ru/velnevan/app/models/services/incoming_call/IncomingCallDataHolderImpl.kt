/*
 * Loads a consultation's details and caches them as the data shown for an incoming call.
 * initIncomingCallInfo must complete before incomingCallData is read, because the getter throws
 * until a load has stored a value. A later successful load overwrites the cached value.
 */
package ru.velnevan.app.models.services.incoming_call

import io.reactivex.Completable
import ru.velnevan.app.models.data.consultations.ConsultationDetails
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository

class IncomingCallDataHolderImpl(
    private val consultationsRepository: ConsultationsRepository,
    private val translationsRepository: TranslationsRepository
) : IncomingCallDataHolder {

    private var data: IncomingCallData? = null

    /**
     * Completes only after data is assigned. A repository error passes through and keeps whatever
     * value was stored before.
     */
    override fun initIncomingCallInfo(orderId: Long, chatId: Long): Completable =
        consultationsRepository.loadConsultationDetails(orderId)
            .flatMapCompletable {
                data = it.mapConsultationDetailsToIncomingCallData()
                Completable.complete()
            }

    override val incomingCallData: IncomingCallData
        get() = data ?: throw IllegalStateException("Try to get incoming call data, when it not init")

    /**
     * Joins the doctor's names with single spaces, so Ann, B and Cole give "Ann B Cole". A null
     * channel counts as video, so only a non-video channel picks the audio title.
     */
    private fun ConsultationDetails.mapConsultationDetailsToIncomingCallData() = IncomingCallData(
        orderId = id,
        chatId = chatId,
        specializationName = specializationName,
        callerAvatarUrl = doctor.photo,
        callerFullName = "${doctor.firstName} ${doctor.middleName} ${doctor.lastName}",
        callType = if (channel == ConsultationDetails.Channel.VIDEO || channel == null) {
            translationsRepository.findTranslationInCache("call.video.title")
        } else {
            translationsRepository.findTranslationInCache("call.audio.title")
        }
    )
}
