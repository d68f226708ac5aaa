/*
 * Resolves the app's named theme colors to ARGB ints and builds oval GradientDrawables filled or
 * outlined with them. Each color lookup goes through themeRepository first and falls back to a
 * color resource only when the repository returns null. The drawable builders delegate to
 * findColor or findColorToView depending on whether they get a Context or a View, so both paths
 * give the same result. The object is a Koin-backed singleton, so Koin must be started before the
 * first lookup touches the repository.
 */
package ru.velnevan.app.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.ColorInt
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository

/**
 * The suppression covers every member of the object, so deprecation warnings from any call made
 * here stay silent.
 */
@Suppress("DEPRECATION")
object ColorUtils: KoinComponent {

    /**
     * Lazily injected by Koin on first access and then shared by all callers of this singleton; a
     * lookup made before Koin has a ThemeRepository definition fails here.
     */
    private val themeRepository : ThemeRepository by inject()

    /**
     * Each call builds a new drawable, so callers never share mutable drawable state. The fill
     * color is resolved through the view's context via findColorToView.
     */
    fun drawableOvalView(view: View, code: ColorCodes) : Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(findColorToView(view, code))
        }
    }

    /**
     * Context-based twin of drawableOvalView; same filled oval, with the color resolved by
     * findColor against the given context.
     */
    fun drawableOval(context: Context, code: ColorCodes) : Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(findColor(context, code))
        }
    }

    /**
     * Only a stroke is set and no fill color, so the result is an outlined ring. The width goes
     * through the dp extension with the view's context before reaching setStroke, and the stroke
     * color comes from findColorToView.
     */
    fun drawableOvalStrokeView(view: View, size: Int, code: ColorCodes) : Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(size.dp(view.context), findColorToView(view, code))
        }
    }

    /**
     * Context-based twin of drawableOvalStrokeView; size is passed through dp with this context,
     * and the stroke color comes from findColor.
     */
    fun drawableOvalStroke(context: Context, size: Int, code: ColorCodes) : Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(size.dp(context), findColor(context, code))
        }
    }

    /**
     * A color the theme repository holds wins over the bundled resource. For example, for LEAD1
     * with the repository returning null, the result is context.getColorCompat(R.color.lead_1).
     * With a non-null repository value, the context is not used at all.
     */
    @ColorInt
    fun findColor(context: Context, code: ColorCodes) : Int {
        // This when is an expression with no else branch, so it must cover every ColorCodes value.
        // Adding a value means adding a branch here and the matching one in findColorToView, or
        // the code will not compile.
        return when (code) {
            ColorCodes.LEAD1 -> themeRepository.findColor(ColorCodes.LEAD1) ?: context.getColorCompat(R.color.lead_1)
            ColorCodes.LEAD2 -> themeRepository.findColor(ColorCodes.LEAD2) ?: context.getColorCompat(R.color.lead_2)
            ColorCodes.LEAD3 -> themeRepository.findColor(ColorCodes.LEAD3) ?: context.getColorCompat(R.color.lead_3)
            ColorCodes.LEAD4 -> themeRepository.findColor(ColorCodes.LEAD4) ?: context.getColorCompat(R.color.lead_4)
            ColorCodes.COAL1 -> themeRepository.findColor(ColorCodes.COAL1) ?: context.getColorCompat(R.color.coal_1)
            ColorCodes.COAL2 -> themeRepository.findColor(ColorCodes.COAL2) ?: context.getColorCompat(R.color.coal_2)
            ColorCodes.COAL3 -> themeRepository.findColor(ColorCodes.COAL3) ?: context.getColorCompat(R.color.coal_3)
            ColorCodes.COAL4 -> themeRepository.findColor(ColorCodes.COAL4) ?: context.getColorCompat(R.color.coal_4)
            ColorCodes.COAL5 -> themeRepository.findColor(ColorCodes.COAL5) ?: context.getColorCompat(R.color.coal_5)
            ColorCodes.COAL6 -> themeRepository.findColor(ColorCodes.COAL6) ?: context.getColorCompat(R.color.coal_6)
            ColorCodes.COAL7 -> themeRepository.findColor(ColorCodes.COAL7) ?: context.getColorCompat(R.color.coal_7)
            ColorCodes.COAL8 -> themeRepository.findColor(ColorCodes.COAL8) ?: context.getColorCompat(R.color.coal_8)
            // POLLAR codes map to resources spelled polarr_; renaming either side must keep each
            // pair matched by its number.
            ColorCodes.POLLAR1 -> themeRepository.findColor(ColorCodes.POLLAR1) ?: context.getColorCompat(R.color.polarr_1)
            ColorCodes.POLLAR2 -> themeRepository.findColor(ColorCodes.POLLAR2) ?: context.getColorCompat(R.color.polarr_2)
            ColorCodes.POLLAR3 -> themeRepository.findColor(ColorCodes.POLLAR3) ?: context.getColorCompat(R.color.polarr_3)
            ColorCodes.POLLAR4 -> themeRepository.findColor(ColorCodes.POLLAR4) ?: context.getColorCompat(R.color.polarr_4)
            ColorCodes.POLLAR5 -> themeRepository.findColor(ColorCodes.POLLAR5) ?: context.getColorCompat(R.color.polarr_5)
            ColorCodes.POLLAR6 -> themeRepository.findColor(ColorCodes.POLLAR6) ?: context.getColorCompat(R.color.polarr_6)
            ColorCodes.POLLAR7 -> themeRepository.findColor(ColorCodes.POLLAR7) ?: context.getColorCompat(R.color.polarr_7)
            // Each branch passes its own code to the repository, so the key looked up always
            // matches the branch taken.
            ColorCodes.COLOR1 -> themeRepository.findColor(ColorCodes.COLOR1) ?: context.getColorCompat(R.color.color_1)
            ColorCodes.COLOR2 -> themeRepository.findColor(ColorCodes.COLOR2) ?: context.getColorCompat(R.color.color_2)
            ColorCodes.COLOR3 -> themeRepository.findColor(ColorCodes.COLOR3) ?: context.getColorCompat(R.color.color_3)
            ColorCodes.COLOR4 -> themeRepository.findColor(ColorCodes.COLOR4) ?: context.getColorCompat(R.color.color_4)
            ColorCodes.ACCENT1 -> themeRepository.findColor(ColorCodes.ACCENT1) ?: context.getColorCompat(R.color.accent_1)
            ColorCodes.ACCENT2 -> themeRepository.findColor(ColorCodes.ACCENT2) ?: context.getColorCompat(R.color.accent_2)
            ColorCodes.ACCENT3 -> themeRepository.findColor(ColorCodes.ACCENT3) ?: context.getColorCompat(R.color.accent_3)
            ColorCodes.ACCENT4 -> themeRepository.findColor(ColorCodes.ACCENT4) ?: context.getColorCompat(R.color.accent_4)
            ColorCodes.ACCENT5 -> themeRepository.findColor(ColorCodes.ACCENT5) ?: context.getColorCompat(R.color.accent_5)
            ColorCodes.ACCENT6 -> themeRepository.findColor(ColorCodes.ACCENT6) ?: context.getColorCompat(R.color.accent_6)
        }
    }

    /**
     * Same table as findColor, but it takes the fallback resource from view.context, so the result
     * equals findColor(view.context, code). The two tables are kept separately, so any change to a
     * mapping has to be made in both.
     */
    @ColorInt
    fun findColorToView(view: View, code: ColorCodes) : Int {
        return when (code) {
            ColorCodes.LEAD1 -> themeRepository.findColor(ColorCodes.LEAD1) ?: view.context.getColorCompat(R.color.lead_1)
            ColorCodes.LEAD2 -> themeRepository.findColor(ColorCodes.LEAD2) ?: view.context.getColorCompat(R.color.lead_2)
            ColorCodes.LEAD3 -> themeRepository.findColor(ColorCodes.LEAD3) ?: view.context.getColorCompat(R.color.lead_3)
            ColorCodes.LEAD4 -> themeRepository.findColor(ColorCodes.LEAD4) ?: view.context.getColorCompat(R.color.lead_4)
            ColorCodes.COAL1 -> themeRepository.findColor(ColorCodes.COAL1) ?: view.context.getColorCompat(R.color.coal_1)
            ColorCodes.COAL2 -> themeRepository.findColor(ColorCodes.COAL2) ?: view.context.getColorCompat(R.color.coal_2)
            ColorCodes.COAL3 -> themeRepository.findColor(ColorCodes.COAL3) ?: view.context.getColorCompat(R.color.coal_3)
            ColorCodes.COAL4 -> themeRepository.findColor(ColorCodes.COAL4) ?: view.context.getColorCompat(R.color.coal_4)
            ColorCodes.COAL5 -> themeRepository.findColor(ColorCodes.COAL5) ?: view.context.getColorCompat(R.color.coal_5)
            ColorCodes.COAL6 -> themeRepository.findColor(ColorCodes.COAL6) ?: view.context.getColorCompat(R.color.coal_6)
            ColorCodes.COAL7 -> themeRepository.findColor(ColorCodes.COAL7) ?: view.context.getColorCompat(R.color.coal_7)
            ColorCodes.COAL8 -> themeRepository.findColor(ColorCodes.COAL8) ?: view.context.getColorCompat(R.color.coal_8)
            ColorCodes.POLLAR1 -> themeRepository.findColor(ColorCodes.POLLAR1) ?: view.context.getColorCompat(R.color.polarr_1)
            ColorCodes.POLLAR2 -> themeRepository.findColor(ColorCodes.POLLAR2) ?: view.context.getColorCompat(R.color.polarr_2)
            ColorCodes.POLLAR3 -> themeRepository.findColor(ColorCodes.POLLAR3) ?: view.context.getColorCompat(R.color.polarr_3)
            ColorCodes.POLLAR4 -> themeRepository.findColor(ColorCodes.POLLAR4) ?: view.context.getColorCompat(R.color.polarr_4)
            ColorCodes.POLLAR5 -> themeRepository.findColor(ColorCodes.POLLAR5) ?: view.context.getColorCompat(R.color.polarr_5)
            ColorCodes.POLLAR6 -> themeRepository.findColor(ColorCodes.POLLAR6) ?: view.context.getColorCompat(R.color.polarr_6)
            ColorCodes.POLLAR7 -> themeRepository.findColor(ColorCodes.POLLAR7) ?: view.context.getColorCompat(R.color.polarr_7)
            // As in findColor, COLOR1 through COLOR4 fall back to color_1 through color_4 only
            // when the repository has no value for that code.
            ColorCodes.COLOR1 -> themeRepository.findColor(ColorCodes.COLOR1) ?: view.context.getColorCompat(R.color.color_1)
            ColorCodes.COLOR2 -> themeRepository.findColor(ColorCodes.COLOR2) ?: view.context.getColorCompat(R.color.color_2)
            ColorCodes.COLOR3 -> themeRepository.findColor(ColorCodes.COLOR3) ?: view.context.getColorCompat(R.color.color_3)
            ColorCodes.COLOR4 -> themeRepository.findColor(ColorCodes.COLOR4) ?: view.context.getColorCompat(R.color.color_4)
            // The accent branches end the table; ACCENT6 → accent_6 is the last mapping, matching
            // the last branch in findColor.
            ColorCodes.ACCENT1 -> themeRepository.findColor(ColorCodes.ACCENT1) ?: view.context.getColorCompat(R.color.accent_1)
            ColorCodes.ACCENT2 -> themeRepository.findColor(ColorCodes.ACCENT2) ?: view.context.getColorCompat(R.color.accent_2)
            ColorCodes.ACCENT3 -> themeRepository.findColor(ColorCodes.ACCENT3) ?: view.context.getColorCompat(R.color.accent_3)
            ColorCodes.ACCENT4 -> themeRepository.findColor(ColorCodes.ACCENT4) ?: view.context.getColorCompat(R.color.accent_4)
            ColorCodes.ACCENT5 -> themeRepository.findColor(ColorCodes.ACCENT5) ?: view.context.getColorCompat(R.color.accent_5)
            ColorCodes.ACCENT6 -> themeRepository.findColor(ColorCodes.ACCENT6) ?: view.context.getColorCompat(R.color.accent_6)
        }
    }

}
