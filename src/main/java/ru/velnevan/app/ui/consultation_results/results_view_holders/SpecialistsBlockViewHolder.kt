/*
 * Shows a specialists block built from Recommendation models: bind sets the title, passes to
 * goneIf whether the list is empty, and feeds widget items to the ListWidget. Taps reach
 * onSpecClicked through the onClick that mapData writes onto each model. Views are found once when
 * the holder is created.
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

class SpecialistsBlockViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.i_consultation_results_specialists_block, parent, false)
) {
    /**
     * No-op by default; the model callbacks read this property at tap time, so it may be assigned
     * before or after bind.
     */
    var onSpecClicked: (Recommendation) -> Unit = {}

    private val llSpecialistsBlock = itemView.findViewById<LinearLayout>(R.id.llSpecialistsBlock)
    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val rvSpecialists = itemView.findViewById<ListWidget>(R.id.rvSpecialists)

    fun bind(model: ResultsListItemPresModel.SpecialistsBlock) {
        tvTitle.text = model.title
        llSpecialistsBlock.goneIf(model.specialists.isEmpty())
        rvSpecialists.setDataHideProgress(mapData(model.specialists))
    }

    private fun mapData(recommendations: List<Recommendation>): List<WidgetItem> {
        val items = mutableListOf<WidgetItem>()
        recommendations.forEach {
            // Writes into the model object itself, replacing any onClick set earlier, so the
            // holder that bound it last receives its taps.
            it.onClick = { item -> onSpecClicked(item) }
            items.add(RecommendationItemWidget(it))
        }
        return items
    }
}
