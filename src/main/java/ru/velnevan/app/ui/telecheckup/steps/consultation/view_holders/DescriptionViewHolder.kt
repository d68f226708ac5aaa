/*
 * Inflates the description row unattached, since RecyclerView adds rows itself, and shows the text
 * of a Description item.
 */
package ru.velnevan.app.ui.telecheckup.steps.consultation.view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.ui.telecheckup.steps.consultation.ConsultationItemPresModel

/**
 * The step's description text at the head of the consultation list.
 */
class DescriptionViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.i_telecheckup_consultation_description, parent, false)
    ) {
    /**
     * Found once when the holder is made; it is nullable, so a layout without tvText makes bind do
     * nothing.
     */
    private val tvText = itemView.findViewById<TextView?>(R.id.tvText)

    fun bind(model: ConsultationItemPresModel.Description) {
        tvText?.text = model.text
    }
}
