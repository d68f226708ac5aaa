/*
 * List row for a section header: the inflated root itself is the label, and bind picks a font and
 * size from isBold.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches.view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.ui.telecheckup.steps.researches.ResearchPresModel

class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_telecheckup_research_header, parent, false)
) {
    fun bind(model: ResearchPresModel.Header) {
        // The cast requires the header layout's root view to be a TextView; any other root throws
        // a ClassCastException here.
        with(itemView as TextView) {
            text = model.text
            typeface = ResourcesCompat.getFont(context, if (model.isBold) R.font.bold else R.font.regular)
            // TextView.setTextSize(float) takes sp, so bold headers are 16 sp and the rest 14 sp.
            textSize = if (model.isBold) 16.0f else 14.0f
        }
    }
}
