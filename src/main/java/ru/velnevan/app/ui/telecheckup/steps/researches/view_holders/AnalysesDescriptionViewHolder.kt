/*
 * List row that shows an analyses description text above an outlined action button. The button is
 * styled and wired once, when the holder is constructed, and its clicks go to onButtonClicked,
 * which the owner assigns. bind only replaces the text, so rebinding a recycled holder never
 * restyles the button.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches.view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.ui.telecheckup.steps.researches.ResearchPresModel
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.dp

class AnalysesDescriptionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.i_telecheckup_research_analyses_description, parent, false)
) {
    /**
     * Read when the click happens, not captured in init, so assigning it after construction still
     * takes effect; a no-op by default.
     */
    var onButtonClicked: () -> Unit = {}
    private var bAction: TextView? = null
    private var vTextDescription: TextView? = null

    init {
        itemView.apply {
            bAction = findViewById(R.id.bAction)
            vTextDescription = findViewById(R.id.tvTextDescription)
        }

        // Стилизуем кнопку
        bAction?.let {
            val color = ColorUtils.findColor(it.context, ColorCodes.LEAD2)
            // Outline only: a 1 dp stroke and a 10 dp corner radius in the same LEAD2 colour as
            // the text, with no fill colour set.
            val drawable = GradientDrawable().apply {
                setStroke(1.dp(it.context), color)
                cornerRadius = 10.dp(it.context).toFloat()
            }
            it.background = drawable
            it.setTextColor(color)
            it.setOnClickListener {
                onButtonClicked.invoke()
            }
        }
    }

    fun bind(model: ResearchPresModel.AnalysesDescription) {
        vTextDescription?.text = model.description
    }
}
