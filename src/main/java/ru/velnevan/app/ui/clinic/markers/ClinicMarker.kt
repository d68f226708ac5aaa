/*
 * Builds the map marker view for one clinic. The first init inflates the marker layout into this
 * view, and it must come before the ImageView fields: Kotlin runs property initializers and init
 * blocks in declaration order, so findViewById only finds the children once inflation has run. The
 * second init then styles the two background shapes and sets the icon's size and image from the
 * clinic model.
 */
package ru.velnevan.app.ui.clinic.markers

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
import ru.velnevan.app.ui.clinic.ClinicPresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.getDrawableCompat

class ClinicMarker(context: Context, private val clinicPresModel: ClinicPresModel) : MapMarker(context, R.layout.v_clinic_map_marker),
    KoinComponent {
    private val themeRepository: ThemeRepository by inject()

    init {
        inflate(context, layout, this)
    }

    private val ivIconCircle: ImageView? = findViewById(R.id.ivIconCircle)
    private val iconCircle: ImageView? = findViewById(R.id.iconCircle)
    private val ivIcon: ImageView? = findViewById(R.id.ivIcon)

    init {
        updateView()
        updateData()
    }

    private fun updateView() {
        ivIconCircle?.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // The theme's LEAD2 color is used when the repository finds one; otherwise the bundled
            // lead_2 color resource is used.
            setColor(themeRepository.findColor(ColorCodes.LEAD2) ?: context.getColorCompat(R.color.lead_2))
            cornerRadius = 14.dp(context).toFloat()
        }

        iconCircle?.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setTint(Color.parseColor("#ffffff"))
            cornerRadius = 32.dp(context).toFloat()
        }
    }

    private fun updateData() {
        // A blank icon string gives a 20dp image with a 9dp start and top margin. Any other value
        // gives a 28dp image with a 5dp margin.
        val size = if (clinicPresModel.icon.isBlank()) 20.dp(context) else 28.dp(context)
        val margin = if (clinicPresModel.icon.isBlank()) 9.dp(context) else 5.dp(context)

        ivIcon?.layoutParams = RelativeLayout.LayoutParams(size, size).apply {
            marginStart = margin
            topMargin = margin
        }

        // The tint is applied to a new drawable built from the mutated copy's constant state, not
        // to the drawable returned by getDrawableCompat.
        val defaultIcon = context.getDrawableCompat(R.drawable.ic_laboratory).mutate()?.constantState?.newDrawable()?.apply {
            setTint(Color.parseColor("#ffffff"))
        }

        // A non-null markerIcon bitmap is shown. Only when it is null does the white-tinted
        // laboratory drawable appear.
        clinicPresModel.markerIcon?.let {
            ivIcon?.setImageBitmap(it)
        } ?: kotlin.run {
            ivIcon?.setImageDrawable(defaultIcon)
        }
    }
}
