/*
 * Applies theme colors to Android views. Each extension turns a ColorCodes value into a name
 * through THEME_COLORS, then asks ThemeRepository.findColor for that name. It changes the view
 * only when both steps yield a value; otherwise the view is left as it was, with no error.
 * setThemeBackground needs two colors and builds a rounded background that depends on the view's
 * enabled state.
 */
package ru.velnevan.app.models.data.theme

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.utils.setTintColor

/**
 * Parsed once when the file's top-level values are initialised, then shared by every themed
 * background as the ripple color over the enabled state.
 */
val RIPPLE_COLOR = "#23000000".parseColor()

fun TextView.setThemeBackground(
    themeRepository: ThemeRepository,
    enabledColorCode: ColorCodes,
    disabledColorCode: ColorCodes,
    corners: Int = 10,
) {
    // The four nested lets mean nothing changes unless both the enabled and the disabled color
    // resolve. With the default corners = 10, both drawables get their radius from 10.dp(context).
    THEME_COLORS[enabledColorCode]?.let { colorName ->
        themeRepository.findColor(colorName)?.let { enabledColor ->
            THEME_COLORS[disabledColorCode]?.let { disabledColorName ->
                themeRepository.findColor(disabledColorName)?.let { disabledColor ->

                    val enabledBg = GradientDrawable().apply {
                        this.cornerRadius = corners.dp(context).toFloat()
                        setColor(enabledColor)
                    }

                    val disabledBg = GradientDrawable().apply {
                        this.cornerRadius = corners.dp(context).toFloat()
                        setColor(disabledColor)
                    }

                    // StateListDrawable uses the first state set that matches. The enabled entry
                    // must therefore come before the empty set, which matches every state and so
                    // catches the disabled case.
                    background = StateListDrawable().apply {
                        addState(
                            intArrayOf(
                                android.R.attr.state_enabled
                            ),
                            RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR), enabledBg, null).also {
                                setBackgroundColor(enabledColor)
                            }
                        )
                        addState(intArrayOf(), disabledBg)
                    }

                }
            }
        }
    }
}


/**
 * The expression's value is null when the code has no name or the repository finds no color, and
 * callers may ignore it.
 */
fun AppCompatTextView.setThemeText(
    themeRepository: ThemeRepository,
    colorCode: ColorCodes
) = THEME_COLORS[colorCode]?.let { colorName ->
    themeRepository.findColor(colorName)?.let { color -> setTextColor(color) }
}

fun AppCompatEditText.setThemeText(
    themeRepository: ThemeRepository,
    colorCode: ColorCodes
) = THEME_COLORS[colorCode]?.let { colorName ->
    themeRepository.findColor(colorName)?.let { color -> setTextColor(color) }
}

/**
 * Applies the color through the setTintColor helper rather than as a text color.
 */
fun AppCompatImageView.setThemeTint(
    themeRepository: ThemeRepository,
    colorCode: ColorCodes
) = THEME_COLORS[colorCode]?.let { colorName ->
    themeRepository.findColor(colorName)?.let { color -> this.setTintColor(color) }
}

/**
 * Sets a plain background color, unlike the rounded, state-dependent drawable that
 * setThemeBackground builds.
 */
fun ViewGroup.setThemeBackgroundColor(
    themeRepository: ThemeRepository,
    colorCode: ColorCodes
) = THEME_COLORS[colorCode]?.let { colorName ->
    themeRepository.findColor(colorName)?.let { color -> setBackgroundColor(color) }
}
