/*
 * Binds medcard presentation models to switch rows in a RecyclerView. Each row paints its avatar
 * circle, placeholder tint and lock badge from theme colours, falling back to built-in colours,
 * and loads the photo through Glide. Flipping a row's switch writes the state back into its model,
 * then reports it through onEmcCheckChanged. Changing blocked rebinds every row, because the
 * shading depends on it. A card with isAdded true is drawn locked, switched on and faded.
 */
package ru.velnevan.app.ui.select_medcards_for_product

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.suke.widget.SwitchButton

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.visible

class MedcardsRecyclerViewAdapter : BaseDataAdapter<EmcPresModel, MedcardsRecyclerViewAdapter.MedcardViewHolder>(),
    KoinComponent {

    private val themeRepository by inject<ThemeRepository>()

    /**
     * Called after the model's checked flag is already updated, so a listener can read either
     * argument. It does nothing by default.
     */
    var onEmcCheckChanged = fun(_: EmcPresModel, _: Boolean){}

    var blocked: Boolean = false
        set(value) {
            // The setter rebinds all rows, because each row's shadow is chosen from blocked during
            // bind.
            field = value
            notifyDataSetChanged()
        }

    val viewHolderLayoutId = R.layout.i_select_medcard_for_product_emc

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MedcardViewHolder(parent)

    override fun onBindViewHolder(holder: MedcardViewHolder, position: Int) {
        holder.bind(data[position])
    }

    inner class MedcardViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(viewHolderLayoutId, parent, false)
    ) {

        private val vgAvatarWrapper: ViewGroup = itemView.findViewById(R.id.vgAvatarWrapper)
        private val ivAvatarPlaceholder: ImageView = itemView.findViewById(R.id.ivAvatarPlaceholder)
        private val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvSubTitle: TextView = itemView.findViewById(R.id.tvSubTitle)
        private val sbSelected: SwitchButton = itemView.findViewById(R.id.sbSelected)
        private val vShadow: View = itemView.findViewById(R.id.vShadow)
        private val ivLock: ImageView = itemView.findViewById(R.id.ivLock)

        fun bind(model: EmcPresModel) {
            vgAvatarWrapper.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(themeRepository.findColor(ColorCodes.LEAD1) ?: itemView.context.getColorCompat(R.color.lead_1))
            }
            ivAvatarPlaceholder.setTintColor(themeRepository.findColor(ColorCodes.LEAD2) ?: itemView.context.getColorCompat(R.color.lead_2))
            ivLock.background = GradientDrawable().apply {
                cornerRadius = 24.dp(itemView.context).toFloat()
                setColor(themeRepository.findColor(ColorCodes.COAL3) ?: itemView.context.getColorCompat(R.color.coal_3))
            }
            // Cancels any pending load for this recycled view, so a late photo from an earlier
            // card cannot appear here, and blanks a card without a photo.
            GlideApp.with(itemView.context).clear(ivAvatar)
            ivAvatar.setImageDrawable(null)
            if (model.photo != null) {
                GlideApp.with(itemView.context)
                    .load(model.photo!!)
                    .override(48.dp(itemView.context))
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivAvatar)
            }
            tvTitle.text = model.title
            tvSubTitle.text = model.subTitle
            // The effect is switched off while setting the state, so rebinding does not animate
            // the switch. It is turned back on right after.
            sbSelected.setEnableEffect(false)
            sbSelected.isChecked = model.checked
            sbSelected.setEnableEffect(true)
            // Lock and alpha are reset on every bind because a holder may keep a previous locked
            // card's look.
            ivLock.visibility = View.GONE
            sbSelected.alpha = 1f
            // With isAdded true the row is locked, and the shadow shows only while not blocked.
            // With false it shows only while blocked. With null the existing rule applies.
            if (model.isAdded != null) {
                if (model.isAdded == true) {
                    vShadow.goneIf(blocked)
                    ivLock.visible()
                    // The effect is left off for locked rows. The next bind turns it back on at
                    // the start.
                    sbSelected.setEnableEffect(false)
                    sbSelected.isChecked = true
                    sbSelected.alpha = 0.5f
                } else
                    vShadow.goneIf(!blocked)
            } else
                // shade only unchecked cards while the list is blocked
                vShadow.goneIf(!(blocked && !sbSelected.isChecked))
            // The listener is replaced on every bind, so it always writes to the model currently
            // shown.
            sbSelected.setOnCheckedChangeListener { view, isChecked ->
                model.checked = isChecked
                onEmcCheckChanged(model, isChecked)
            }
        }
    }

}
