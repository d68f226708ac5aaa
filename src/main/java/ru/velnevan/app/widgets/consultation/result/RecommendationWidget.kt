/*
 * Renders a Recommendation into an inflated layout: title, prefixed comment, optional arrow and
 * divider, and a click handler. The view lookups depend on the layout being inflated first.
 * setData may be called repeatedly, and each call overwrites the text, visibility and listener.
 */
package ru.velnevan.app.widgets.consultation.result

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.DrImageView

class RecommendationWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    /**
     * Must stay above the property declarations, because Kotlin runs init blocks and initializers
     * in source order and the findViewById calls below need the inflated views.
     */
    init {
        LinearLayout.inflate(context, R.layout.w_consultation_results_recommendation, this)
    }


    private val tvContentTitle: TextView = findViewById(R.id.tvContentTitle)
    private val tvComment: TextView = findViewById(R.id.tvComment)
    private val rlCommentLayout: RelativeLayout = findViewById(R.id.rlCommentLayout)
    private val vRightArrow: DrImageView = findViewById(R.id.vRightArrow)
    private val vDivider: View = findViewById(R.id.vDivider)

    override fun setData(item: ItemData) {
        // Passing any ItemData other than a Recommendation makes this cast throw
        // ClassCastException.
        val data = item as Recommendation
        tvContentTitle.text = data.title
        // Three spaces are prepended to the comment text.
        tvComment.text = "   ${data.comment}"
        // Visibility of the comment block, arrow and divider each follows one field: a blank
        // comment, showRightArrow being false, or isLast being true.
        goneIf(rlCommentLayout, data.comment.isBlank())
        goneIf(vRightArrow, !data.showRightArrow)
        goneIf(vDivider, data.isLast)
        // Only items with an id are clickable; setting the listener to null stops a handler from
        // an earlier setData call firing for an item without an id.
        if (data.id != null) {
            setOnClickListener { data.onClick(data) }
        } else {
            setOnClickListener(null)
        }
    }
}
