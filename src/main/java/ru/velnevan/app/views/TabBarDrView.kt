/*
 * Horizontal tab bar whose children must be TabBarItemDrView. Each child gets an equal share of
 * the width and reports clicks by its view id to onItemClickedCallback.
 */
package ru.velnevan.app.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

class TabBarDrView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    var onItemClickedCallback: (id: Int) -> Unit = {}

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // This check runs on every add so changeSelectedItem can cast each child.
        if (child !is TabBarItemDrView) throw IllegalArgumentException("Only TabBarItemDrView can be the child of TabBarItemDrView. No exceptions...")

        child.apply {
            // Width 0 with weight 1 splits the width evenly: with three items, each gets a third.
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            setOnClickListener { onItemClickedCallback(it.id) }
        }
    }

    fun changeSelectedItem(itemId: Int) {
        // Marks only the child whose id equals itemId as active and clears all the others.
        children.forEach {
            (it as TabBarItemDrView).active = it.id == itemId
        }
    }

}
