/*
 * Binds one Medcard row in the calendar list: a circular avatar inside an oval wrapper, and a
 * name. Colors that do not change per row are applied once in init: the wrapper background and the
 * placeholder tint. bind sets the row background, reloads the avatar through Glide and sets the
 * name. Colors come from ThemeRepository, and app color resources are used wherever findColor
 * returns null.
 */
package ru.velnevan.app.ui.main.calendar.events_view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.main.calendar.EventListItem
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.setTintColor

class MedcardEventViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_calendar_event_medcard, parent, false)), KoinComponent {

    private val themeRepository by inject<ThemeRepository>()

    private val vgAvatarWrapper: ViewGroup = itemView.findViewById(R.id.vgAvatarWrapper)
    private val ivAvatarPlaceholder: ImageView = itemView.findViewById(R.id.ivAvatarPlaceholder)
    private val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
    private val tvName: TextView = itemView.findViewById(R.id.tvName)

    /**
     * Runs once per holder and is the first access to the lazily injected repository, so Koin must
     * already be started when the holder is created.
     */
    init {
        itemView.apply {
            vgAvatarWrapper.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(themeRepository.findColor(ColorCodes.LEAD1) ?: context.getColorCompat(R.color.lead_1))
            }

            ivAvatarPlaceholder.setTintColor(themeRepository.findColor(ColorCodes.LEAD2) ?: context.getColorCompat(R.color.lead_2))
        }
    }

    fun bind(model: EventListItem.Medcard) {
        itemView.run {
            // The background is overridden only when the theme defines COAL2. Otherwise the
            // layout's own background stays.
            themeRepository.findColor(ColorCodes.COAL2)?.let { setBackgroundColor(it) }

            // Clearing the pending request and the drawable first stops a recycled row from
            // showing, or later receiving, the previous row's avatar. With a null avatar the image
            // view stays empty.
            GlideApp.with(context).clear(ivAvatar)
            ivAvatar.setImageDrawable(null)
            if (model.avatar != null) {
                // The image is loaded at a size of 24 dp converted to pixels and cropped to a
                // circle, so it matches the oval wrapper set up in init.
                GlideApp.with(context)
                    .load(model.avatar)
                    .override(dp(24, context))
                    .circleCrop()
                    .into(ivAvatar)
            }

            tvName.text = model.name
        }
    }
}
