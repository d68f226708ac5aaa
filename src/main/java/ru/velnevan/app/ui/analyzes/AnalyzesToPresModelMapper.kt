/*
 * Converts an Analysis into its presentation model, replacing null fields with 0 or an empty
 * string.
 */
package ru.velnevan.app.ui.analyzes

import ru.velnevan.app.models.data.analyzes.Analysis
import ru.velnevan.app.widgets.analyzes.analysis.AnalysisPresModel

class AnalyzesToPresModelMapper {

    /**
     * isAdd is true when any basket entry has an equal id, including when both are null.
     */
    fun map(from: Analysis, basket: List<Analysis>?): AnalysisPresModel {
        return AnalysisPresModel(
            id = from.id ?: 0,
            name = from.name ?: "",
            price = from.priceFormat ?: "",
            timeToDone = from.timeToDone ?: "",
            isAdd = basket?.find { it.id == from.id } != null
        )
    }

}
