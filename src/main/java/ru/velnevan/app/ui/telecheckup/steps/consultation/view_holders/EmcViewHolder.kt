/*
 * Shows an Emc row: a themed oval wrapper holding a placeholder image and a Glide-loaded avatar,
 * plus a name. Theme colors are applied once in init because they do not depend on the model. bind
 * sets the placeholder, clears and reloads the avatar, and writes the name.
 */
package ru.velnevan.app.ui.telecheckup.steps.consultation.view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.telecheckup.steps.consultation.ConsultationItemPresModel
import ru.velnevan.app.utils.dp

class EmcViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.i_telecheckup_consultation_emc, parent, false)
    ),
    KoinComponent {
    private val themeRepository: ThemeRepository by inject()

    private val vgAvatarWrapper = itemView.findViewById<ViewGroup?>(R.id.vgAvatarWrapper)
    private val ivPlaceholder = itemView.findViewById<ImageView?>(R.id.ivPlaceholder)
    private val ivAvatar = itemView.findViewById<ImageView?>(R.id.ivAvatar)
    private val tvName = itemView.findViewById<TextView?>(R.id.tvName)

    /**
     * Runs once per holder, after the view fields above, which it needs. A null findColor result
     * leaves the layout's own background in place.
     */
    init {
        themeRepository.findColor(ColorCodes.COAL2)?.let {
            itemView.setBackgroundColor(it)
        }

        themeRepository.findColor(ColorCodes.COAL3)?.let {
            vgAvatarWrapper?.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(it)
            }
        }
    }

    fun bind(model: ConsultationItemPresModel.Emc) {
        ivPlaceholder?.setImageResource(model.avatarPlaceholderResId)

        ivAvatar?.run {
            // Clearing first cancels any request still running for a recycled holder and drops its
            // old image. A model with a null imageUrl then shows no avatar from an earlier row.
            GlideApp.with(this).clear(this)

            model.imageUrl?.also {
                // Loads with a fixed override size of 24.dp(context), crops to a circle and
                // cross-fades the image in.
                GlideApp.with(this)
                    .load(model.imageUrl)
                    .override(24.dp(context))
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this)
            }
        }

        tvName?.text = model.name
    }
}
