/*
 * Turns an Analysis into a basket row model, passing on the already formatted price text rather
 * than a number and using 0 when the id is null.
 */
package ru.velnevan.app.ui.analyzes_basket

import ru.velnevan.app.models.data.analyzes.Analysis
import ru.velnevan.app.widgets.analyzes.analysys_backet.AnalysisBasketPresModel

class AnalyzesBasketToPresModelMapper {

    fun map(from: Analysis): AnalysisBasketPresModel = AnalysisBasketPresModel(
        id = from.id ?: 0,
        name = from.name,
        price = from.priceFormat,
        timeToDone = from.timeToDone
    )

}
