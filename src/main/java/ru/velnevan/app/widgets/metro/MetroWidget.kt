/*
 * Displays one metro entry from a MetroPresModel. The layout is inflated once and its four child
 * views are kept. Each setData call then refills the name, tint and walk time from the model. The
 * walk-time icon and text are shown or hidden together, based on whether a walk time is present.
 */
package ru.velnevan.app.widgets.metro

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.setTintColor
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatableTextDrView

class MetroWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    private val ivMetro: AppCompatImageView
    private val tvMetro: TranslatableTextDrView
    private val ivWalkTime: DrImageView
    private val tvWalkTime: TranslatableTextDrView

    /**
     * The layout is inflated first because the four children exist only after inflation.
     */
    init {
        inflate(context, R.layout.w_metro, this)

        ivMetro = findViewById(R.id.ivMetro)
        tvMetro = findViewById(R.id.tvMetro)
        ivWalkTime = findViewById(R.id.ivWalkTime)
        tvWalkTime = findViewById(R.id.tvWalkTime)
    }

    override fun setData(item: ItemData) {
        // The cast throws ClassCastException if any other ItemData type is passed in.
        val data = item as MetroPresModel

        with(data) {
            tvMetro.setText(name)
            // A null color clears the current tint, so a reused view does not keep its previous
            // color.
            ivMetro.setTintColor(color)
            tvWalkTime.setText(wayTime)

            // Icon and text share one condition, so a null or empty wayTime hides both of them and
            // never only one.
            ivWalkTime.goneIf(wayTime.isNullOrEmpty())
            tvWalkTime.goneIf(wayTime.isNullOrEmpty())
        }
    }
}
