/*
 * A vertical titled text field with a title, a text line, a divider and an optional right icon,
 * all filled from XML attributes. The attributes also supply translation codes and theme color
 * codes. Theme color codes are looked up once, during construction, through the theme repository,
 * and nothing in this class re-applies them later. Public setters let callers change the icon, the
 * translation codes and the colors afterwards.
 */
package ru.velnevan.app.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.THEME_COLORS
import ru.velnevan.app.models.data.theme.getThemeColorCodeById
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.utils.isVisible
import ru.velnevan.app.utils.visible

class TextViewWithTitleDrView(context: Context, attributeSet: AttributeSet? = null)
    : LinearLayout(context, attributeSet), KoinComponent {

    // Resolved lazily; null if the dependency cannot be provided
    private val themeRepository: ThemeRepository? by lazy {
        // A failed lookup is printed and becomes null; all three color lookups in init are then
        // skipped and the layout's own colors remain.
        try {
            get<ThemeRepository>()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private val tvTitle: TranslatableTextDrView
    private val tvText: TranslatableTextDrView
    private val vDivider: View
    private val ivRightIcon: ImageView

    var title: String?
        get() = tvTitle.text.toString()
        set(value) {
            tvTitle.text = value
        }

    /**
     * The getter never returns null; a null assignment reads back as an empty string.
     */
    var text: String?
        get() = tvText.text.toString()
        set(value) {
            tvText.text = value
        }

    /**
     * Unlike text, this getter can return null when no hint is set.
     */
    var hint: String?
        get() = tvText.hint?.toString()
        set(value) {
            tvText.hint = value
        }

    /**
     * The setter hides the divider with invisibleIf rather than removing it, so a hidden divider
     * keeps its space.
     */
    var dividerVisible: Boolean
        get() = vDivider.isVisible()
        set(value) {
            vDivider.invisibleIf(!value)
        }

    init {
        inflate(context, R.layout.v_dr_text_view_with_title, this)
        tvTitle = findViewById(R.id.tvTitle)
        tvText = findViewById(R.id.tvText)
        vDivider = findViewById(R.id.vDivider)
        ivRightIcon = findViewById(R.id.ivRightIcon)

        orientation = VERTICAL

        val arr = context.theme.obtainStyledAttributes(attributeSet,
                R.styleable.TextViewWithTitleDrView, 0, 0)
        title = arr.getString(R.styleable.TextViewWithTitleDrView_title_text)
        text = arr.getString(R.styleable.TextViewWithTitleDrView_text)
        val rightIconId = arr.getResourceId(R.styleable.TextViewWithTitleDrView_right_icon, 0)
        // A resource id of 0 means no icon; it is passed as null so setRightIcon hides the view.
        setRightIcon(if (rightIconId != 0) rightIconId else null)
        hint = arr.getString(R.styleable.TextViewWithTitleDrView_hint)
        // The divider is visible when the attribute is omitted.
        dividerVisible = arr.getBoolean(R.styleable.TextViewWithTitleDrView_show_divider, true)
        // Translation codes are applied after the plain title and hint attributes, so they are
        // handed to the text views last.
        arr.getString(R.styleable.TextViewWithTitleDrView_title_translation_code)?.let { code ->
            setTitleTranslationCode(code)
        }
        arr.getString(R.styleable.TextViewWithTitleDrView_hint_translation_code)?.let { code ->
            setHintTranslationCode(code)
        }

        // Each color attribute (default 0) maps through getThemeColorCodeById and THEME_COLORS. A
        // null code, or a color the repository does not find, leaves the layout's color unchanged.
        THEME_COLORS[getThemeColorCodeById(arr.getInt(
                R.styleable.TextViewWithTitleDrView_title_color_code, 0))]?.let { code ->
            themeRepository?.findColor(code)?.let { color -> setTitleColor(color) }
        }

        THEME_COLORS[getThemeColorCodeById(arr.getInt(
                R.styleable.TextViewWithTitleDrView_text_color_code, 0))]?.let { code ->
            themeRepository?.findColor(code)?.let { color -> setTextColor(color) }
        }

        THEME_COLORS[getThemeColorCodeById(arr.getInt(
                R.styleable.TextViewWithTitleDrView_hint_color_code, 0))]?.let { code ->
            themeRepository?.findColor(code)?.let { color -> setHintColor(color) }
        }
        // The typed array must be recycled after the last read.
        arr.recycle()
    }

    /**
     * Null hides the icon with gone, freeing its space; a non-null id sets the image and makes the
     * icon visible again.
     */
    fun setRightIcon(iconId: Int?) {
        if (iconId != null) {
            ivRightIcon.setImageResource(iconId)
            ivRightIcon.visible()
        } else ivRightIcon.gone()
    }

    fun setTitleTranslationCode(code: String?) {
        tvTitle.changeTextTranslationCode(code)
    }

    /**
     * The hint is shown by the text view, so its translation code goes to tvText rather than
     * tvTitle.
     */
    fun setHintTranslationCode(code: String?) {
        tvText.changeHintTranslationCode(code)
    }

    fun setTitleColor(@ColorInt color: Int) {
        tvTitle.setTextColor(color)
    }

    fun setTextColor(@ColorInt color: Int) {
        tvText.setTextColor(color)
    }

    /**
     * Only the hint color changes; setTextColor controls the color of the text itself.
     */
    fun setHintColor(@ColorInt color: Int) {
        tvText.setHintTextColor(color)
    }

}
