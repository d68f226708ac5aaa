/*
 * Renders a mixed list of result rows in a RecyclerView by mapping each sealed model kind to its
 * own view type and view holder. getItemViewType picks an integer code from the item's class,
 * onCreateViewHolder turns that code into a holder, and onBindViewHolder checks model and holder
 * kinds together before binding. The two click callbacks are set by the caller and handed to the
 * document and specialist holders at bind time.
 */
package ru.velnevan.app.ui.consultation_results

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.consultation_results.results_view_holders.DocumentsViewHolder
import ru.velnevan.app.ui.consultation_results.results_view_holders.RecommendationViewHolder
import ru.velnevan.app.ui.consultation_results.results_view_holders.SpecialistsBlockViewHolder
import ru.velnevan.app.ui.consultation_results.results_view_holders.TitleAndTextViewHolder
import ru.velnevan.app.views.DocumentListItemView
import ru.velnevan.app.widgets.consultation.result.Recommendation

class ResultsRecyclerViewAdapter : BaseDataAdapter<ResultsListItemPresModel, RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Codes must stay distinct, since each is read by both getItemViewType and
         * onCreateViewHolder.
         */
        private const val VIEW_TYPE_TITLE_AND_TEXT = 1
        private const val VIEW_TYPE_DOCUMENTS = 2
        private const val VIEW_TYPE_SPECIALISTS_BLOCK = 3
        private const val VIEW_TYPE_RECOMMENDATION_BLOCK = 4
    }

    var onSpecialistClicked: (Recommendation) -> Unit = {}

    var onDocumentClicked: (DocumentListItemView.Model) -> Unit = {}

    override fun getItemViewType(position: Int) = when (data[position]) {
        is ResultsListItemPresModel.TitleAndText -> VIEW_TYPE_TITLE_AND_TEXT
        is ResultsListItemPresModel.DocumentsBlock -> VIEW_TYPE_DOCUMENTS
        is ResultsListItemPresModel.SpecialistsBlock -> VIEW_TYPE_SPECIALISTS_BLOCK
        is ResultsListItemPresModel.RecommendationsBlock -> VIEW_TYPE_RECOMMENDATION_BLOCK
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = when (viewType) {
        // getItemViewType yields only these four codes, so the else branch throws only for a code
        // from elsewhere.
        VIEW_TYPE_TITLE_AND_TEXT -> TitleAndTextViewHolder(parent)
        VIEW_TYPE_DOCUMENTS -> DocumentsViewHolder(parent)
        VIEW_TYPE_SPECIALISTS_BLOCK -> SpecialistsBlockViewHolder(parent)
        VIEW_TYPE_RECOMMENDATION_BLOCK -> RecommendationViewHolder(parent)
        else -> throw IllegalArgumentException("Unknown view type: $viewType")
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val model = data[position]
        // If model and holder kinds disagree, no branch runs and the holder keeps whatever it
        // showed before.
        if (model is ResultsListItemPresModel.TitleAndText && holder is TitleAndTextViewHolder) {
            holder.bind(model)
        } else if (model is ResultsListItemPresModel.DocumentsBlock && holder is DocumentsViewHolder) {
            // Wrapped in a lambda, so a later reassignment of onDocumentClicked still reaches
            // holders already bound, unlike the specialist callback passed as a reference below.
            holder.onFileClicked = { onDocumentClicked(it) }
            holder.bind(model)
        } else if (model is ResultsListItemPresModel.SpecialistsBlock && holder is SpecialistsBlockViewHolder) {
            holder.onSpecClicked = onSpecialistClicked
            holder.bind(model)
        } else if (model is ResultsListItemPresModel.RecommendationsBlock && holder is RecommendationViewHolder) {
            holder.bind(model)
        }
    }
}
