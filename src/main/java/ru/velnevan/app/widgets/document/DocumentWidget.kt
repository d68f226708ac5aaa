/*
 * Shows one document row. The init block inflates w_document and looks up its child views. setData
 * fills the icon and title from a DocumentPresModel, makes the whole widget clickable and uses
 * isLast to set up the divider.
 */
package ru.velnevan.app.widgets.document

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.views.DrView
import ru.velnevan.app.views.TranslatableTextDrView

class DocumentWidget(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs),
    Widget {

    private var tvTitle: TranslatableTextDrView
    private var ivImage: AppCompatImageView
    private var vcDocument: LinearLayout
    private var vDivider: DrView

    init {
        inflate(context, R.layout.w_document, this)
        tvTitle = findViewById(R.id.tvTitle)
        ivImage = findViewById(R.id.ivImage)
        vcDocument = findViewById(R.id.vcDocument)
        vDivider = findViewById(R.id.vDivider)
    }

    override fun setData(item: ItemData) {
        // Any ItemData other than DocumentPresModel makes this cast throw.
        val data = item as DocumentPresModel
        ivImage.setImageResource(data.iconRes)
        tvTitle.text = data.title
        // Each call replaces the listener. The lambda reads data.onClick only when tapped, so a
        // callback assigned after setData still runs.
        setOnClickListener {
            data.onClick(data)
        }
        // The row's divider is passed to goneIf with isLast, so the last row is treated
        // differently from the others.
        vDivider.goneIf(data.isLast)
    }
}
