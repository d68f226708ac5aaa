/*
 * Binds a LanguagePresModel into a row inflated from w_language: it shows the title, toggles the
 * check mark and divider from selected and isLast, and forwards clicks to the model's onClick.
 */
package ru.velnevan.app.widgets.languages

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.TextView
import android.view.View

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.invisibleIf

class LanguagesWidget(context: Context, attrs: AttributeSet): LinearLayout(context, attrs), Widget {

    init {
        inflate(context, R.layout.w_language, this)
    }

    private val tvTitle: TextView = findViewById(R.id.tvTitle)
    private val ivChecked: ImageView = findViewById(R.id.ivChecked)
    private val vDivider: View = findViewById(R.id.vDivider)

    override fun setData(item: ItemData) {
        item as LanguagePresModel
        tvTitle.text = item.title

        ivChecked.goneIf(!item.selected)
        vDivider.invisibleIf(item.isLast)

        // setOnClickListener replaces any earlier listener, so a reused view calls onClick with
        // the model from its latest bind.
        setOnClickListener { item.onClick(item) }
    }
}
