/*
 * Shows a list of documents and opens a document's details when one is picked. The factory
 * functions pack ids, a source and a type filter into the screen arguments, and lazy properties
 * read them back for the Koin-built view model. initView binds the views, then follows the view
 * model's state to drive the list widget and its events to push the details screen.
 */
package ru.velnevan.app.ui.documents

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.ui.documents.details.DocumentDetailsScreen
import ru.velnevan.app.widgets.document.DocumentPresModel

class DocumentsScreen : MvvmScreen<ViewModel>(R.layout.s_documents) {

    companion object {
        /**
         * Keys for the argument bundle; ARG_TYPE carries the value the view model receives as
         * filter.
         */
        private const val ARG_PRODUCT_ID = "ARG_PRODUCT_ID"
        private const val ARG_PARTNER_ID = "ARG_PARTNER_ID"
        private const val ARG_SLOT_ID = "ARG_SLOT_ID"
        private const val ARG_TYPE = "ARG_TYPE"
        private const val ARG_DOCUMENTS_SOURCE = "ARG_DOCUMENTS_SOURCE"

        /**
         * Stores no product id, partner id or filter, and leaves the slot key unset when slotId is
         * null.
         */
        fun newInstance(source: String, slotId: Long?) = DocumentsScreen().apply {
            val arg = arguments ?: Bundle()
            arg.putString(ARG_DOCUMENTS_SOURCE, source)
            slotId?.let { arg.putLong(ARG_SLOT_ID, it) }
            arguments = arg
        }

        /**
         * Stores no slot id; null ids are left out of the bundle, while a null type is stored as a
         * null string.
         */
        fun typeOfferOrProgram(
            productId: Long?,
            partnerId: Long?,
            type: String?,
            source: String
        ) =
            DocumentsScreen().apply {
                val arg = arguments ?: Bundle()
                arg.putString(ARG_TYPE, type)
                arg.putString(ARG_DOCUMENTS_SOURCE, source)
                partnerId?.let { arg.putLong(ARG_PARTNER_ID, it) }
                productId?.let { arg.putLong(ARG_PRODUCT_ID, it) }
                arguments = arg
            }
    }

    private var bBack: ImageView? = null
    private var rvDocuments: ListWidget? = null

    /**
     * Bundle.getLong returns 0 for a missing key, so these three are null only when the screen has
     * no arguments at all.
     */
    private val productId: Long? by lazy { arguments?.getLong(ARG_PRODUCT_ID) }
    private val partnerId: Long? by lazy { arguments?.getLong(ARG_PARTNER_ID) }
    private val slotId: Long? by lazy { arguments?.getLong(ARG_SLOT_ID) }
    private val documentsSource: String by lazy { arguments?.getString(ARG_DOCUMENTS_SOURCE) ?: "" }
    private val filter: String? by lazy { arguments?.getString(ARG_TYPE) }

    /**
     * Koin resolves these parameters by position, so the order must match the destructuring in the
     * documents module.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(productId, partnerId, slotId, documentsSource, filter) }

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        rvDocuments = view.findViewById(R.id.rvDocuments)

        bBack?.setOnClickListener { screensManager.closeTopScreen() }

        // Loading shows the list's progress; Content replaces the items and hides the progress.
        observe(this, viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> showDocuments(state.items)
            }
        }

        observe(this, viewModel.screenEvent) { event ->
            when (event) {
                is ScreenEvent.Document -> showDocument(event.item)
            }
        }
    }

    private fun showDocuments(list: List<WidgetItem>) {
        rvDocuments?.setDataHideProgress(list)
    }

    private fun handleScreenStateLoading() {
        rvDocuments?.setProgressAndItems(true)
    }

    private fun showDocument(document: DocumentPresModel) {
        screensManager.showScreen(
            DocumentDetailsScreen.newInstance(
                document.id,
                document.title
            )
        )
    }

}
