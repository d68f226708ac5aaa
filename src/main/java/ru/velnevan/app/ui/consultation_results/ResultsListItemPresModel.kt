/*
 * Defines the closed set of row kinds the results list can show: a titled text, and titled blocks
 * of documents, specialists or recommendations.
 */
package ru.velnevan.app.ui.consultation_results

import ru.velnevan.app.views.DocumentListItemView
import ru.velnevan.app.widgets.consultation.result.Recommendation

sealed class ResultsListItemPresModel {

    data class TitleAndText(
        val title: String,
        val text: String
    ) : ResultsListItemPresModel()

    data class DocumentsBlock(
        val title: String,
        val files: List<DocumentListItemView.Model>
    ) : ResultsListItemPresModel()

    /**
     * Specialists and recommendations hold the same Recommendation type, so only the subclass
     * tells the adapter which holder to use.
     */
    data class SpecialistsBlock(
        val title: String,
        val specialists: List<Recommendation>
    ) : ResultsListItemPresModel()

    data class RecommendationsBlock(
        val title: String,
        val recommendations: List<Recommendation>
    ) : ResultsListItemPresModel()
}
