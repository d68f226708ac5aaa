/*
 * Binds one info row of the order-confirmation list: a round icon area with a placeholder, an
 * optional image, a title, a subtitle and extra text. Theme colors are applied once in init. When
 * the theme repository has no color, they fall back to the app's color resources. bind loads
 * model.image through Glide as a 40dp circle, unless the row is a duty-doctor row that is neither
 * a patient nor a clinic. In that case any earlier load is cleared instead. A blank subtitle or
 * blank extra text is hidden.
 */
package ru.velnevan.app.ui.confirm_create_order.holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.confirm_create_order.OrderItemPresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setTintColor

class OrderInfoViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_order_item_info, parent, false)),
    KoinComponent {

    private val themeRepository: ThemeRepository by inject()
    private val vgIconWrapper = itemView.findViewById<ViewGroup>(R.id.vgIconWrapper)
    private val ivIconPlaceholder = itemView.findViewById<ImageView>(R.id.ivIconPlaceholder)
    private val ivImage = itemView.findViewById<ImageView>(R.id.ivImage)
    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val tvSubTitle = itemView.findViewById<TextView>(R.id.tvSubTitle)
    private val tvAdditionalText = itemView.findViewById<TextView>(R.id.tvAdditionalText)

    init {
        vgIconWrapper.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(themeRepository.findColor(ColorCodes.LEAD1) ?: vgIconWrapper.context.getColorCompat(R.color.lead_1))
        }
        ivIconPlaceholder.setTintColor(themeRepository.findColor(ColorCodes.LEAD2) ?: ivIconPlaceholder.context.getColorCompat(R.color.lead_2))
    }

    fun bind(model: OrderItemPresModel.InfoPresModel) {
        val itemView = itemView

        // The placeholder changes only when imageRes is non-null. A null keeps whatever icon the
        // previous bind set on this reused holder.
        model.imageRes?.let { ivIconPlaceholder.setImageResource(it) }
        // Example: doctorDuty true with patient and clinic both false skips loading. doctorDuty
        // false always loads, and so does doctorDuty true with patient true.
        if (!model.doctorDuty || model.patient || model.clinic) {
            GlideApp.with(itemView.context)
                .load(model.image)
                .override(40.dp(itemView.context))
                .circleCrop()
                .into(ivImage)
        } else {
            // Clearing stops an image from an earlier row, or a pending load, from showing in this
            // reused holder.
            GlideApp.with(itemView.context).clear(ivImage)
        }
        tvTitle.text = model.title
        tvSubTitle.text = model.subTitle
        tvSubTitle.goneIf(model.subTitle.isNullOrBlank())
        // The title is bold or medium weight, depending on isTitleBold.
        tvTitle.typeface = ResourcesCompat.getFont(itemView.context, if (model.isTitleBold) R.font.bold else R.font.medium)

        tvAdditionalText.text = model.additionalText
        tvAdditionalText.goneIf(model.additionalText.isNullOrBlank())
    }

}
