package ru.velnevan.app.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneIf

/**
 * Search field of the list screens: a text input with a clear button that shows while the field
 * holds text.
 */
class SearchInputDrView(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet), KoinComponent {

    // Null when Koin cannot provide a ThemeRepository
    private val themeRepository: ThemeRepository? by lazy {
        try {
            val component: KoinComponent = this
            val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
            scope.get<ThemeRepository>(ThemeRepository::class, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Inflation has to precede the findViewById calls below.
     */
    init {
        inflate(context, R.layout.v_search_input, this)
    }

    private val etSearchInput: TranslatedEditTextDrView = findViewById(R.id.etSearchInput)
    private val bClear: DrImageView = findViewById(R.id.bClear)

    init {
        background = GradientDrawable().apply {
            setColor(themeRepository?.findColor(ColorCodes.POLLAR2) ?: getColorCompat(context, R.color.polarr_2))
            cornerRadius = dp(8, context).toFloat()
        }

        // The clear button shows only while the field holds text.
        etSearchInput.doAfterTextChanged { bClear.goneIf(it.isNullOrEmpty()) }
        bClear.setOnClickListener { etSearchInput.setText("") }
    }

    /**
     * The inner field, for callers that read its text or attach listeners.
     */
    val input: TranslatedEditTextDrView
        get() = etSearchInput

    fun setHint(hint: String) {
        etSearchInput.hint = hint
    }

    /**
     * Called after every edit of the field, clearing included, with its whole text.
     */
    fun addTextChangedListener(afterTextChanged: (Editable?) -> Unit) {
        etSearchInput.doAfterTextChanged(afterTextChanged)
    }
}
