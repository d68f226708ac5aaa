/*
 * Inflates the analysis row unattached, for RecyclerView to add, and writes the title of an
 * Analysis item into it.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches.view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.ui.telecheckup.steps.researches.ResearchPresModel

/**
 * One analysis of the research step, shown by its title.
 */
class AnalysisViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_telecheckup_research_analysis, parent, false)
) {
    /**
     * Resolved once per holder and reused on each rebind; it is null if the layout has no tvTitle,
     * and bind then does nothing.
     */
    private val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)

    fun bind(model: ResearchPresModel.Analysis) {
        tvTitle?.text = model.title
    }
}
