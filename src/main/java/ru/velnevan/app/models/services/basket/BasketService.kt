/*
 * Contract for putting one slot into the basket, reading its confirmation info, applying a promo
 * code and turning the basket into an order. Callers add a slot before creating the order.
 */
package ru.velnevan.app.models.services.basket

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import kotlin.Unit
import ru.velnevan.app.models.data.order.OrderInfo

interface BasketService {
    /**
     * Emits Unit each time an order is created successfully.
     */
    val onOrderCreateSubject: PublishSubject<Unit>

    fun addSlotAndSpecializationToBasket(
        slotId: Long,
        specializationId: Long,
        appointmentTypeId: Long
    ): Single<BasketInfo>

    fun addDutySlotToBasket(
        medcardId: Long?,
        specializationId: Long
    ): Single<BasketInfo>

    fun getBasket(orderId: String? = null): Single<OrderInfo>

    fun createOrder(orderId: String? = null): Single<CreateOrderResults>

    fun acceptPromoCodeToBasket(promoCode: String): Completable
}
