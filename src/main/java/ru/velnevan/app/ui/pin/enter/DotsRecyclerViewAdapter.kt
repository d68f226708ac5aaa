/*
 * Draws a row of PIN-entry dots: each Boolean in the adapter's data becomes one 16dp view with a
 * round background, filled when true and outlined when false. The dot color comes from the theme
 * repository, with a bundled color resource used when the theme has none.
 */
package ru.velnevan.app.ui.pin.enter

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

class DotsRecyclerViewAdapter : BaseDataAdapter<Boolean, DotsRecyclerViewAdapter.ViewHolder>(),
    KoinComponent {

    /**
     * Resolved lazily through Koin the first time a dot is bound.
     */
    private val themeRepository: ThemeRepository by inject()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * The item is a plain View built in code, so nothing is inflated; its fixed size is set in the
     * init block.
     */
    inner class ViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(View(parent.context)) {
        init {
            itemView.layoutParams =
                ViewGroup.LayoutParams(16.dp(itemView.context), 16.dp(itemView.context))
        }

        // A filled dot for true, an outlined dot for false
        fun bind(model: Boolean) {
            itemView.apply {
                val drawable = GradientDrawable().apply {
                    // Half of the 16dp side, so the corners meet and the dot is drawn as a circle.
                    cornerRadius = 8.dp(itemView.context).toFloat()
                    if (model) {
                        setColor(
                            themeRepository.findColor(ColorCodes.COAL6) ?: getColorCompat(
                                itemView.context,
                                R.color.coal_6
                            )
                        )
                    } else {
                        // A 1dp ring in the same color; with no fill set, the inside stays
                        // transparent.
                        setStroke(
                            1.dp(itemView.context),
                            themeRepository.findColor(ColorCodes.COAL6) ?: getColorCompat(
                                itemView.context,
                                R.color.coal_6
                            )
                        )
                    }
                }
                background = drawable
            }
        }
    }
}
