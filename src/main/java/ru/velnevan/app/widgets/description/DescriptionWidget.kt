/*
 * Inflates a description layout holding four text views and a divider, then fills them from a
 * DescriptionItem in setData. Each text view gets its text and is then passed to goneIf along with
 * whether that text is blank.
 */
package ru.velnevan.app.widgets.description

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf

class DescriptionWidget @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?
) : LinearLayout(context, attrs), Widget {

    private val tvTitle: TextView
    private val tvSubTitle: TextView
    private val tvText: TextView
    private val tvHint: TextView

    private val vDivider: View

    init {
        inflate(context, R.layout.w_doctor_description, this)

        tvTitle = findViewById(R.id.tvTitle)
        tvSubTitle = findViewById(R.id.tvSubTitle)
        tvText = findViewById(R.id.tvText)
        tvHint = findViewById(R.id.tvHint)

        vDivider = findViewById(R.id.vDivider)
    }

    override fun setData(item: ItemData) {
        // Any ItemData other than DescriptionItem makes this cast throw.
        item as DescriptionItem

        // A blank value such as "  " still sets the text, and goneIf then receives true for this
        // view; the same pattern repeats for the other three fields.
        tvTitle.apply {
            text = item.title
            goneIf(item.title.isBlank())
        }
        tvSubTitle.apply {
            text = item.subTitle
            goneIf(item.subTitle.isBlank())
        }
        tvText.apply {
            text = item.text
            goneIf(item.text.isBlank())
        }
        tvHint.apply {
            text = item.hint
            goneIf(item.hint.isBlank())
        }

        // The divider depends only on isLast, not on which texts are blank.
        vDivider.goneIf(item.isLast)
    }

}
