/*
 * Declares the telecheckup step operations: loading research, questionnaire and consultation data
 * for a step, posting a laboratory choice, questionnaire answers and a consultation order, and
 * confirming that order. The mutable basket carries the slot, specialization and appointment type
 * that order creation and confirmation send, so it must be filled before those calls. The two
 * subjects announce when a laboratory is selected or a form is sent.
 */
package ru.velnevan.app.models.services.telecheckups

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import kotlin.Pair

import ru.velnevan.app.models.data.order.OrderInfo
import ru.velnevan.app.models.data.telecheckup.TelecheckupAnswer
import ru.velnevan.app.models.data.telecheckup.TelecheckupConsultationsStepInfo
import ru.velnevan.app.models.data.telecheckup.TelecheckupQuestion
import ru.velnevan.app.models.data.telecheckup.TelecheckupQuestionaire
import ru.velnevan.app.models.data.telecheckup.TelecheckupResearchStepInfo
import ru.velnevan.app.models.services.basket.CreateOrderResults

interface TelecheckupService {

    var basket: TelecheckupLocalBasket?

    val onLaboratorySelectedForStepSubject: PublishSubject<Pair<Long, Long>>

    val onFormSentForStepSubject: PublishSubject<Long>

    fun selectLaboratory(stepId: Long, laboratoryId: Long): Completable

    fun getResearchStepInfo(stepId: Long): Single<TelecheckupResearchStepInfo>

    fun getQuestionnaireStepInfo(stepId: Long): Single<List<TelecheckupQuestion>>

    fun getQuestionnaireStepInfoV2(stepId: Long): Single<TelecheckupQuestionaire>

    fun getConsultationsStepInfo(stepId: Long): Single<TelecheckupConsultationsStepInfo>

    fun sendAnswers(stepId: Long, answers: List<TelecheckupAnswer>): Completable

    fun createOrder(stepId: Long): Single<CreateOrderResults>

    fun loadOrderInfo(stepId: Long): Single<OrderInfo>
}
