/*
 * Builds the custom map marker for one laboratory, driven by a LabPresModel. The init block
 * inflates the marker layout, binds its three image views, and then runs updateView and updateData
 * in that order. updateView paints the two rounded backgrounds: the outer one uses the theme color
 * and the inner one is white. updateData sizes the icon and picks either the model's bitmap or a
 * white laboratory drawable.
 */
package ru.velnevan.app.ui.labaratory.markers

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.RelativeLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.map_marker.MapMarker
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.labaratory.LabPresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.getDrawableCompat

class LabMarker(context: Context, private val labPresModel: LabPresModel): MapMarker(context, R.layout.v_lab_map_marker), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    private val ivIconCircle: ImageView
    private val iconCircle: ImageView
    private val ivIcon: ImageView

    init {
        inflate(context, layout, this)
        ivIconCircle = findViewById(R.id.ivIconCircle)
        iconCircle = findViewById(R.id.iconCircle)
        ivIcon = findViewById(R.id.ivIcon)

        // Both update methods read the view fields bound just above, so they must run after the
        // findViewById calls.
        updateView()
        updateData()
    }

    private fun updateView() {
        ivIconCircle.background = GradientDrawable().also {
            it.shape = GradientDrawable.RECTANGLE
            // If the theme repository has no LEAD2 color and returns null, the color falls back to
            // the lead_2 resource.
            val theme = themeRepository.findColor(ColorCodes.LEAD2) ?: context.getColorCompat(
                R.color.lead_2)
            it.setColor(theme)
            it.cornerRadius = 14.dp(context).toFloat()
        }

        iconCircle.background = GradientDrawable().also {
            it.shape = GradientDrawable.RECTANGLE
            it.setTint(Color.parseColor("#ffffff"))
            it.cornerRadius = 32.dp(context).toFloat()
        }
    }

    private fun updateData() {
        // A blank icon string gives a 20dp icon with a 9dp margin, and any other string gives 28dp
        // with a 5dp margin. Size plus both margins is 38dp in either case.
        val size = (if (labPresModel.icon.isBlank()) 20 else 28).dp(context)
        val margin = (if (labPresModel.icon.isBlank()) 9 else 5).dp(context)

        ivIcon.layoutParams = RelativeLayout.LayoutParams(size, size).also {
            it.marginStart = margin
            it.topMargin = margin
        }

        // The white tint goes on a copy made from the mutated drawable's constant state. If
        // constantState is null, icon is null.
        val icon =  context.getDrawableCompat(R.drawable.ic_laboratory).mutate().constantState?.newDrawable()?.apply {
            setTint(Color.parseColor("#ffffff"))
        }

        // The model's bitmap wins over the default drawable, but the icon's size still depends
        // only on the icon string.
        if (labPresModel.markerIcon != null) {
            ivIcon.setImageBitmap(labPresModel.markerIcon)
        } else ivIcon.setImageDrawable(icon)
    }
}
