/*
 * Displays one document's HTML text in a screen with back and download buttons, backed by a view
 * model built from the document id in the screen arguments. initView binds the views, tints the
 * buttons, wires clicks and sets the toolbar title from the arguments. It then observes two
 * streams: screen state swaps between a full-screen loader and the content, and a download flag
 * toggles a separate smaller loader. Creating the screen through newInstance puts the id and title
 * into its arguments.
 */
package ru.velnevan.app.ui.documents.details

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.theme.setThemeTint
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneAnimation
import ru.velnevan.app.utils.isVisible
import ru.velnevan.app.utils.setHtmlText
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class DocumentDetailsScreen : MvvmScreen<ViewModel>(R.layout.s_document_details) {

    /**
     * The document id goes to the view model factory as a parameter, so it is read from the
     * arguments the first time the view model is created.
     */
    override val viewModel: ViewModel by viewModel { parametersOf(documentId) }

    private val themeRepository by lazy { getKoinScope().get<ThemeRepository>() }
    /**
     * If the argument is missing, the id is an empty string rather than null.
     */
    private val documentId: String by lazy { arguments?.getString(ARG_DOCUMENT_ID, null) ?: "" }

    // Views
    private var tvToolbarTitle: TextView? = null
    private var bBack: DrImageView? = null
    private var bDownload: DrImageView? = null
    private var vgLoadDocumentLoader: RelativeLayout? = null
    private var tvDescription: TranslatableTextDrView? = null
    private var vgFullScreenLoader: LoaderDrView? = null
    private var vgContent: LinearLayout? = null

    companion object {
        fun newInstance(documentId: String, documentTitle: String = ""): DocumentDetailsScreen {
            return DocumentDetailsScreen().apply {
                // An argument bundle that is already set is kept unchanged; a new bundle holding
                // the id and title is built only when none exists.
                arguments = arguments ?: Bundle().apply {
                    putString(ARG_DOCUMENT_ID, documentId)
                    putString(ARG_DOCUMENT_TITLE, documentTitle)
                }
            }
        }

        private const val ARG_DOCUMENT_ID = "ARG_DOCUMENT_ID"
        private const val ARG_DOCUMENT_TITLE = "ARG_DOCUMENT_TITLE"
    }

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        bDownload = view.findViewById(R.id.bDownload)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        tvDescription = view.findViewById(R.id.tvDescription)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)
        vgContent = view.findViewById(R.id.vgContent)
        vgLoadDocumentLoader = view.findViewById(R.id.vgLoadDocumentLoader)

        bBack?.setThemeTint(themeRepository, ColorCodes.POLLAR6)
        bDownload?.setThemeTint(themeRepository, ColorCodes.POLLAR6)

        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }
        bDownload?.setOnClickListener {
            viewModel.downloadDocument()
        }

        tvToolbarTitle?.text = arguments?.getString(ARG_DOCUMENT_TITLE) ?: ""

        // Lets the description text scroll inside its own view.
        tvDescription?.movementMethod = ScrollingMovementMethod()

        // Loading hides the content and shows the full-screen loader; Content fills in the text
        // and then restores the content.
        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> handleScreenStateLoading(true)
                is ScreenState.Content -> showDocument(state.text)
            }
        }

        // True shows the download loader and false hides it.
        observe(viewModel.downloadFile) { isLoading ->
            setDownloadFileLoaderVisibility(isLoading)
        }
    }

    private fun showDocument(document: String) {
        tvDescription?.setHtmlText(document)
        // The swap is reversed only while the loader is visible, so a repeated Content state does
        // not animate the views again.
        if (vgFullScreenLoader?.isVisible() == true) {
            handleScreenStateLoading(false)
        }
    }

    private fun handleScreenStateLoading(value: Boolean) {
        // The first list is hidden and the second shown. With value true, the content goes and the
        // loader appears; with false, the loader goes and the content appears.
        goneAndShowAnimation(
            listOf(if (value) vgContent else vgFullScreenLoader),
            listOf(if (value) vgFullScreenLoader else vgContent)
        )
    }

    /**
     * animationEnd runs when the show or gone animation finishes and does nothing by default.
     */
    private fun setDownloadFileLoaderVisibility(
        visible: Boolean,
        animationEnd: () -> Unit = {}
    ) {
        if (visible) {
            showAnimation(listOf(vgLoadDocumentLoader), onAnimationEndCallback = animationEnd)
        } else {
            goneAnimation(listOf(vgLoadDocumentLoader), onAnimationEndCallback = animationEnd)
        }
    }
}
