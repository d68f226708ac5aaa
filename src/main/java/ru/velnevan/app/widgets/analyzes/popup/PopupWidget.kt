/*
 * Shows one laboratory's details in an inflated layout: name, price and round icon are always
 * filled, while the address, work time and metro rows appear only when the model has values for
 * them. Child views are looked up once after inflation. setData then casts the item to
 * LaboratoryPresModel, fills the views and connects the select and close buttons to the model's
 * callbacks. Metro stations are turned into MetroItemWidget items and handed to a nested
 * ListWidget.
 */
package ru.velnevan.app.widgets.analyzes.popup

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
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.widgets.analyzes.laboratory.LaboratoryPresModel
import ru.velnevan.app.widgets.metro.MetroItemWidget
import ru.velnevan.app.widgets.metro.MetroPresModel

class PopupWidget(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet), Widget {

    init {
        // Inflation has to come before the lookup block below, because init blocks run in the
        // order they are written. Without it the lookups would find no views.
        inflate(context, R.layout.w_item_popup, this)
    }

    private lateinit var ivIcon: AppCompatImageView
    private lateinit var tvLabName: TranslatableTextDrView
    private lateinit var bClose: DrImageView
    private lateinit var tvAddress: TranslatableTextDrView
    private lateinit var rvMetroItems: ListWidget
    private lateinit var tvWorkTime: TranslatableTextDrView
    private lateinit var price: TranslatableTextDrView
    private lateinit var cvMetro: LinearLayout
    private lateinit var cvWorkTime: LinearLayout
    private lateinit var bSelectLaboratory: TranslatableTextDrView

    /**
     * The ids belong to w_item_popup. Each view is found once here and reused by every setData
     * call.
     */
    init {
        ivIcon = findViewById(R.id.ivIcon)
        tvLabName = findViewById(R.id.tvLabName)
        bClose = findViewById(R.id.bClose)
        tvAddress = findViewById(R.id.tvAddress)
        rvMetroItems = findViewById(R.id.rvMetroItems)
        tvWorkTime = findViewById(R.id.tvWorkTime)
        price = findViewById(R.id.price)
        cvMetro = findViewById(R.id.cvMetro)
        cvWorkTime = findViewById(R.id.cvWorkTime)
        bSelectLaboratory = findViewById(R.id.bSelectLaboratory)
    }

    override fun setData(item: ItemData) {
        // The cast throws ClassCastException for any other ItemData type, so only
        // LaboratoryPresModel items can be bound here.
        val data = item as LaboratoryPresModel
        tvLabName.text = data.name
        // Address, work time and metro rows are only made visible here, and only for non-empty
        // values. Otherwise they are hidden.
        tvAddress.visibility = View.GONE
        cvWorkTime.visibility = View.GONE
        cvMetro.visibility = View.GONE
        // takeIf rejects both null and "", so an empty-string address leaves the row hidden just
        // as a null one does.
        data.address.takeIf { !it.isNullOrEmpty() }?.let {
            tvAddress.text = data.address
            tvAddress.visible()
        }
        data.workTime.takeIf { !it.isNullOrEmpty() }?.let {
            tvWorkTime.text = data.workTime
            cvWorkTime.visible()
        }
        // A null list stops at the safe call and an empty list is rejected by takeIf. In both
        // cases the metro row stays hidden.
        data.stations?.takeIf { it.isNotEmpty() }?.let {
            rvMetroItems.setDataHideProgress(mapData(data.stations))
            cvMetro.visible()
        }

        price.text = data.price
        // Glide loads the picture at 48 dp square and crops it to a circle. The same placeholder
        // drawable shows while loading, after a load error and when picture is null.
        GlideApp.with(context)
                .load(data.picture)
                .override(dp(48, context))
                .circleCrop()
                .placeholder(R.drawable.placeholder_laboratory_icon)
                .error(R.drawable.placeholder_laboratory_icon)
                .fallback(R.drawable.placeholder_laboratory_icon)
                .into(ivIcon)
        // Each listener captures this call's data, and each setData replaces the previous
        // listener, so clicks always report the most recently bound laboratory's id.
        bSelectLaboratory.setOnClickListener { data.onClick(data.id) }
        bClose.setOnClickListener { data.onClickClose() }
    }

    /**
     * For example, two stations give two MetroItemWidget items in the same order. A null or empty
     * input gives an empty list.
     */
    private fun mapData(from: List<MetroPresModel>?): List<WidgetItem> {
        return if (from != null && from.isNotEmpty()) {
            from.map { MetroItemWidget(it) }
        } else listOf()
    }
}
