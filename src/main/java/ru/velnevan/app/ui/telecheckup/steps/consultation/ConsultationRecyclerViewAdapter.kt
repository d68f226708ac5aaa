/*
 * Shows a mixed list of consultation step items in a RecyclerView, with one holder class for each
 * ConsultationItemPresModel subtype. getItemViewType maps each item to a private int constant,
 * onCreateViewHolder turns that constant back into a holder, and onBindViewHolder pairs item and
 * holder by type checks before binding. Only consultation rows get a click handler, and it
 * forwards to onConsultationClicked.
 */
package ru.velnevan.app.ui.telecheckup.steps.consultation

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.telecheckup.steps.consultation.view_holders.ConsultationDateViewHolder
import ru.velnevan.app.ui.telecheckup.steps.consultation.view_holders.ConsultationViewHolder
import ru.velnevan.app.ui.telecheckup.steps.consultation.view_holders.DescriptionViewHolder
import ru.velnevan.app.ui.telecheckup.steps.consultation.view_holders.EmcViewHolder

class ConsultationRecyclerViewAdapter : BaseDataAdapter<ConsultationItemPresModel, RecyclerView.ViewHolder>() {

    /**
     * Defaults to a no-op, so a click before the owner assigns a handler does nothing.
     */
    var onConsultationClicked: (ConsultationItemPresModel.Consultation) -> Unit = {}

    /**
     * The when has no else branch, so adding a new item subtype will not compile until it is given
     * a view type here.
     */
    override fun getItemViewType(position: Int): Int = when (data[position]) {
        is ConsultationItemPresModel.Description -> VIEW_TYPE_DESCRIPTION
        is ConsultationItemPresModel.Date -> VIEW_TYPE_DATE
        is ConsultationItemPresModel.Emc -> VIEW_TYPE_EMC
        is ConsultationItemPresModel.Consultation -> VIEW_TYPE_CONSULTATION
    }

    /**
     * Only the four constants from getItemViewType arrive here; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        VIEW_TYPE_DESCRIPTION -> DescriptionViewHolder(parent)
        VIEW_TYPE_DATE -> ConsultationDateViewHolder(parent)
        VIEW_TYPE_EMC -> EmcViewHolder(parent)
        VIEW_TYPE_CONSULTATION -> ConsultationViewHolder(parent)
        else -> throw IllegalArgumentException("Unknown view type: $viewType")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dataItem = data[position]
        // There is no else branch, so an item and holder pair that matches no case is left
        // unbound.
        when {
            dataItem is ConsultationItemPresModel.Description && holder is DescriptionViewHolder -> holder.bind(dataItem)
            dataItem is ConsultationItemPresModel.Date && holder is ConsultationDateViewHolder -> holder.bind(dataItem)
            dataItem is ConsultationItemPresModel.Emc && holder is EmcViewHolder -> holder.bind(dataItem)

            dataItem is ConsultationItemPresModel.Consultation && holder is ConsultationViewHolder -> {
                // The lambda reads onConsultationClicked at click time, so reassigning the
                // property later also affects rows already bound.
                holder.onClick = { onConsultationClicked(it) }
                holder.bind(dataItem)
            }
        }
    }

    /**
     * The values only need to be distinct from each other.
     */
    companion object {
        private const val VIEW_TYPE_DESCRIPTION = 1
        private const val VIEW_TYPE_DATE = 2
        private const val VIEW_TYPE_EMC = 3
        private const val VIEW_TYPE_CONSULTATION = 4
    }
}
