/*
 * Renders one OrderType row. The layout is inflated and its five children are kept once. After
 * that, every setData call rebinds all of them: a round backdrop and icon tinted from theme
 * colors, the title and price, the divider and the click handler. Because nothing is skipped, a
 * reused row keeps nothing from its previous item.
 */
package ru.velnevan.app.widgets.order_type

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.utils.ColorUtils
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setTintColor

class OrderTypeWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    private val vgAvatarBackground: ViewGroup
    private val ivIcon: ImageView
    private val tvTitle: TextView
    private val tvSubTitle: TextView
    private val vDivider: View

    init {
        inflate(context, R.layout.w_order_type, this)

        vgAvatarBackground = this.findViewById(R.id.vgAvatarBackground)
        ivIcon = this.findViewById(R.id.ivIcon)
        tvTitle = this.findViewById(R.id.tvTitle)
        tvSubTitle = this.findViewById(R.id.tvSubTitle)
        vDivider = this.findViewById(R.id.vDivider)
    }

    override fun setData(item: ItemData) {
        val data = item as OrderType

        // A new oval drawable is built on every bind rather than reused.
        vgAvatarBackground.background = ColorUtils.drawableOval(context, ColorCodes.LEAD1)
        // Only id 2 gets the clinic icon; any other id, for example 1 or 3, gets the online icon.
        ivIcon.setImageResource(if (data.id == 2L) R.drawable.ic_clinic else R.drawable.ic_online)
        ivIcon.setTintColor(
            ColorUtils.findColor(
                context,
                ColorCodes.LEAD2
            )
        )

        tvTitle.setText(data.title)
        tvSubTitle.setText(data.price)

        // Only the last row drops its divider.
        vDivider.goneIf(data.isLast)

        // The lambda reads data.onClick when the click happens, so a callback assigned after
        // binding still runs. Rebinding replaces the listener of the previous item.
        setOnClickListener { data.onClick(data) }
    }

}
