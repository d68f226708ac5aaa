/*
 * Shows medcard rows and one add-medcard row in a RecyclerView, using a separate view holder for
 * each kind of item. getItemViewType maps each item class to a constant. onCreateViewHolder builds
 * the matching holder from that constant. onBindViewHolder passes the holder the current click
 * callback before binding the item.
 */
package ru.velnevan.app.ui.select_medcard

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.select_medcard.medcards_view_holders.AddMedcardViewHolder
import ru.velnevan.app.ui.select_medcard.medcards_view_holders.MedcardViewHolder

class MedcardsRecyclerViewAdapter : BaseDataAdapter<MedcardsItemsPresModel, RecyclerView.ViewHolder>() {

    /**
     * Receives the id of the tapped medcard. Holders get this callback only when they are bound,
     * so a later change reaches only rows bound afterwards.
     */
    var onMedcardClicked: (Long) -> Unit = {}
    var onAddMedcardClicked: () -> Unit = {}

    companion object {
        private const val VIEW_TYPE_MEDCARD = 1
        private const val VIEW_TYPE_ADD_MEDCARD = 2
    }

    /**
     * The when has no else branch because the sealed class has exactly two subtypes, so each item
     * always gets one of the two constants.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is MedcardsItemsPresModel.Medcard -> VIEW_TYPE_MEDCARD
            is MedcardsItemsPresModel.AddMedcard -> VIEW_TYPE_ADD_MEDCARD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_MEDCARD -> MedcardViewHolder(parent)
            // getItemViewType only returns the two constants, so reaching the else branch means a
            // view type came from somewhere else.
            VIEW_TYPE_ADD_MEDCARD -> AddMedcardViewHolder(parent)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = data[position]) {
            is MedcardsItemsPresModel.Medcard -> {
                // If the holder is not the expected kind, the row is left unbound and keeps its
                // previous contents and callback.
                if (holder is MedcardViewHolder) {
                    holder.onClicked = onMedcardClicked
                    holder.bind(item)
                }
            }
            is MedcardsItemsPresModel.AddMedcard -> {
                if (holder is AddMedcardViewHolder) {
                    holder.onClicked = onAddMedcardClicked
                    holder.bind(item)
                }
            }
        }
    }
}
