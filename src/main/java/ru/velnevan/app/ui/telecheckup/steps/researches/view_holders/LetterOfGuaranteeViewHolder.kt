/*
 * List row for the letter of guarantee: bind shows no model data and only forwards row clicks with
 * the bound model.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches.view_holders

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.ui.telecheckup.steps.researches.ResearchPresModel

class LetterOfGuaranteeViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_telecheckup_research_letter_of_guarantee, parent, false)
) {
    var onClicked: (ResearchPresModel.LetterOfGuarantee) -> Unit = {}

    fun bind(model: ResearchPresModel.LetterOfGuarantee) {
        // Reset on every bind, so a recycled row reports its new model.
        itemView.setOnClickListener { onClicked.invoke(model) }
    }
}
