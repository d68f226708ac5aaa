/*
 * A tappable checkbox row for telecheckup forms that reports toggles through a callback. A click
 * flips checked, which swaps the icon, and then passes the new value to onCheckChanged. Turning
 * editable off blocks clicks and swaps the checker for the divider.
 */
package ru.velnevan.app.views.telecheckup.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import ru.velnevan.app.R
import ru.velnevan.app.utils.addRipple
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.TranslatableTextDrView

class CheckboxFormItem(context: Context) : LinearLayout(context) {

    var id: Long = 0

    private val tvText: TranslatableTextDrView?
    private val ivChecker: ImageView?
    private val vDivider: View?

    init {
        inflate(context, R.layout.v_telecheckup_form_checkbox, this)
        tvText = findViewById(R.id.tvText)
        ivChecker = findViewById(R.id.ivChecker)
        vDivider = findViewById(R.id.vDivider)
        minimumHeight = dp(48, context)
        orientation = VERTICAL
        addRipple(this)
        // The listener is set once here but reads editable and onCheckChanged at click time, so
        // later assignments to them take effect.
        setOnClickListener {
            if (!editable) return@setOnClickListener
            checked = !checked
            onCheckChanged(checked)
        }
    }

    /**
     * Assigning this in code updates the icon but does not call onCheckChanged. The initial false
     * does not run the setter, so the starting icon is whatever the layout shows.
     */
    var checked = false
        set(value) {
            field = value
            ivChecker?.setImageResource(
                if (value) R.drawable.ic_checkbox_square_checked
                else R.drawable.ic_checkbox_square_unchecked
            )
        }

    var text: String?
        get() = tvText?.text.toString()
        set(value) {
            tvText?.setText(value)
        }


    var editable = true
        set(value) {
            field = value
            ivChecker?.let { goneIf(it, !value) }
            vDivider?.let { goneIf(it, value) }
        }

    var onCheckChanged: (Boolean) -> Unit = {}

}
