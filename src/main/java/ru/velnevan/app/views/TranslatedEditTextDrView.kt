/*
 * An edit field whose text and hint come from translation codes and follow language changes, with
 * text and hint colors drawn from the theme. Codes and color ids are read from XML attributes in
 * the constructor, and colors are applied once there. Codes are registered with the translate
 * service on attach and unregistered on detach, and the change methods swap a code at any time. If
 * either service fails to resolve, it stays null and the matching work is skipped.
 */
package ru.velnevan.app.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.THEME_COLORS
import ru.velnevan.app.models.data.theme.getThemeColorCodeById
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.translate.TranslateService

class TranslatedEditTextDrView : AppCompatEditText, KoinComponent {

    /**
     * A failed Koin lookup is logged and yields null, so the view still inflates, just without
     * translations; every use below is null-checked.
     */
    private val translateService: TranslateService? by lazy {
        try {
            get<TranslateService>()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private val themeRepository: ThemeRepository? by lazy {
        try {
            get<ThemeRepository>()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private var textTranslateCode: String? = null
    private var hintTranslateCode: String? = null

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {

        val arr = context.theme.obtainStyledAttributes(attrs, R.styleable.TranslatedEditTextDrView, 0, 0)

        textTranslateCode = arr.getString(R.styleable.TranslatedEditTextDrView_text_translation_code)
        hintTranslateCode = arr.getString(R.styleable.TranslatedEditTextDrView_hint_translation_code)

        // A missing attribute gives id 0; if THEME_COLORS has no entry or findColor returns null,
        // the default color stays.
        val textColorCode = getThemeColorCodeById(arr.getInt(R.styleable.TranslatedEditTextDrView_text_color_code, 0))
        THEME_COLORS[textColorCode]?.let { themeRepository?.findColor(it) }?.let {
            setTextColor(it)
        }

        val hintColorCode = getThemeColorCodeById(arr.getInt(R.styleable.TranslatedEditTextDrView_hint_color_code, 0))
        THEME_COLORS[hintColorCode]?.let { themeRepository?.findColor(it) }?.let {
            setHintTextColor(it)
        }

        // Recycled only after all attributes are read, since a TypedArray must not be used after
        // recycle.
        arr.recycle()
    }

    fun changeTextTranslationCode(code: String?) {
        // Unregisters the old code first; clearing the text keeps a stale translation from showing
        // when the new code is null.
        textTranslateCode?.let { translateService?.unregisterActionOnLanguageChanged(it) }
        setText("")
        textTranslateCode = code
        code?.let { translateService?.executeAndRegisterActionOnLanguageChanged(it) { trn -> setText(trn) } }
    }

    fun changeHintTranslationCode(code: String?) {
        hintTranslateCode?.let { translateService?.unregisterActionOnLanguageChanged(it) }
        hint = ""
        hintTranslateCode = code
        code?.let { translateService?.executeAndRegisterActionOnLanguageChanged(it) { trn -> hint = trn } }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Registers again on every attach, because detach removes these registrations.
        textTranslateCode?.let { translateService?.executeAndRegisterActionOnLanguageChanged(it) { trn -> setText(trn) } }
        hintTranslateCode?.let { translateService?.executeAndRegisterActionOnLanguageChanged(it) { trn -> hint = trn } }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        textTranslateCode?.let { translateService?.unregisterActionOnLanguageChanged(it) }
        hintTranslateCode?.let { translateService?.unregisterActionOnLanguageChanged(it) }
    }
}
