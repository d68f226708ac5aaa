/*
 * Builds a horizontal list of doctor-expert cards with a dots indicator under it. The init block
 * inflates the layout, wires the indicator to the list's inner recycler view and switches the list
 * to horizontal before any data arrives. setData then picks one of two item types from the entry
 * count and decides whether the indicator shows.
 */
package ru.velnevan.app.widgets.doctor_expert.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.dots_indicator.DotsIndicator
import ru.velnevan.app.widgets.doctor_expert.DoctorsExpertData
import ru.velnevan.app.widgets.doctor_expert.item.DoctorExpertItem
import ru.velnevan.app.widgets.doctor_expert.item.DoctorExpertItemOne

class DoctorExpertWidget(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs), Widget {

    private val rvWidget: ListWidget
    private val dotsIndicator: DotsIndicator

    init {
        inflate(context, R.layout.w_layout_doctor_expert, this)
        rvWidget = findViewById(R.id.rvWidget)
        dotsIndicator = findViewById(R.id.dotsIndicator)
        // The indicator is attached to rvWidget.rv once here, so each later setData only swaps the
        // list contents.
        dotsIndicator.setRecyclerView(rvWidget.rv)
        rvWidget.toHorizontal()
    }

    override fun setData(item: ItemData) {
        // Only DoctorsExpertData is accepted; any other ItemData makes this cast throw
        // ClassCastException.
        val data = item as DoctorsExpertData
        // One entry is wrapped in DoctorExpertItemOne, while three entries become three
        // DoctorExpertItem. An empty list also takes the else branch and yields an empty list.
        val list = if (data.list.size == 1) {
            data.list.map { DoctorExpertItemOne(it) }
        } else {
            data.list.map { DoctorExpertItem(it) }
        }

        rvWidget.setDataHideProgress(list.toMutableList())
        // goneIf gets true only for exactly one entry, so an empty list leaves the indicator in
        // place.
        dotsIndicator.goneIf(data.list.size == 1)
    }
}
