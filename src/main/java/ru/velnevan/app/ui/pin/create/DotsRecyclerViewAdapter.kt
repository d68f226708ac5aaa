/*
 * Draws a row of PIN progress dots, where each Boolean in the adapter's data becomes one 16dp
 * view. The dot is filled when the flag is true and only outlined when it is false. Colors come
 * from the theme repository, with a bundled resource color used when the theme has none.
 */
package ru.velnevan.app.ui.pin.create

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.R
import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat

class DotsRecyclerViewAdapter : BaseDataAdapter<Boolean, DotsRecyclerViewAdapter.ViewHolder>(), KoinComponent {

    private val themeRepository: ThemeRepository by inject()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * Item views are plain Views created in code rather than inflated from a layout, so the parent
     * is used only for its context.
     */
    inner class ViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(View(parent.context)) {

        init {
            itemView.layoutParams = ViewGroup.LayoutParams(
                16.dp(itemView.context),
                16.dp(itemView.context)
            )
        }

        // Entered digits are shown as filled dots, remaining ones as outlined dots
        fun bind(model: Boolean) {
            itemView.background = GradientDrawable().apply {
                // The radius is half of the 16dp side, so the square view renders as a circle.
                cornerRadius = 8.dp(itemView.context).toFloat()
                if (model)
                    setColor(themeRepository.findColor(ColorCodes.COAL6) ?: itemView.context.getColorCompat(R.color.coal_6))
                else {
                    // An outlined dot gets a 1dp stroke in the same color and no fill.
                    setStroke(1.dp(itemView.context), themeRepository.findColor(ColorCodes.COAL6) ?: itemView.context.getColorCompat(R.color.coal_6))
                }
            }
        }
    }

}
