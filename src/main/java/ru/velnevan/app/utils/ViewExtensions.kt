package ru.velnevan.app.utils

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import ru.velnevan.app.models.data.theme.ColorCodes

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * True hides the view and frees its space; false shows it.
 */
fun View.goneIf(goneIf: Boolean) {
    visibility = if (goneIf) View.GONE else View.VISIBLE
}

// The same three, with the view passed first.
@JvmName("visibleOf")
fun visible(view: View) = view.visible()

@JvmName("goneOf")
fun gone(view: View) = view.gone()

@JvmName("goneIfOf")
fun goneIf(view: View, goneIf: Boolean) = view.goneIf(goneIf)

/**
 * True hides the view but keeps its space; false shows it.
 */
fun View.invisibleIf(invisibleIf: Boolean) {
    visibility = if (invisibleIf) View.INVISIBLE else View.VISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

val View.isGone: Boolean
    get() = visibility == View.GONE

/**
 * An empty text hides the view; any other text is set and shown.
 */
fun TextView.goneOrSetText(text: String) = goneOrSetTextIncludingNull(text)

/**
 * Like goneOrSetText, but also takes null, which hides the view as well.
 */
fun TextView.goneOrSetTextIncludingNull(text: String?) {
    if (text.isNullOrEmpty()) {
        gone()
    } else {
        this.text = text
        visible()
    }
}

/**
 * The text is read as HTML; null is shown as an empty text.
 */
fun TextView.setHtmlText(text: String?) {
    this.text = HtmlCompat.fromHtml(text ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * Turns the strike-through line across the text on or off, keeping the other paint flags.
 */
fun TextView.setCrossLineEnabled(enabled: Boolean) {
    paintFlags = if (enabled) {
        paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    } else {
        paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }
}

/**
 * Links in the current text stay clickable but lose their underline. Text set later is not
 * affected.
 */
fun TextView.stripUnderlines() {
    val spannable = SpannableString(text)
    spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)
        spannable.removeSpan(span)
        spannable.setSpan(URLSpanNoUnderline(span.url), start, end, 0)
    }
    text = spannable
}

private class URLSpanNoUnderline(url: String) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}

/**
 * From API 29 the cursor drawable is set directly. Older versions keep it in the TextView's
 * private editor, which is reached by reflection; if that fails the default cursor stays.
 */
fun TextView.changeCursorDrawable(drawable: Drawable) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        textCursorDrawable = drawable
        return
    }
    runCatching {
        val editor = TextView::class.java.getDeclaredField("mEditor")
            .apply { isAccessible = true }
            .get(this) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            editor.javaClass.getDeclaredField("mDrawableForCursor")
                .apply { isAccessible = true }
                .set(editor, drawable)
        } else {
            editor.javaClass.getDeclaredField("mCursorDrawable")
                .apply { isAccessible = true }
                .set(editor, arrayOf(drawable, drawable))
        }
    }
}

/**
 * Gives the view the theme's selectableItemBackground, so a press shows a ripple, and makes it
 * clickable.
 */
fun addRipple(view: View) {
    val outValue = TypedValue()
    view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    view.setBackgroundResource(outValue.resourceId)
    view.isClickable = true
}

/**
 * The view should already have focus; the keyboard is requested for it.
 */
fun Fragment.showSoftwareKeyboard(view: View) {
    requireContext().getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

@JvmName("showSoftwareKeyboardOf")
fun showSoftwareKeyboard(fragment: Fragment, view: View) = fragment.showSoftwareKeyboard(view)

/**
 * Binds the tabs to the pager and titles them in page order. The indicator line is removed; the
 * selected tab instead gets a rounded LEAD2 background with white text, the others LEAD2 text on
 * no background.
 */
fun TabLayout.setupWithRoundedTabs(viewPager: ViewPager, titles: Array<String>) {
    setupWithViewPager(viewPager)
    setSelectedTabIndicator(null)
    val accentColor = ColorUtils.findColor(context, ColorCodes.LEAD2)
    val selectedTextColor = ColorUtils.findColor(context, ColorCodes.POLLAR1)
    setTabTextColors(accentColor, selectedTextColor)
    val cornerRadius = 100.dp(context).toFloat()
    for (index in 0 until tabCount) {
        val tab = getTabAt(index) ?: continue
        titles.getOrNull(index)?.let { tab.text = it }
        tab.view.background = StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_selected),
                GradientDrawable().apply {
                    this.cornerRadius = cornerRadius
                    setColor(accentColor)
                }
            )
            addState(intArrayOf(), GradientDrawable().apply { this.cornerRadius = cornerRadius })
        }
    }
}
