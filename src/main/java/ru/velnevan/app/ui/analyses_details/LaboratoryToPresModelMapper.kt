package ru.velnevan.app.ui.analyses_details

import ru.velnevan.app.models.data.analyzes.Laboratory
import ru.velnevan.app.widgets.analyzes.lab_price.LaboratoryPricePresModel

/**
 * One price row per laboratory: the laboratory's name and its price as display text.
 */
class LaboratoryToPresModelMapper {

    fun map(from: Laboratory) = LaboratoryPricePresModel(
        title = from.name,
        price = from.priceFormat
    )
}
