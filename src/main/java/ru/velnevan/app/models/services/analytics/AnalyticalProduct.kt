/*
 * Holds the fields of one product for analytics as an immutable value; every argument has a
 * default, so callers name only the fields they know, and currency falls back to "RUB".
 */
package ru.velnevan.app.models.services.analytics

class AnalyticalProduct(
    val productId: String = "",
    val orderId: String = "",
    val productName: String = "",
    val taxonomy: Array<String>? = null,
    val imageUrl: String = "",
    val unitPrice: Double? = null,
    val unitSalePrice: Double? = null,
    val currency: String = "RUB",
    val stock: Int? = null,
    val color: String? = null,
    val size: String? = null,
    val shippingCoast: Double? = null,
    val voucherName: String? = null,
    val voucherDiscount: Double? = null,
    val promotionName: String? = null,
    val promotionDiscount: Double? = null
)
