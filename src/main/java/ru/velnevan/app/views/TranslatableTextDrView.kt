/*
 * A TextView that takes its text and hint from translation codes, and its text, hint and
 * background colours from theme colour codes, then re-applies them when the language or theme
 * changes. The codes are read from XML attributes at construction. The services are looked up
 * lazily through Koin, and any that fails to resolve stays null, which turns off its feature.
 * Registrations are made in onAttachedToWindow and removed in onDetachedFromWindow. The two change
 * methods swap a translation code at runtime.
 */
package ru.velnevan.app.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.THEME_COLORS
import ru.velnevan.app.models.data.theme.getThemeColorCodeById
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.theme.ThemeService
import ru.velnevan.app.models.services.translate.TranslateService
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.setHtmlText

class TranslatableTextDrView(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), KoinComponent {

    /**
     * Each service lookup catches any exception, prints it and yields null, so a missing
     * dependency disables that behaviour instead of failing view creation.
     */
    private val translateService: TranslateService? by lazy{
        return@lazy try {
            get<TranslateService>()
        }
        catch (ex: Exception){
            ex.printStackTrace()
            null
        }
    }
    private val themeService: ThemeService? by lazy{
        return@lazy try {
            get<ThemeService>()
        }
        catch (ex: Exception){
            ex.printStackTrace()
            null
        }
    }
    private val themeRepository: ThemeRepository? by lazy{
        return@lazy try {
            get<ThemeRepository>()
        }
        catch (ex: Exception){
            ex.printStackTrace()
            null
        }
    }

    /**
     * Translation keys; null means no translation is bound to the text or hint.
     */
    private var textTranslateCode: String? = null
    private var hintTranslateCode: String? = null

    /**
     * Colour keys resolved through THEME_COLORS; a null key leaves that colour unbound.
     */
    private var textColorCode: String? = null
    private var hintColorCode: String? = null
    private var backgroundColorCode: String? = null

    init {
        // The TypedArray is only valid until recycle() at the end of this block, so every
        // attribute is read before that.
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.TranslatableTextDrView, 0, 0).apply {
            textTranslateCode = getString(R.styleable.TranslatableTextDrView_textTranslate)
            hintTranslateCode = getString(R.styleable.TranslatableTextDrView_hintTranslate)
            // An absent attribute reads as 0, which is still passed through getThemeColorCodeById
            // and THEME_COLORS.
            textColorCode = THEME_COLORS[getThemeColorCodeById(
                getInt(
                    R.styleable.TranslatableTextDrView_textColor,
                    0
                )
            )]
            hintColorCode = THEME_COLORS[getThemeColorCodeById(
                getInt(
                    R.styleable.TranslatableTextDrView_hintColor,
                    0
                )
            )]
            backgroundColorCode = THEME_COLORS[getThemeColorCodeById(
                getInt(
                    R.styleable.TranslatableTextDrView_backgroundColor,
                    0
                )
            )]
            recycle()
        }
    }

    /**
     * The old code is unregistered before being replaced, and the text is cleared so a stale
     * translation does not remain when the new code is null. If translateService is null, nothing
     * changes, including the stored code.
     */
    fun changeTextTranslationCode(code: String?) {
        translateService?.let {
            textTranslateCode?.run(it::unregisterActionOnLanguageChanged)
            text = ""

            textTranslateCode = code
            code?.run {
                it.executeAndRegisterActionOnLanguageChanged(this) {newText->
                    setHtmlText(newText)
                }
            }
        }
    }

    /**
     * Same flow as the text version, but the hint is set as plain text rather than through
     * setHtmlText.
     */
    fun changeHintTranslationCode(code: String?) {
        translateService?.let {
            hintTranslateCode?.run(it::unregisterActionOnLanguageChanged)
            hint = ""

            hintTranslateCode = code
            code?.run {
                it.executeAndRegisterActionOnLanguageChanged(this) {newText->
                    hint = newText
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // All three colour callbacks are registered against this view, so the single unregister
        // call on detach removes them together.
        themeService?.let {
            textColorCode?.run{
                it.executeAndRegisterActionOnThemeChanged(this@TranslatableTextDrView, this){color->
                    setTextColor(color)
                }
            }
            hintColorCode?.run{
                it.executeAndRegisterActionOnThemeChanged(this@TranslatableTextDrView, this){color->
                    setHintTextColor(color)
                }
            }
            backgroundColorCode?.run{
                it.executeAndRegisterActionOnThemeChanged(this@TranslatableTextDrView, this){color->
                    setBackgroundColor(color)
                }
            }
        }
        // The link colour is applied once per attach, using the repository's LEAD2 colour or the
        // lead_2 resource as a fallback. It is not registered for theme changes.
        themeRepository?.run {
            setLinkTextColor(this.findColor(ColorCodes.LEAD2) ?: context.getColorCompat(R.color.lead_2))
        }
        // Translations are registered again on every attach, because detach unregisters them.
        translateService?.let {
            textTranslateCode?.run {
                it.executeAndRegisterActionOnLanguageChanged(this) { newText ->
                    setHtmlText(newText)
                }
            }
            hintTranslateCode?.run {
                it.executeAndRegisterActionOnLanguageChanged(this) { newText ->
                    hint = newText
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Theme callbacks are removed by view, while translation callbacks are removed by their
        // codes.
        themeService?.run {
            this.unregisterActionOnThemeChanged(this@TranslatableTextDrView)
        }
        translateService?.let {
            textTranslateCode?.run(it::unregisterActionOnLanguageChanged)
            hintTranslateCode?.run(it::unregisterActionOnLanguageChanged)
        }
    }
}
