/*
 * Rounded search input for files, built like the clinic variant but always from the file search
 * layout. It fills the background with the theme color or a fallback resource color, ties the
 * clear button's visibility to the text length, and hands the edit text to callers through input.
 */
package ru.velnevan.app.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf

class SearchInputFileView(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet), KoinComponent {

    // Null when Koin cannot provide a ThemeRepository
    private val themeRepository: ThemeRepository? by lazy {
        try {
            get<ThemeRepository>()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    init {
        // Must run before the property initializers below, which call findViewById on the inflated
        // layout.
        inflate(context, R.layout.v_file_search_input, this)
    }

    private val etSearchInput: TranslatedEditTextDrView = findViewById(R.id.etSearchInput)
    private val bClear: DrImageView = findViewById(R.id.bClear)

    init {
        val backgroundGD = GradientDrawable().apply {
            // The first access to themeRepository resolves it through Koin. A failed lookup has
            // already been logged and turned into null, so this falls back to the polarr_2
            // resource color.
            setColor(themeRepository?.findColor(ColorCodes.POLLAR2) ?: getColorCompat(context,R.color.polarr_2))
            cornerRadius = dp(8, context).toFloat()
        }
        background = backgroundGD

        etSearchInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Called after each change. Zero length passes true to goneIf, and any other
                // length passes false.
                bClear.goneIf(s.toString().length == 0)
            }
        })

        // Uses setText with an empty string so the watcher above sees the empty text and updates
        // the button.
        bClear.setOnClickListener { etSearchInput.setText("") }
    }

    val input: TranslatedEditTextDrView
        get() = etSearchInput
}
