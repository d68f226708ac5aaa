/*
 * Renders one bank card row of a RecyclerView list from a SelectBankCardListItem.BankCard. The
 * view lookups run once per holder. bind runs each time the holder shows a card: it rewrites the
 * selection marker, icon, title, discount and number, and re-attaches the tap listener, so a
 * recycled holder keeps nothing from its previous card. The marker color comes from the theme's
 * COAL6, with the coal_6 resource as fallback.
 */
package ru.velnevan.app.ui.select_bank_card.view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.select_bank_card.SelectBankCardListItem
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.utils.setTintColor

class BankCardViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.i_select_bank_card_bank_card,
        parent,
        false
    )
), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    private val ivChecker = itemView.findViewById<ImageView>(R.id.ivChecker)
    private val ivImage = itemView.findViewById<ImageView>(R.id.ivImage)
    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val tvDiscount = itemView.findViewById<TextView>(R.id.tvDiscount)
    private val tvNumber = itemView.findViewById<TextView>(R.id.tvNumber)
    private val vgCard = itemView.findViewById<ViewGroup>(R.id.vgCard)

    /**
     * Set by the owner of the list; it receives the card most recently bound to this holder.
     */
    var onClick: ((SelectBankCardListItem.BankCard) -> Unit) = {}

    /**
     * The icon is loaded with Glide at 48dp and center-cropped. The same rounded grey shape is
     * shown while loading, on error and when icon is null.
     */
    fun bind(model: SelectBankCardListItem.BankCard) {
        // Чекер
        (themeRepository.findColor(ColorCodes.COAL6)
            ?: itemView.context.getColorCompat(R.color.coal_6)).let { color ->
            if (model.selected) {
                // Selected: the success icon, tinted with the marker color.
                ivChecker.setTintColor(color)
                ivChecker.setImageResource(R.drawable.ic_success)
            } else {
                // Not selected: the tint is cleared first, so a tint left from an earlier selected
                // card does not recolor the white circle, which gets a 2dp ring in the marker
                // color.
                ivChecker.setTintColor(null)
                ivChecker.setImageDrawable(
                    GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor("#FFFFFF".parseColor())
                        setStroke(
                            2.dp(itemView.context),
                            color
                        )
                    }
                )
            }
        }
        // Картинка
        GlideApp
            .with(ivImage)
            .load(model.icon)
            .override(48.dp(itemView.context))
            .transform(CenterCrop())
            .placeholder(R.drawable.rectangle_fill_f0f0f0_radius_12dp)
            .error(R.drawable.rectangle_fill_f0f0f0_radius_12dp)
            .fallback(R.drawable.rectangle_fill_f0f0f0_radius_12dp)
            .into(ivImage)
        // Название
        tvTitle.text = model.title
        // Скидка
        tvDiscount.text = model.discount
        // goneIf gets true when discount is null or empty, for cards without a discount.
        tvDiscount.goneIf(
            model.discount.isNullOrEmpty()
        )
        // Номер карты
        tvNumber.text = model.number

        // Replaced on every bind so a tap reports the current model, not one from an earlier bind
        // of this recycled holder.
        vgCard.setOnClickListener { onClick(model) }
    }
}
