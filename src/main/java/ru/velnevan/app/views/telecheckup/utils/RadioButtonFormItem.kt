/*
 * A radio-style option row whose checked icon and editable look are set by the caller. Unlike
 * CheckboxFormItem it sets no click listener, so it never changes its own state.
 */
package ru.velnevan.app.views.telecheckup.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ru.velnevan.app.R
import ru.velnevan.app.utils.addRipple
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf

class RadioButtonFormItem(context: Context) : LinearLayout(context) {

    var id: Long = 0

    private val tvText: TextView
    private val ivChecker: ImageView
    private val vDivider: View

    init {
        inflate(context, R.layout.v_telecheckup_form_radio_button, this)
        tvText = findViewById(R.id.tvText)
        ivChecker = findViewById(R.id.ivChecker)
        vDivider = findViewById(R.id.vDivider)
        minimumHeight = dp(48, context)
        orientation = VERTICAL
        addRipple(this)
    }

    /**
     * Only the icon follows this value. The initial false skips the setter, so the layout's icon
     * stays until the first assignment.
     */
    var checked = false
        set(value) {
            field = value
            ivChecker.setImageResource(
                if (value) R.drawable.ic_checkbox_checked
                else R.drawable.ic_checkbox_unchecked
            )
        }

    var text: String?
        get() = tvText.text.toString()
        set(value) = tvText.setText(value)


    /**
     * The checker and the divider get opposite goneIf flags, so they switch in step with each
     * other.
     */
    var editable = true
        set(value) {
            field = value
            goneIf(ivChecker, !value)
            goneIf(vDivider, value)
        }

}
