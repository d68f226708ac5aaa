/*
 * Feeds a drum-style picker list of text rows, padded by one empty gap row at each end whose
 * height is set in dp. setData wraps the caller's values with the gaps, getItemViewType and
 * onCreateViewHolder pick the row kind, and onBindViewHolder either sizes a gap or styles a value
 * row. The row whose adapter position equals selectedItemPosition is drawn larger and in a darker
 * theme colour. Changing the selection or gapHeight redraws every row.
 */
package ru.velnevan.app.base.recycler_view_adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat

class DrumRecyclerViewAdapter(
    gapHeight: Int = 0
) : BaseDataAdapter<DrumRecyclerViewAdapter.Model, RecyclerView.ViewHolder>(),
    KoinComponent {

    /**
     * Gap height in dp, converted to pixels at bind time; the setter redraws so that existing gap
     * rows resize.
     */
    var gapHeight: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Counts the leading gap, so the first value sits at 1; the default 0 points at that gap, so
     * no value looks selected until this is set.
     */
    private var selectedItemPosition: Int = 0

    fun setSelectedItemPosition(position: Int) {
        selectedItemPosition = position
        notifyDataSetChanged()
    }

    init {
        // Runs after the property's 0 initializer and passes the constructor value through the
        // setter.
        this.gapHeight = gapHeight
    }

    sealed class Model {
        class Value(
            val value: String,
            val id: Long = 0
        ) : Model() {
            override fun toString(): String {
                return "id=$id value=$value"
            }
        }

        object Gap : Model()
    }

    // A gap item is added before and after the values
    override fun setData(data: List<Model>) {
        // For values a and b the list becomes Gap, a, b, Gap, giving an item count of 4 with a at
        // position 1.
        super.setData(listOf(Model.Gap) + data + listOf(Model.Gap))
    }

    override fun getItemViewType(position: Int): Int {
        // No else branch is needed, since Model is sealed with just these two subclasses.
        return when (data[position]) {
            is Model.Gap -> VIEW_TYPE_GAP
            is Model.Value -> VIEW_TYPE_VALUE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_GAP -> GapViewHolder(parent)
            VIEW_TYPE_VALUE -> ValueViewHolder(parent)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val value = data[position]) {
            is Model.Gap -> {
                // Applies the current gapHeight, which may have changed since the holder was created
                holder.itemView.layoutParams.height = gapHeight.dp(holder.itemView.context)
            }
            is Model.Value -> {
                if (holder is ValueViewHolder) {
                    holder.bind(value)
                }
            }
        }
    }

    /**
     * Resolved lazily by Koin on the first bind of a value row.
     */
    private val themeRepository: ThemeRepository by inject()

    inner class GapViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(View(parent.context)) {
        init {
            itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                gapHeight.dp(parent.context)
            )
        }
    }

    inner class ValueViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.i_base_drum_value, parent, false
        )
    ) {
        /**
         * Theme colours fall back to the bundled coal resources when findColor returns null;
         * textSize is in sp.
         */
        fun bind(model: Model.Value) {
            (itemView as TextView).apply {
                text = model.value
                if (bindingAdapterPosition == selectedItemPosition) {
                    setTextColor(
                        themeRepository.findColor(ColorCodes.COAL6)
                            ?: itemView.context.getColorCompat(R.color.coal_6)
                    )
                    textSize = 20f
                } else {
                    setTextColor(
                        themeRepository.findColor(ColorCodes.COAL5)
                            ?: itemView.context.getColorCompat(R.color.coal_5)
                    )
                    textSize = 16f
                }
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_GAP = 1
        private const val VIEW_TYPE_VALUE = 2
    }
}
