/*
 * Holds the add-medcard row of the selection list. It paints its icon background with the theme's
 * LEAD1 colour, forwards taps to onClicked and shows the subtitle only when one is given.
 */
package ru.velnevan.app.ui.select_medcard.medcards_view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.select_medcard.MedcardsItemsPresModel
import ru.velnevan.app.utils.goneIf

class AddMedcardViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.i_select_medcard_add, parent, false)
), KoinComponent {

    private val themeRepository: ThemeRepository by inject()
    private val vgIconBackground: ViewGroup = itemView.findViewById(R.id.vgIconBackground)
    private val tvSubTitle: TextView = itemView.findViewById(R.id.tvSubTitle)
    /**
     * Defaults to a no-op. The click listener in init reads this field at tap time, so a handler
     * assigned later by the adapter still takes effect.
     */
    var onClicked: () -> Unit = { }

    init {
        // The oval background is set only when the repository returns that colour; otherwise the
        // layout's own background stays.
        themeRepository.findColor(ColorCodes.LEAD1)?.run {
            vgIconBackground.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(this@run)
            }
        }
        itemView.setOnClickListener {
            onClicked.invoke()
        }
    }

    fun bind(model: MedcardsItemsPresModel.AddMedcard) {
        // A null, empty or whitespace-only subtitle hides the view, but the text is still assigned
        // afterwards.
        tvSubTitle.goneIf(model.subTitle.isNullOrBlank())
        tvSubTitle.text = model.subTitle
    }
}
