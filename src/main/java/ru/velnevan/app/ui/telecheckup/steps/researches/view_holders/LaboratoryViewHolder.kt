/*
 * List row describing a laboratory: a round icon loaded from a URL, plus title, address and
 * working hours. Views are looked up once at construction and bind only fills them. No click
 * handling is set, so the row is display-only.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches.view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.ui.telecheckup.steps.researches.ResearchPresModel
import ru.velnevan.app.utils.dp

class LaboratoryViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_telecheckup_research_laboratory, parent, false)
) {
    private var ivIcon: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvAddress: TextView? = null
    private var tvWorkTime: TextView? = null

    init {
        itemView.apply {
            ivIcon = findViewById(R.id.ivIcon)
            tvTitle = findViewById(R.id.tvTitle)
            tvAddress = findViewById(R.id.tvAddress)
            tvWorkTime = findViewById(R.id.tvWorkTime)
        }
    }

    fun bind(model: ResearchPresModel.Laboratory) {
        ivIcon?.let {
            // The image is requested at 48 dp and cropped to a circle; the same placeholder covers
            // loading, load failure and a null iconUrl.
            GlideApp.with(it.context)
                .load(model.iconUrl)
                .override(48.dp(it.context))
                .circleCrop()
                .placeholder(R.drawable.placeholder_laboratory_icon)
                .error(R.drawable.placeholder_laboratory_icon)
                .fallback(R.drawable.placeholder_laboratory_icon)
                .into(it)
        }

        tvTitle?.text = model.title
        tvAddress?.text = model.address
        tvWorkTime?.text = model.workTimeDescription

    }
}
