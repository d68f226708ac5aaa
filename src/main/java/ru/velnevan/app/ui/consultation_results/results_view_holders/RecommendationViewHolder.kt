/*
 * Shows a recommendations block: bind sets the title, passes to goneIf whether the list is empty,
 * and hands the list, wrapped as widget items, to the ListWidget. The three views are found once
 * when the holder is created and reused on every bind as the holder is recycled.
 */
package ru.velnevan.app.ui.consultation_results.results_view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.ui.consultation_results.ResultsListItemPresModel
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.widgets.consultation.result.Recommendation
import ru.velnevan.app.widgets.consultation.result.RecommendationItemWidget

class RecommendationViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.i_consultation_results_recommendation_block, parent, false)
) {
    private val rvRecommendations = itemView.findViewById<ListWidget>(R.id.rvRecommendations)
    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val llRecommendationBlock = itemView.findViewById<LinearLayout>(R.id.llRecommendationBlock)

    fun bind(model: ResultsListItemPresModel.RecommendationsBlock) {
        tvTitle.text = model.title
        // An empty list still reaches setDataHideProgress below, as an empty item list.
        llRecommendationBlock.goneIf(model.recommendations.isEmpty())
        rvRecommendations.setDataHideProgress(mapData(model.recommendations))
    }

    /**
     * Wraps each Recommendation in a RecommendationItemWidget, keeping input order; no click
     * handler is attached here, unlike in the specialists block.
     */
    private fun mapData(recommendations: List<Recommendation>): List<WidgetItem> {
        val items = mutableListOf<WidgetItem>()
        for (recommendation in recommendations) {
            items.add(RecommendationItemWidget(recommendation))
        }
        return items
    }
}
