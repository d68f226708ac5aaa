/*
 * Shows a documents block: bind sets the title and rebuilds the container with one
 * DocumentListItemView per file, each forwarding its tap to onFileClicked; views are looked up on
 * every bind, not cached.
 */
package ru.velnevan.app.ui.consultation_results.results_view_holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.ui.consultation_results.ResultsListItemPresModel
import ru.velnevan.app.utils.dp
import ru.velnevan.app.views.DocumentListItemView

class DocumentsViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.i_consultation_results_documents, parent, false)
) {

    /**
     * No-op by default; each row reads this property at tap time, so a value assigned after bind
     * still takes effect.
     */
    var onFileClicked: (DocumentListItemView.Model) -> Unit = {}

    fun bind(model: ResultsListItemPresModel.DocumentsBlock) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val vgFilesContainer = itemView.findViewById<ViewGroup>(R.id.vgFilesContainer)
        tvTitle.text = model.title
        // Holders are reused, so rows from the previous bind are cleared first instead of piling
        // up.
        vgFilesContainer.removeAllViews()
        // Each row is MATCH_PARENT wide and 95.dp(context) high, the width and height arguments of
        // addView.
        model.files.forEach { file ->
            vgFilesContainer.addView(DocumentListItemView(itemView.context).apply {
                setModel(file)
                setOnClickListener { onFileClicked(file) }
            }, LinearLayout.LayoutParams.MATCH_PARENT, 95.dp(itemView.context))
        }
    }
}
