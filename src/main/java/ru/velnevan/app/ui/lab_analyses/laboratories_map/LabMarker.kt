/*
 * Builds a map marker view for one laboratory from its presentation model. On construction it
 * inflates its layout, styles two rounded background shapes, then sizes and fills the icon. The
 * outer shape takes the theme's LEAD2 colour and falls back to a resource colour; the inner shape
 * is tinted white. The icon shows the laboratory picture, loaded synchronously as a circular
 * bitmap. When there is no picture or the load fails, it shows a white-tinted laboratory drawable
 * instead.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_map

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.base.map_marker.MapMarker
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.getDrawableCompat
import ru.velnevan.app.widgets.analyzes.laboratory.LaboratoryPresModel

class LabMarker(
    context: Context,
    private val labPresModel: LaboratoryPresModel
) : MapMarker(context, R.layout.v_lab_map_marker), KoinComponent {

    /* --------------------------------------------------------------------------------------------
    * Зависимости
    * -------------------------------------------------------------------------------------------- */
    private val themeRepository: ThemeRepository by inject()

    /* --------------------------------------------------------------------------------------------
    * UI
    * -------------------------------------------------------------------------------------------- */
    private val ivIconCircle: ImageView
    private val iconCircle: ImageView
    private val ivIcon: ImageView

    /**
     * The views must be found before updateView and updateData run, since both write to them.
     */
    init {
        RelativeLayout.inflate(context, layout, this)
        ivIconCircle = findViewById(R.id.ivIconCircle)
        iconCircle = findViewById(R.id.iconCircle)
        ivIcon = findViewById(R.id.ivIcon)
        updateView()
        updateData()
    }

    private fun updateView() {
        ivIconCircle.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // If the theme has no LEAD2 colour, findColor yields null and the elvis branch applies
            // the lead_2 resource colour instead.
            themeRepository.findColor(ColorCodes.LEAD2)
                ?.let { color -> setColor(color) } ?: context.getColorCompat(R.color.lead_2)
                .let { color -> setColor(color) }
            cornerRadius = 14.dp(context).toFloat()
        }
        iconCircle.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setTint(Color.parseColor("#ffffff"))
            cornerRadius = 32.dp(context).toFloat()
        }
    }

    private fun updateData() {
        // A null picture gives the same 28dp icon with 5dp margins as a real link. Only a blank
        // string gets the smaller 20dp icon with 9dp margins. Both keep the icon centre 19dp from
        // the start and top edges (9+10 and 5+14).
        val iconDimens = if (labPresModel.picture?.isBlank() == true) 20.dp(context) else 28.dp(context)
        val margin = if (labPresModel.picture?.isBlank() == true) 9.dp(context) else 5.dp(context)
        ivIcon.layoutParams = RelativeLayout.LayoutParams(iconDimens, iconDimens).apply {
            marginStart = margin
            topMargin = margin
        }


        // The drawable is mutated and copied, so the white tint applies to this marker's copy.
        context.getDrawableCompat(R.drawable.ic_laboratory).mutate()
            .constantState?.newDrawable()?.apply {
                setTint(Color.parseColor("#ffffff"))
            }.let { laboratoryDrawable ->
                labPresModel.picture
                    ?.let { href ->
                        try {
                            // submit().get() blocks the calling thread until the 28dp
                            // circle-cropped bitmap is ready. Any exception becomes null, which
                            // selects the drawable fallback.
                            Glide.with(context)
                                .asBitmap()
                                .override(28.dp(context))
                                .circleCrop()
                                .load(href).submit().get()
                        } catch (e: Exception) {
                            null
                        }
                    }
                    ?.let { ivIcon.setImageBitmap(it) }
                    ?: ivIcon.setImageDrawable(laboratoryDrawable)
            }
    }

}
