/*
 * Compound form field: a vertical LinearLayout holding a title label, an edit text and a divider
 * inflated from a layout. Construction inflates the children first, then reads styled attributes
 * and pushes them through the public properties and setters, which all forward to those children.
 * Theme colors for the title, text and hint are looked up once through ThemeRepository during
 * construction, and nothing here re-applies them later. The input property exposes the inner
 * EditText for callers that need it directly.
 */
package ru.velnevan.app.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.THEME_COLORS
import ru.velnevan.app.models.data.theme.getThemeColorCodeById
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.utils.isVisible

class EditTextWithTitleDrView(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet), KoinComponent {

    /**
     * Lazy and nullable: when Koin cannot provide the repository, the stack trace is printed and
     * the color attributes are ignored.
     */
    private val themeRepository: ThemeRepository? by lazy {
        try {
            get<ThemeRepository>()
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    private val etText: TranslatedEditTextDrView
    private val tvTitle: TranslatableTextDrView
    private val vDivider: View

    var title: String?
        get() = tvTitle.text.toString()
        set(value) {
            tvTitle.text = value
        }

    /**
     * The getter never yields null even though the type allows it, because it calls toString on
     * the edit text's content.
     */
    var text: String?
        get() = etText.text.toString()
        set(value) {
            etText.setText(value)
        }

    var hint: String?
        get() = etText.hint?.toString()
        set(value) {
            etText.hint = value
        }

    var dividerVisible: Boolean
        get() = vDivider.isVisible()
        set(value) {
            vDivider.invisibleIf(!value)
        }

    init {
        // Children must be inflated and bound before the attribute block below, because every
        // property setter it calls writes straight into them.
        View.inflate(context, R.layout.v_dr_edit_text_with_title, this)

        etText = findViewById(R.id.etText)
        tvTitle = findViewById(R.id.tvTitle)
        vDivider = findViewById(R.id.vDivider)

        orientation = VERTICAL

        context.theme.obtainStyledAttributes(attributeSet, R.styleable.EditTextWithTitleDrView, 0, 0).apply {
            title = getString(R.styleable.EditTextWithTitleDrView_title)
            text = getString(R.styleable.EditTextWithTitleDrView_text)
            // Defaults apply when an attribute is absent: plain text input for input_type, and a
            // visible divider for show_divider.
            etText.inputType = getInt(R.styleable.EditTextWithTitleDrView_input_type, InputType.TYPE_CLASS_TEXT)
            dividerVisible = getBoolean(R.styleable.EditTextWithTitleDrView_show_divider, true)
            hint = getString(R.styleable.EditTextWithTitleDrView_hint)

            // Translation codes are applied after the literal title and hint, and only when the
            // attribute is present.
            getString(R.styleable.EditTextWithTitleDrView_title_translation_code)?.let { titleCode ->
                setTitleTranslationCode(titleCode)
            }
            getString(R.styleable.EditTextWithTitleDrView_hint_translation_code)?.let { hintCode ->
                setHintTranslationCode(hintCode)
            }

            // Each color attribute follows the same chain: the integer id (0 if absent) goes
            // through getThemeColorCodeById, then THEME_COLORS, then themeRepository.findColor. A
            // null at any step, including a missing repository, leaves that color untouched.
            getInt(R.styleable.EditTextWithTitleDrView_title_color_code, 0)
                .getThemeColorCodeById()
                .takeIf { themeColorCode -> themeColorCode != null }
                ?.let { themeColorCode -> THEME_COLORS[themeColorCode] }
                ?.let { themeColorCode ->
                    themeRepository?.findColor(themeColorCode)
                }
                ?.let { color ->
                    setTitleColor(color)
                }

            getInt(R.styleable.EditTextWithTitleDrView_text_color_code, 0)
                .getThemeColorCodeById()
                .takeIf { themeColorCode -> themeColorCode != null }
                ?.let { themeColorCode -> THEME_COLORS[themeColorCode] }
                ?.let { themeColorCode -> themeRepository?.findColor(themeColorCode) }
                ?.let { color -> setTextColor(color) }

            getInt(R.styleable.EditTextWithTitleDrView_hint_color_code, 0)
                .getThemeColorCodeById()
                .takeIf { themeColorCode -> themeColorCode != null }
                ?.let { themeColorCode -> THEME_COLORS[themeColorCode] }
                ?.let { themeColorCode -> themeRepository?.findColor(themeColorCode) }
                ?.let { color -> setHintColor(color) }

            // The typed array must be recycled once all attributes are read.
            recycle()
        }
    }

    fun setTitleTranslationCode(code: String?) {
        tvTitle.changeTextTranslationCode(code)
    }

    fun setHintTranslationCode(code: String?) {
        etText.changeHintTranslationCode(code)
    }

    fun setTitleColor(@ColorInt color: Int) {
        tvTitle.setTextColor(color)
    }

    fun setTextColor(@ColorInt color: Int) {
        etText.setTextColor(color)
    }

    fun setHintColor(@ColorInt color: Int) {
        etText.setHintTextColor(color)
    }

    val input: EditText
        get() = etText
}
