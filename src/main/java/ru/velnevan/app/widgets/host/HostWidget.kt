/*
 * Shows one host row. setData writes the title and hides the check mark unless the model is
 * current. A click passes the title string to the model's callback.
 */
package ru.velnevan.app.widgets.host

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf

class HostWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), Widget {

    init {
        inflate(context, R.layout.w_host, this)
    }

    /**
     * These lookups need the init block above to have inflated w_host first.
     */
    private val tvTitle: TextView = findViewById(R.id.tvTitle)
    private val ivChecked: ImageView = findViewById(R.id.ivChecked)

    override fun setData(item: ItemData) {
        val model = item as HostPresModel
        tvTitle.text = model.title
        ivChecked.goneIf(!model.current)

        setOnClickListener {
            model.onClick.invoke(model.title)
        }
    }

}
