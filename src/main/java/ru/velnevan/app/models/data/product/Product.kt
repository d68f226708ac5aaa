/*
 * Product data model read by Gson, with nested types for price, services, specializations, doctors
 * and per-service descriptions. Only IsMyProduct has an explicit JSON name; the other fields map
 * by their property names. Price works out the amount to show and the crossed-out amount from
 * priceBase and priceRetail alone.
 */
package ru.velnevan.app.models.data.product

import com.google.gson.annotations.SerializedName
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import ru.velnevan.app.models.data.shop.Badge

class Product(
    val id: Long,
    val orderId: Long,
    val partnerId: Long,
    @SerializedName("IsMyProduct")
    val isMyProduct: Boolean,
    val name: String?,
    val nameFull: String?,
    val imageUrl: String?,
    val priceData: Price,
    val description: String?,
    val htmlDescription: String?,
    val badge: Badge?,
    val price: String?,
    val priceWithDiscount: String?,
    val dateStart: LocalDate,
    val dateFinish: LocalDate,
    val duration: Int,
    val services: List<Service>?,
    val specializations: List<AllowedSpecialization>?,
    val doctors: List<AllowedDoctor>?,
    val typeId: Int,
    val servicesDescriptions: List<ServiceDescription>?,
    val roleAssistant: Boolean,
    val documents: List<ProductDocument>
) {
    /**
     * Type codes that can be compared against the Int typeId field.
     */
    companion object {
        const val TYPE_DEFAULT = 1
        const val TYPE_CHECKUP = 2
        const val TYPE_SUBSCRIBE = 3
    }

    class Price(
        val priceBase: Float,
        val priceRetail: Float,
        val price: Float,
        val discount: Float,
        val currency: Currency
    ) {
        class Currency(
            val symbol: String
        )

        /**
         * A discount is detected only by exact float inequality of base and retail prices; the
         * discount field is not consulted.
         */
        fun hasDiscount() = priceBase != priceRetail

        /**
         * Example: priceBase 1000 and priceRetail 800 give currentPrice 800 and oldPrice 1000,
         * while equal prices of 1000 give currentPrice 1000 and oldPrice null.
         */
        val currentPrice get() = if (hasDiscount()) priceRetail else priceBase
        val oldPrice get() = if (hasDiscount()) priceBase else null
    }

    class Service(
        val info: String,
        val available: Int,
        val used: Int
    )

    /**
     * Ties one Service to the product name and the date range it belongs to.
     */
    class ServiceDescription(
        val productName: String,
        val service: Service,
        val dateStart: LocalDate,
        val dateFinish: LocalDate
    )

    class AllowedSpecialization(
        val id: Long,
        val name: String?,
        val photo: String?
    )

    class AllowedDoctor(
        val id: Long,
        val photo: String?,
        val fio: String,
        val estimation: Float?,
        val isFavorite: Boolean,
        val price: String,
        val nearestSlot: LocalDateTime
    )
}
