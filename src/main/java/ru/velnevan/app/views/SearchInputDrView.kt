package ru.velnevan.app.views

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import androidx.core.widget.doAfterTextChanged
import ru.velnevan.app.R

/**
 * Search field of the list screens: the clinics' search input in its own layout, with the hint and
 * text listener its callers set.
 */
class SearchInputDrView(context: Context, attributeSet: AttributeSet? = null) :
    SearchInputClinicView(context, attributeSet, R.layout.v_search_input) {

    fun setHint(hint: String) {
        input.hint = hint
    }

    /**
     * Called after every edit of the field, clearing included, with its whole text.
     */
    fun addTextChangedListener(afterTextChanged: (Editable?) -> Unit) {
        input.doAfterTextChanged(afterTextChanged)
    }
}
