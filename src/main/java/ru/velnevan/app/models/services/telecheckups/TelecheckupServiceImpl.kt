/*
 * Implements the telecheckup step operations over the doc API. Each response envelope becomes a
 * Single or Completable that fails with a generic error unless success is set and, where data is
 * expected, data is present. When a laboratory selection or a set of answers is accepted, an event
 * goes out on the matching subject before the Completable finishes. Order creation and
 * confirmation both send the caller-set basket fields, and creation also builds display text from
 * the returned slot, doctor and clinic.
 */
package ru.velnevan.app.models.services.telecheckups

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import kotlin.Pair

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostTelecheckupsStepsIdConsultationOrderConfirmRequestBody
import ru.velnevan.app.api.doc.requests.PostTelecheckupsStepsIdConsultationOrderRequestBody
import ru.velnevan.app.api.doc.requests.PostTelecheckupsStepsIdQuestionnaireQuestionListAnswersRequestBody
import ru.velnevan.app.api.doc.requests.PostTelecheckupsStepsIdResearchRequestBody
import ru.velnevan.app.models.data.order.OrderInfo
import ru.velnevan.app.models.data.telecheckup.TelecheckupAnswer
import ru.velnevan.app.models.data.telecheckup.TelecheckupConsultationsStepInfo
import ru.velnevan.app.models.data.telecheckup.TelecheckupQuestion
import ru.velnevan.app.models.data.telecheckup.TelecheckupQuestionaire
import ru.velnevan.app.models.data.telecheckup.TelecheckupResearchStepInfo
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.basket.CreateOrderResults
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.formatTo

class TelecheckupServiceImpl: TelecheckupService, KoinComponent {

    /**
     * The caller sets this before createOrder or loadOrderInfo; this class only reads it.
     */
    override var basket: TelecheckupLocalBasket? = null

    /**
     * Resolved once at construction, while the two dependencies below are injected lazily and
     * first resolved when createOrder builds its text.
     */
    private val docApi: DocApi = get<ApiProvider>().docApi

    private val dateTimeFormatter: DateTimeFormatter by inject()
    private val translationsRepository: TranslationsRepository by inject()

    /**
     * Emits (stepId, laboratoryId) after the server accepts a selection; as a PublishSubject it
     * reaches only subscribers present at that moment and replays nothing.
     */
    override val onLaboratorySelectedForStepSubject: PublishSubject<Pair<Long, Long>> = PublishSubject.create()

    override val onFormSentForStepSubject: PublishSubject<Long> = PublishSubject.create()

    /**
     * Only a true response.success emits on the subject. A false flag becomes a "Request failed"
     * error and emits nothing, and errors from the API call itself pass through unchanged.
     */
    override fun selectLaboratory(stepId: Long, laboratoryId: Long): Completable {
        return docApi.postTelecheckupsStepsResearch(stepId, PostTelecheckupsStepsIdResearchRequestBody(laboratoryId))
            .flatMapCompletable { response ->
                if (response.success)
                {
                    onLaboratorySelectedForStepSubject.onNext(stepId to laboratoryId)
                    Completable.complete()
                }
                else Completable.error(Throwable("Request failed"))
            }
    }

    /**
     * Succeeds only when success is true and data is non-null, so a successful envelope with null
     * data still fails; the three getters below apply the same check.
     */
    override fun getResearchStepInfo(stepId: Long): Single<TelecheckupResearchStepInfo> {
        return docApi.getTelecheckupsStepsIdResearch(stepId)
            .flatMap { response ->
                if (response.success && response.data != null)
                {
                    Single.just(response.data)
                } else Single.error(Throwable("Request failed"))
            }
    }

    override fun getQuestionnaireStepInfo(stepId: Long): Single<List<TelecheckupQuestion>> {
        return docApi.getTelecheckupsStepsIdQuestionnaireQuestionList(stepId)
            .flatMap { response ->
                if (response.success && response.data != null)
                {
                    Single.just(response.data)
                } else Single.error(Throwable("Request failed"))
            }
    }

    /**
     * Same check as getQuestionnaireStepInfo, but this endpoint yields a whole questionnaire
     * object instead of a bare question list.
     */
    override fun getQuestionnaireStepInfoV2(stepId: Long): Single<TelecheckupQuestionaire> {
        return docApi.getTelecheckupsStepsIdQuestionnaireQuestionListV2(stepId)
            .flatMap { response ->
                if (response.success && response.data != null)
                {
                    Single.just(response.data)
                } else Single.error(Throwable("Request failed"))
            }
    }

    override fun getConsultationsStepInfo(stepId: Long): Single<TelecheckupConsultationsStepInfo> {
        return docApi.getTelecheckupsStepsIdConsultationOrderList(stepId)
            .flatMap { response ->
                if (response.success && response.data != null)
                {
                    Single.just(response.data)
                } else Single.error(Throwable("Request failed"))
            }
    }

    /**
     * The answers list is sent as given; on success the step id is pushed to
     * onFormSentForStepSubject before completion, and late subscribers miss it.
     */
    override fun sendAnswers(stepId: Long, answers: List<TelecheckupAnswer>): Completable {
        return docApi.postTelecheckupsStepsIdQuestionnaireQuestionListAnswers(stepId, PostTelecheckupsStepsIdQuestionnaireQuestionListAnswersRequestBody(answers))
            .flatMapCompletable { response ->
                if (response.success)
                {
                    onFormSentForStepSubject.onNext(stepId)
                    Completable.complete()
                }
                else Completable.error(Throwable("Request failed"))
            }
    }


    override fun createOrder(stepId: Long): Single<CreateOrderResults> {
        // The basket fields are read with !! when this method is called, not when the result is
        // subscribed, so a null basket throws NullPointerException here before any request is
        // made; the body order is specialization, appointment type, slot.
        return docApi.postTelecheckupsStepsIdConsultationOrder(stepId, PostTelecheckupsStepsIdConsultationOrderRequestBody(basket!!.specializationId, basket!!.appointmentTypeId, basket!!.slotId))
            .flatMap { response ->
                if (response.success && response.data != null)
                {
                    val orderPublicId = response.data.documentPublicId
                    val orderId = response.data.orderId
                    // Two lines: the cached "appointment.start" translation, then the
                    // human-readable slot date in lower case, a space and slotTimeFrom formatted
                    // with HH:mm; for example, date text "Monday, 5 May" becomes "monday, 5 may".
                    val appoinmentStartText = translationsRepository.findTranslationInCache("appointment.start") + "\n" + dateTimeFormatter.toHumanReadableFormat(response.data.slot.slotDate).lowercase() + " " + response.data.slot.slotTimeFrom.formatTo("HH:mm")

                    // A null doctor becomes an empty string. A null clinic gives an empty location
                    // line and null coordinates; otherwise the line is the clinic name, a comma
                    // and space, then its address.
                    Single.just(
                        CreateOrderResults(
                            orderPublicId,
                            orderId,
                            appoinmentStartText,
                            response.data.doctor ?: "",
                            if (response.data.clinic == null) ("") else response.data.clinic.name + ", " + response.data.clinic.address,
                            response.data.clinic?.latitude,
                            response.data.clinic?.longitude
                        )
                    )
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }

    override fun loadOrderInfo(stepId: Long): Single<OrderInfo> {
        // Uses safe calls instead of !!, so with no basket the confirm request still goes out with
        // 0 for specialization, appointment type and slot instead of throwing.
        return docApi.postTelecheckupsStepsIdConsultationOrderConfirm(stepId, PostTelecheckupsStepsIdConsultationOrderConfirmRequestBody(basket?.specializationId ?: 0L, basket?.appointmentTypeId ?: 0L, basket?.slotId ?: 0L))
            .flatMap { response ->
                if (response.success && response.data != null)
                {
                    Single.just(response.data)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }
}
