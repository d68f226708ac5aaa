/*
 * Image view that tints itself with a theme color chosen in XML. The tint_color_code attribute is
 * read once at construction and mapped to a theme color code. On attach, the view passes that code
 * and a tint callback to ThemeService. On detach it unregisters itself, so the registration lasts
 * only while the view is in a window.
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
import ru.velnevan.app.utils.setTintColor

class DrImageView(context: Context, attributeSet: AttributeSet) : AppCompatImageView(context, attributeSet), KoinComponent {

    /**
     * Resolved lazily on first use in onAttachedToWindow. If Koin cannot supply the service, the
     * error is printed and the view stays untinted.
     */
    private val themeService: ThemeService? by lazy {
        try {
            get<ThemeService>()
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    private var tintColorCode: String? = null

    init {
        context.theme.obtainStyledAttributes(attributeSet, R.styleable.DrImageView, 0, 0).apply {
            val tintColorCodeId = getInt(R.styleable.DrImageView_tint_color_code, 0)
            tintColorCode = tintColorCodeId
                .getThemeColorCodeById()
                .takeIf { themeColorCode -> themeColorCode != null }
                ?.let { themeColorCode -> THEME_COLORS[themeColorCode] }

            recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        tintColorCode?.let { tintColorCode ->
            themeService?.executeAndRegisterActionOnThemeChanged(this, tintColorCode) { tintColor ->
                setTintColor(tintColor)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        themeService?.unregisterActionOnThemeChanged(this)
    }
}
