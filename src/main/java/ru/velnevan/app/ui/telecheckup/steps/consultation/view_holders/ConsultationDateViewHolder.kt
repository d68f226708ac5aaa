/*
 * Inflates the date row without attaching it, since RecyclerView attaches rows itself, and shows
 * the text of a Date item.
 */
package ru.velnevan.app.ui.telecheckup.steps.consultation.view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.ui.telecheckup.steps.consultation.ConsultationItemPresModel

/**
 * The date heading above the consultations of one day.
 */
class ConsultationDateViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.i_telecheckup_consultation_date, parent, false)
    ) {
    /**
     * Looked up once per holder; if the layout has no tvText it stays null, and bind then sets
     * nothing.
     */
    private val tvText = itemView.findViewById<TextView?>(R.id.tvText)

    fun bind(model: ConsultationItemPresModel.Date) {
        tvText?.text = model.text
    }
}
