/*
 * Converts an AnalysisGroup into the widget's presentation model, turning a null id into 0 and a
 * null picture or name into an empty string.
 */
package ru.velnevan.app.ui.groups_analyzes

import ru.velnevan.app.models.data.analyzes.AnalysisGroup
import ru.velnevan.app.widgets.analyzes.groups_analyzes.AnalysisGroupPresModel

class AnalysisGroupToPresModelMapper {

    fun map(from: AnalysisGroup): AnalysisGroupPresModel {
        return AnalysisGroupPresModel(
            id = from.id ?: 0,
            picUrl = from.picture ?: "",
            title = from.name ?: "",
        )
    }
}
