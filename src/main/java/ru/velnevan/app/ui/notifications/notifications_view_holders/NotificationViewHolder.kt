package ru.velnevan.app.ui.notifications.notifications_view_holders

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.notifications.NotificationsListItem
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.invisibleIf

class NotificationViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.i_notifications_notification, parent, false)
), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    var onClick: (NotificationsListItem.Notification) -> Unit = {}

    private val vgIconContainer: ViewGroup = itemView.findViewById(R.id.vgIconContainer)
    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val tvSubtitle = itemView.findViewById<TextView>(R.id.tvSubtitle)
    private val vDivider: View = itemView.findViewById(R.id.vDivider)

    init {
        // The oval background is built once per holder, so the theme colour is read at creation
        // and not on rebind.
        vgIconContainer.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(
                themeRepository.findColor(
                    code = ColorCodes.LEAD1,
                    defaultColor = itemView.context.getColorCompat(R.color.lead_1)
                )
            )
        }
    }

    fun bind(model: NotificationsListItem.Notification) {
        // Set on every bind because holders are reused: a recycled row would otherwise keep a bold
        // title after binding a read item.
        tvTitle.typeface = ResourcesCompat.getFont(
            itemView.context,
            if (model.isNew) R.font.bold else R.font.regular
        )
        tvTitle.text = model.title
        tvSubtitle.text = model.subtitle
        // Invisible rather than gone keeps the divider's space, so row heights stay equal.
        vDivider.invisibleIf(!model.isDividerVisible)
    }
}
