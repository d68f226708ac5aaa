/*
 * Binds a LaboratoryPresModel to an inflated laboratory row. setData fills the name and price and
 * shows or hides the address, work-time and metro blocks depending on whether their data is
 * present. Stations are wrapped as MetroItemWidget entries for a nested ListWidget. The icon loads
 * through Glide, and a tap forwards the model's id to its onClick.
 */
package ru.velnevan.app.widgets.analyzes.laboratory

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.widgets.metro.MetroItemWidget
import ru.velnevan.app.widgets.metro.MetroPresModel

class LaboratoryWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    /**
     * Kotlin runs init blocks and property initializers in declaration order. This inflation must
     * stay above the findViewById fields, or they would look up views that do not exist yet.
     */
    init {
        inflate(context, R.layout.w_item_laboratory_list, this)
    }

    private val ivIcon = findViewById<AppCompatImageView>(R.id.ivIcon)
    private val tvLabName = findViewById<TranslatableTextDrView>(R.id.tvLabName)
    private val tvAddress = findViewById<TranslatableTextDrView>(R.id.tvAddress)
    private val rvMetroItems = findViewById<ListWidget>(R.id.rvMetroItems)
    private val tvWorkTime = findViewById<TranslatableTextDrView>(R.id.tvWorkTime)
    private val price = findViewById<TranslatableTextDrView>(R.id.price)
    private val cvMetro = findViewById<LinearLayout>(R.id.cvMetro)
    private val cvWorkTime = findViewById<LinearLayout>(R.id.cvWorkTime)

    /**
     * Throws ClassCastException if given anything other than a LaboratoryPresModel.
     */
    override fun setData(item: ItemData) {
        val data = item as LaboratoryPresModel
        tvLabName.text = data.name
        // A null or empty address hides the view with GONE, so it takes up no space.
        if (data.address.isNullOrEmpty().not()) {
            tvAddress.text = data.address
            tvAddress.visible()
        } else {
            tvAddress.visibility = View.GONE
        }
        // The whole work-time container is hidden, not just its text.
        if (data.workTime.isNullOrEmpty().not()) {
            tvWorkTime.text = data.workTime
            cvWorkTime.visible()
        } else {
            cvWorkTime.visibility = View.GONE
        }
        // For example, two stations become two MetroItemWidget entries and the metro block shows.
        // A null or empty list hides the block instead.
        if (data.stations.isNullOrEmpty().not()) {
            rvMetroItems.setDataHideProgress(mapData(data.stations))
            cvMetro.visible()
        } else {
            cvMetro.visibility = View.GONE
        }
        // Price is set without a check, so a null price shows empty text.
        price.text = data.price
        // The image is sized to dp(48) and cropped to a circle. The placeholder shows while
        // loading, the error drawable on failure, and the fallback when picture is null.
        GlideApp.with(context).load(data.picture).override(dp(48, context)).circleCrop().placeholder(R.drawable.placeholder_laboratory_icon).error(R.drawable.placeholder_laboratory_icon).fallback(R.drawable.placeholder_laboratory_icon).into(ivIcon)
        // The listener is replaced on every bind, so the tap reaches the latest model's handler.
        setOnClickListener { data.onClick.invoke(data.id) }
    }

    /**
     * Returns a new list in the same order as stations, or an empty list for null or empty input.
     */
    private fun mapData(stations: List<MetroPresModel>?): MutableList<WidgetItem> {
        val items = mutableListOf<WidgetItem>()
        if (stations.isNullOrEmpty().not()) {
            stations?.forEach { item ->
                items.add(MetroItemWidget(item))
            }
        }
        return items
    }

}
