/*
 * Holds one product's display data: dates and prices arrive preformatted as strings, alongside
 * lists of services, specializations and doctors built from other widget models.
 */
package ru.velnevan.app.ui.product

import ru.velnevan.app.widgets.product.doctor.ProductDoctorPresModel
import ru.velnevan.app.widgets.specialist.SpecialistPresModel
import ru.velnevan.app.widgets.tree_title.ThreeTitlePresModel

/**
 * Equality and copy cover every field, including the three lists; only imageUrl may be null.
 */
data class ProductPresModel(
    val id: Long,
    val imageUrl: String?,
    val name: String,
    val description: String,
    val purchaseDateTime: String,
    val expireDateTime: String,
    val price: String,
    val priceWithDiscount: String,
    val isMyProduct: Boolean,
    val services: List<ThreeTitlePresModel>,
    val allowedSpecializations: List<SpecialistPresModel>,
    val allowedDoctors: List<ProductDoctorPresModel>
)
