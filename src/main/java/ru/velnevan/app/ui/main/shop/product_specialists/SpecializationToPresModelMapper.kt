package ru.velnevan.app.ui.main.shop.product_specialists

import ru.velnevan.app.models.data.product.Product
import ru.velnevan.app.widgets.specialist.SpecialistPresModel

class SpecializationToPresModelMapper {
    /**
     * A missing name becomes an empty caption; the photo passes through unchanged.
     */
    fun map(from: Product.AllowedSpecialization): SpecialistPresModel {
        return SpecialistPresModel(
            caption = from.name ?: "",
            photoUrl = from.photo
        )
    }
}
