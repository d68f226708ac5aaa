/*
 * Shows a title with an optional text under it: views are found once at creation, and bind fills
 * both TextViews, then passes to goneIf whether the text is blank.
 */
package ru.velnevan.app.ui.consultation_results.results_view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.ui.consultation_results.ResultsListItemPresModel
import ru.velnevan.app.utils.goneIf

class TitleAndTextViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.i_consultation_results_title_and_text, parent, false)
) {
    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val tvText = itemView.findViewById<TextView>(R.id.tvText)
    private val llTextBlock = itemView.findViewById<LinearLayout>(R.id.llTextBlock)

    fun bind(model: ResultsListItemPresModel.TitleAndText) {
        tvTitle.text = model.title
        tvText.text = model.text
        // Blank means empty or whitespace only, so a text of two spaces counts as blank while the
        // title is still set.
        llTextBlock.goneIf(model.text.isBlank())
    }
}
