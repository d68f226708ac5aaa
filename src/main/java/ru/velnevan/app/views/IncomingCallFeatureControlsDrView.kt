/*
 * Toggleable icon with a caption below it, where tapping the icon flips the view's selected state.
 * The overridden setSelected handles every state change: it mirrors the state onto the icon and
 * caption, swaps the caption between selectedText and unselectedText, and then notifies
 * onSelectionChanged.
 */
package ru.velnevan.app.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.koin.core.component.KoinComponent
import ru.velnevan.app.R
import ru.velnevan.app.utils.dp

class IncomingCallFeatureControlsDrView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr), KoinComponent {

    private val ivIcon: ImageView
    private val tvText: TextView

    /**
     * Changing either caption refreshes the label at once. During construction the view is
     * unselected, so the unselected caption shows first.
     */
    var selectedText: String = ""
        set(value) {
            field = value
            refreshSelectedStateText()
        }
    var unselectedText: String = ""
        set(value) {
            field = value
            refreshSelectedStateText()
        }
    /**
     * Invoked on every setSelected call, with no check that the value actually changed.
     */
    var onSelectionChanged: ( (selected: Boolean) -> Unit )? = null

    init {
        View.inflate(context, R.layout.v_incoming_call_feature_controls, this)
        ivIcon = findViewById(R.id.ivIcon)
        tvText = findViewById(R.id.tvText)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setPadding(8.dp(context), 0, 8.dp(context), 0)

        context.theme
            .obtainStyledAttributes(attributeSet, R.styleable.IncomingCallFeatureControlsDrView, 0, 0)
            .apply {
                getString(R.styleable.IncomingCallFeatureControlsDrView_selected_state_text)
                    ?.let { text -> selectedText = text }

                getString(R.styleable.IncomingCallFeatureControlsDrView_unselected_state_text)
                    ?.let { text -> unselectedText = text }

                getDrawable(R.styleable.IncomingCallFeatureControlsDrView_icon)
                    ?.let { icon -> setIcon(icon) }

                getDrawable(R.styleable.IncomingCallFeatureControlsDrView_bg_selected_state)
                    ?.let { bg -> ivIcon.background = bg }

                recycle()
            }

        ivIcon.setOnClickListener {
            isSelected = !isSelected
        }
    }

    fun setIcon(icon: Drawable) {
        ivIcon.setImageDrawable(icon)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Propagating the flag to the children lets their selected-state resources follow the
        // parent.
        ivIcon.isSelected = selected
        tvText.isSelected = selected
        refreshSelectedStateText()
        onSelectionChanged?.invoke(selected)
    }

    private fun refreshSelectedStateText() {
        tvText.text =
            if (isSelected) selectedText
            else unselectedText
    }
}
