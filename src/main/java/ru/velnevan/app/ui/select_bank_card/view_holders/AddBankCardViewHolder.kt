/*
 * Inflates the add-card row for a RecyclerView list and sets it up once at construction, since it
 * has no bind step. The icon background is filled with the theme's LEAD1 color, and taps on the
 * card go to the replaceable onClick callback.
 */
package ru.velnevan.app.ui.select_bank_card.view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository

class AddBankCardViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.i_select_bank_card_add_bank_card,
        parent,
        false
    )
), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    private val vgIconBackground = itemView.findViewById<ViewGroup>(R.id.vgIconBackground)
    private val vgCard = itemView.findViewById<CardView>(R.id.vgCard)

    init {
        // Установим фон
        themeRepository.findColor(ColorCodes.LEAD1)?.let {
            vgIconBackground.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(it)
            }
        }
        // The listener reads onClick only when tapped, so it calls whatever the caller assigned
        // after construction, even though onClick is declared below this init block.
        vgCard.setOnClickListener {
            onClick()
        }
    }

    var onClick: (() -> Unit) = {}
}
