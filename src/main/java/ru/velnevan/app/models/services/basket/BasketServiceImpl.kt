/*
 * Drives the basket through DocApi. Each add method first clears the basket, then adds one slot,
 * and on success records in the order field which kind of slot it added. createOrder later reads
 * that field to choose between the duty text and the regular text, so an add call should come
 * before it. Any response with success false, or with null data where data is needed, becomes an
 * error with the message "Request failed", and the order field stays as it was.
 */
package ru.velnevan.app.models.services.basket

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import kotlin.Unit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostBasketAddDutySlotRequestBody
import ru.velnevan.app.api.doc.requests.PostBasketAddSlotRequestBody
import ru.velnevan.app.api.doc.requests.PostOrdersDiscountCouponRequestBody
import ru.velnevan.app.models.data.order.OrderInfo
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.utils.formatTo

class BasketServiceImpl(private val docApi: DocApi) : BasketService, KoinComponent {
    /**
     * Koin injects this lazily on first use instead of passing it through the constructor.
     */
    private val dateTimeFormatter by inject<DateTimeFormatter>()
    private val translationsRepository by inject<TranslationsRepository>()
    /**
     * This is a hot subject, so only subscribers present when createOrder succeeds receive its
     * Unit.
     */
    override val onOrderCreateSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
    /**
     * Holds the kind of the last slot added successfully. It is null until an add call succeeds,
     * and later adds replace it but never clear it.
     */
    private var order: Order? = null

    override fun addSlotAndSpecializationToBasket(
        slotId: Long,
        specializationId: Long,
        appointmentTypeId: Long
    ): Single<BasketInfo> {
        // Clearing first keeps the basket to the one slot added next. If clearing fails, nothing
        // is added.
        return docApi.postBasketClean().flatMap { postBasketCleanResponse ->
            if (postBasketCleanResponse.success) {
                docApi.postBasketAddSlot(
                    PostBasketAddSlotRequestBody(
                        slotId, specializationId, appointmentTypeId
                    )
                )
            } else {
                Single.error(Throwable("Request failed"))
            }
        }.flatMap { response ->
            if (response.success && response.data != null) {
                // This is set only after the server accepts the slot, so a failed add keeps the
                // previous order kind.
                order = Appointment(slotId)
                Single.just(
                    BasketInfo(
                        response.data.priceBase,
                        response.data.priceDiscount,
                        response.data.isFree
                    )
                )
            } else {
                Single.error(Throwable("Request failed"))
            }
        }
    }

    override fun addDutySlotToBasket(medcardId: Long?, specializationId: Long): Single<BasketInfo> {
        // Uses the same clear-then-add order as the regular slot. medcardId may be null and is
        // passed on unchanged.
        return docApi.postBasketClean().flatMap { postBasketCleanResponse ->
            if (postBasketCleanResponse.success) {
                docApi.postBasketAddDutySlot(
                    PostBasketAddDutySlotRequestBody(
                        medcardId,
                        specializationId,
                    )
                )
            } else {
                Single.error(Throwable("Request failed"))
            }
        }.flatMap { response ->
            if (response.success && response.data != null) {
                order = DutyAppointment(medcardId)
                // The free flag is derived from the discount price here. priceDiscount 0 gives
                // isFree true, and priceDiscount 200 gives false, whatever priceBase is.
                Single.just(
                    BasketInfo(
                        response.data.priceBase,
                        response.data.priceDiscount,
                        response.data.priceDiscount == 0
                    )
                )
            } else {
                Single.error(Throwable("Request failed"))
            }
        }
    }

    /**
     * Passes orderId through unchanged, including null, and unwraps data. It fails when success is
     * false or data is null.
     */
    override fun getBasket(orderId: String?): Single<OrderInfo> {
        return docApi.getOrdersConfirmInfo(orderId).flatMap { response ->
            if (response.success && response.data != null) {
                Single.just(response.data)
            } else {
                Single.error(Throwable("Request failed"))
            }
        }
    }

    override fun createOrder(orderId: String?): Single<CreateOrderResults> {
        // A null orderId asks for the basket's auto-pay info, while a given id asks for that
        // order's pay info.
        return (if (orderId == null) docApi.getBasketAutoPay() else docApi.getBasketPayInfo(orderId))
            .flatMap { response ->
                if (response.success && response.data != null) {
                    // Listeners are notified before the result is built and before subscribers of
                    // the returned Single receive it.
                    onOrderCreateSubject.onNext(Unit)
                    // The duty branch runs only when the last add was a duty slot. A null order,
                    // as when no add has succeeded on this instance, falls to the regular branch.
                    // Duty results have empty doctor and clinic names and no coordinates.
                    if (order?.orderType == OrderType.DUTY_APPOINTMENT) Single.just(
                        with(response.data) {
                            CreateOrderResults(
                                documentId = documentPublicId,
                                orderId = this.orderId,
                                bookingInfo = translationsRepository.findTranslationInCache("appointment.start.duty"),
                                doctorName = "",
                                clinicName = "",
                                latitude = null,
                                longitude = null
                            )
                        }
                    ) else Single.just(
                        with(response.data) {
                            // bookingInfo joins the cached translation, a line break, the
                            // lowercased human-readable slot date and the start time as HH:mm,
                            // such as 09:30 after the fixed word. A missing doctor gives an empty
                            // name. A missing clinic gives an empty clinic name and null
                            // coordinates; otherwise the name and address are joined by a comma.
                            CreateOrderResults(
                                documentId = documentPublicId,
                                orderId = this.orderId,
                                bookingInfo = translationsRepository.findTranslationInCache("appointment.start") + "\n" + dateTimeFormatter.toHumanReadableFormat(
                                    response.data.slot.slotDate
                                ).lowercase() + " в ${
                                    slot
                                        .slotTimeFrom
                                        .formatTo("HH:mm")
                                }",
                                doctorName = doctor ?: "",
                                clinicName = if (clinic == null) "" else "${clinic.name}, ${clinic.address}",
                                latitude = clinic?.latitude,
                                longitude = clinic?.longitude
                            )
                        }
                    )
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
    }

    override fun acceptPromoCodeToBasket(promoCode: String): Completable {
        // Only success is checked and no data is read, so the result is either completion or the
        // generic error.
        return docApi.postOrdersDiscountCoupon(PostOrdersDiscountCouponRequestBody(promoCode))
            .flatMapCompletable { response ->
                if (response.success) {
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }
    }
}
