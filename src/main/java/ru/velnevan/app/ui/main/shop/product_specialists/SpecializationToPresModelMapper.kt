package ru.velnevan.app.ui.main.shop.product_specialists

import ru.velnevan.app.models.data.product.Product
import ru.velnevan.app.widgets.specialist.SpecialistPresModel

class SpecializationToPresModelMapper {
    /**
     * A missing name becomes an empty title; the photo passes through unchanged.
     */
    fun map(from: Product.AllowedSpecialization): SpecialistPresModel {
        return SpecialistPresModel(
            title = from.name ?: "",
            imageUrl = from.photo
        )
    }
}
