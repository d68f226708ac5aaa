/*
 * Shows labs as RecyclerView rows. Each row inflates the lab layout and fills in the name,
 * address, working time, a circular icon and a nested list of metro widgets. A tap on a row is
 * passed to a replaceable callback. Rows are taken from the base adapter's data by position.
 */
package ru.velnevan.app.ui.labaratory

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.koin.core.component.KoinComponent

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.widgets.metro.MetroItemWidget
import ru.velnevan.app.widgets.metro.MetroPresModel

class LaboratoryItemAdapter() : BaseDataAdapter<LabPresModel, LaboratoryItemAdapter.LabViewHolder>(), KoinComponent {
    val viewHolderLayoutId: Int = R.layout.i_labaratory_list_lab

    /**
     * Read when a row is clicked, not when it is bound, so replacing it also affects rows already
     * on screen. Defaults to a no-op.
     */
    var onLabClicked: ((LabPresModel) -> Unit) = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabViewHolder = LabViewHolder(parent)

    override fun onBindViewHolder(holderLab: LabViewHolder, position: Int) {
        holderLab.bind(data[position])
    }

    /**
     * Inner so that it can read viewHolderLayoutId and onLabClicked from the adapter.
     */
    inner class LabViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(viewHolderLayoutId, parent, false)
    ) {
        /**
         * Looked up once per holder and reused each time a recycled row is rebound.
         */
        private val rvMetroItems: ListWidget = itemView.findViewById(R.id.rvMetroItems)
        private val tvLabName: TextView = itemView.findViewById(R.id.tvLabName)
        private val tvAddress: TextView = itemView.findViewById(R.id.tvAddress)
        private val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        private val tvWorkTime: TextView = itemView.findViewById(R.id.tvWorkTime)

        fun bind(model: LabPresModel) {
            tvLabName.text = model.name
            tvAddress.text = model.address
            // Scales the icon to 48 dp and crops it to a circle. The same placeholder drawable is
            // shown while loading, on failure, and for a null model.
            GlideApp.with(itemView.context)
                .load(model.icon)
                .override(48.dp(itemView.context))
                .circleCrop()
                .placeholder(R.drawable.placeholder_laboratory_icon)
                .error(R.drawable.placeholder_laboratory_icon)
                .fallback(R.drawable.placeholder_laboratory_icon)
                .into(ivIcon)

            // Hidden when there are no stations, but still refilled, so a recycled row never shows
            // the previous lab's stations.
            rvMetroItems.goneIf(model.metro.isEmpty())
            rvMetroItems.setDataHideProgress(model.metro.setMetro())

            tvWorkTime.text = model.workingTime

            // Set again on every bind so that a recycled row reports its current model.
            itemView.setOnClickListener {
                onLabClicked.invoke(model)
            }
        }
    }

    /**
     * Wraps each station in a MetroItemWidget, keeping the original order.
     */
    private fun List<MetroPresModel>.setMetro(): List<WidgetItem> = this.map { item ->
        MetroItemWidget(item)
    }
}
