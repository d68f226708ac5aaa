/*
 * Shows the research step as a list, with one of six view holder classes for each
 * ResearchPresModel subtype in the inherited data list. getItemViewType turns the item's subtype
 * into an integer id. onCreateViewHolder turns that id back into a holder, and onBindViewHolder
 * pairs holder and item again by type. The owner sets the three click callbacks, and binding
 * forwards them to the holders that have buttons.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.velnevan.app.base.recycler_view_adapters.BaseDataAdapter
import ru.velnevan.app.ui.telecheckup.steps.researches.view_holders.AnalysesDescriptionViewHolder
import ru.velnevan.app.ui.telecheckup.steps.researches.view_holders.AnalysisViewHolder
import ru.velnevan.app.ui.telecheckup.steps.researches.view_holders.FileViewHolder
import ru.velnevan.app.ui.telecheckup.steps.researches.view_holders.HeaderViewHolder
import ru.velnevan.app.ui.telecheckup.steps.researches.view_holders.LaboratoryViewHolder
import ru.velnevan.app.ui.telecheckup.steps.researches.view_holders.LetterOfGuaranteeViewHolder

class ResearchRecyclerViewAdapter : BaseDataAdapter<ResearchPresModel, RecyclerView.ViewHolder>() {

	/**
	 * These ids only need to be distinct. Each one returned by getItemViewType must have a
	 * matching branch in onCreateViewHolder.
	 */
	companion object {
		private const val VIEW_TYPE_LABORATORY = 1
		private const val VIEW_TYPE_LETTER_OF_GUARANTEE = 2
		private const val VIEW_TYPE_HEADER = 3
		private const val VIEW_TYPE_ANALYSES_DESCRIPTION = 4
		private const val VIEW_TYPE_ANALYSIS = 5
		private const val VIEW_TYPE_FILE = 6
	}

	/**
	 * Each callback defaults to a no-op, so a click before the owner assigns it does nothing.
	 */
	var onGuaranteeLetterClicked: (ResearchPresModel.LetterOfGuarantee) -> Unit = {}
	var onFileClicked: (ResearchPresModel.File) -> Unit = {}
	var onAnalysesDescriptionButtonClicked: () -> Unit = {}

	override fun getItemViewType(position: Int): Int {
		// There is no else branch, so this when compiles only while these branches cover every
		// subtype. A new subtype forces a new case here.
		return when (data[position]) {
			is ResearchPresModel.Laboratory -> VIEW_TYPE_LABORATORY
			is ResearchPresModel.LetterOfGuarantee -> VIEW_TYPE_LETTER_OF_GUARANTEE
			is ResearchPresModel.Header -> VIEW_TYPE_HEADER
			is ResearchPresModel.AnalysesDescription -> VIEW_TYPE_ANALYSES_DESCRIPTION
			is ResearchPresModel.Analysis -> VIEW_TYPE_ANALYSIS
			is ResearchPresModel.File -> VIEW_TYPE_FILE
		}
	}

	/**
	 * An id not produced by getItemViewType reaches the else branch and throws.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
		VIEW_TYPE_LABORATORY -> LaboratoryViewHolder(parent)
		VIEW_TYPE_LETTER_OF_GUARANTEE -> LetterOfGuaranteeViewHolder(parent)
		VIEW_TYPE_HEADER -> HeaderViewHolder(parent)
		VIEW_TYPE_ANALYSES_DESCRIPTION -> AnalysesDescriptionViewHolder(parent)
		VIEW_TYPE_ANALYSIS -> AnalysisViewHolder(parent)
		VIEW_TYPE_FILE -> FileViewHolder(parent)
		else -> throw IllegalArgumentException("Unknown view type: $viewType")
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = data[position]
		// Both the holder and the item must match for a branch to run. A mismatched pair matches
		// nothing and leaves the holder showing its old content.
		when {
			holder is LaboratoryViewHolder && item is ResearchPresModel.Laboratory -> {
				holder.bind(item)
			}
			holder is LetterOfGuaranteeViewHolder && item is ResearchPresModel.LetterOfGuarantee -> {
				// The holder gets a lambda that reads the adapter property when clicked, not the
				// property's current value. Reassigning onGuaranteeLetterClicked later still
				// reaches holders that are already bound.
				holder.onClicked = { onGuaranteeLetterClicked(it) }
				holder.bind(item)
			}
			holder is HeaderViewHolder && item is ResearchPresModel.Header -> {
				holder.bind(item)
			}
			holder is AnalysisViewHolder && item is ResearchPresModel.Analysis -> {
				holder.bind(item)
			}
			holder is FileViewHolder && item is ResearchPresModel.File -> {
				holder.onClicked = { onFileClicked(it) }
				holder.bind(item)
			}
			holder is AnalysesDescriptionViewHolder && item is ResearchPresModel.AnalysesDescription -> {
				holder.onButtonClicked = { onAnalysesDescriptionButtonClicked() }
				holder.bind(item)
			}
		}
	}
}
