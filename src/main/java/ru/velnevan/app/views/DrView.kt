/*
 * Same pattern as the tinted image view, but the theme color drives the background. The
 * background_color_code attribute is mapped through getThemeColorCodeById and THEME_COLORS at
 * construction. While attached, the view is registered with ThemeService under itself as key, with
 * a callback that calls setBackgroundColor.
 */
package ru.velnevan.app.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.THEME_COLORS
import ru.velnevan.app.models.data.theme.getThemeColorCodeById
import ru.velnevan.app.models.services.theme.ThemeService

class DrView(context: Context, attributeSet: AttributeSet) : AppCompatImageView(context, attributeSet), KoinComponent {

    private var backgroundColorCode: String? = null
    private val themeService: ThemeService? by lazy {
        try {
            get<ThemeService>()
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    init {
        context.theme.obtainStyledAttributes(attributeSet, R.styleable.DrView, 0, 0).apply {
            val backgroundColorCodeId = getInt(R.styleable.DrView_background_color_code, 0)
            // When the id maps to nothing, backgroundColorCode stays null and onAttachedToWindow
            // registers nothing.
            backgroundColorCode = THEME_COLORS[backgroundColorCodeId.getThemeColorCodeById()]
            recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        backgroundColorCode?.let { backgroundColorCode ->
            themeService?.executeAndRegisterActionOnThemeChanged(this, backgroundColorCode) { backgroundColor ->
                setBackgroundColor(backgroundColor)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Unregisters with the same view instance passed on attach, so no callbacks arrive while
        // detached.
        themeService?.unregisterActionOnThemeChanged(this)
    }
}
