/*
 * Shows one document's text as HTML and lets the user download or accept it, with the work
 * delegated to a Koin-injected ViewModel. The three ids travel in the arguments bundle: documentId
 * and consultationId go to the view model factory, while chatId is used only when opening the
 * chat. Observed screen state swaps the content area and the full-screen loader. Download progress
 * reuses that same loader, so isScreenLoading stops a finished download from hiding it while the
 * screen is still loading. A Chat event closes screens back to this one and opens ChatScreen.
 */
package ru.velnevan.app.ui.order_document

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.ui.chat.ChatScreen
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneAnimation
import ru.velnevan.app.utils.setHtmlText
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class ConsultationDocumentScreen : MvvmScreen<ViewModel>(R.layout.s_consultation_document) {

    companion object {
        private const val ARG_DOCUMENT_ID = "ARG_DOCUMENT_ID"
        private const val ARG_CONSULTATION_ID = "ARG_CONSULTATION_ID"
        private const val ARG_CHAT_ID = "ARG_CHAT_ID"

        fun newInstance(documentId: String, consultationId: Long, chatId: Long) =
            ConsultationDocumentScreen().apply {
                // On a freshly constructed screen arguments is null, so the bundle is built here;
                // if arguments were already set, none of the ids are written.
                arguments = arguments ?: Bundle().apply {
                    putString(ARG_DOCUMENT_ID, documentId)
                    putLong(ARG_CONSULTATION_ID, consultationId)
                    putLong(ARG_CHAT_ID, chatId)
                }
            }
    }

    /**
     * The view model is created lazily on first access, and the order in parametersOf must match
     * the destructuring in consultationDocumentScreenModule.
     */
    override val viewModel: ViewModel by viewModel<ViewModel> {
        parametersOf(documentId, consultationId)
    }

    /**
     * Falls back to an empty id when arguments are missing.
     */
    private val documentId: String by lazy { arguments?.getString(ARG_DOCUMENT_ID) ?: "" }
    private val consultationId: Long by lazy { arguments?.getLong(ARG_CONSULTATION_ID) ?: 0L }
    private val chatId: Long by lazy { arguments?.getLong(ARG_CHAT_ID) ?: 0L }

    private var bBack: ImageView? = null
    private var bDownload: ImageView? = null
    private var tvDescription: TextView? = null
    private var bAccept: TranslatableTextDrView? = null
    private var vgContent: ViewGroup? = null
    private var pbFullScreenLoader: LoaderDrView? = null
    private var pbAcceptLoader: LoaderDrView? = null
    /**
     * True while the full-screen loader stands for whole-screen loading rather than a download;
     * handleScreenStateLoading sets it and setDownloadFileLoaderVisibility reads it.
     */
    private var isScreenLoading = false

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        bDownload = view.findViewById(R.id.bDownload)
        tvDescription = view.findViewById(R.id.tvDescription)
        bAccept = view.findViewById(R.id.bAccept)
        vgContent = view.findViewById(R.id.vgContent)
        pbFullScreenLoader = view.findViewById(R.id.pbFullScreenLoader)
        pbAcceptLoader = view.findViewById(R.id.pbAcceptLoader)

        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        bDownload?.setOnClickListener { viewModel.downloadDocument() }

        // Lets the TextView scroll long document text itself.
        tvDescription?.movementMethod = ScrollingMovementMethod()

        bAccept?.setOnClickListener { viewModel.acceptDocument() }

        with(viewModel) {
            observe(screenState) { screenState ->
                when (screenState) {
                    is ScreenState.Loading -> handleScreenStateLoading(true)
                    is ScreenState.Content -> showDocument(screenState.text)
                }
            }

            observe(screenEvent) { event ->
                when (event) {
                    is ScreenEvent.Chat -> openChat()
                }
            }

            observe(downloadFile, ::setDownloadFileLoaderVisibility)

            observe(acceptDocument, ::setAcceptDocumentLoaderVisibility)
        }
    }

    /**
     * Content replaces the loader only after the HTML is set, so the text is in place before it
     * becomes visible.
     */
    private fun showDocument(document: String) {
        tvDescription?.setHtmlText(document)
        handleScreenStateLoading(false)
    }

    /**
     * With true, vgContent is hidden and pbFullScreenLoader shown; with false the roles are
     * reversed.
     */
    private fun handleScreenStateLoading(value: Boolean) {
        isScreenLoading = value
        goneAndShowAnimation(
            goneViews = listOf((if (value) vgContent else pbFullScreenLoader)),
            visibleViews = listOf(if (value) pbFullScreenLoader else vgContent)
        )
    }

    /**
     * Example: a download ends (visible = false) while isScreenLoading is true, so the loader
     * stays up for the screen load and onDone runs at once without animation.
     */
    private fun setDownloadFileLoaderVisibility(visible: Boolean, onDone: () -> Unit = {}) {
        if (visible) showAnimation(listOf(pbFullScreenLoader), onAnimationEndCallback = onDone)
        else if (isScreenLoading) onDone()
        else goneAnimation(listOf(pbFullScreenLoader), onAnimationEndCallback = onDone)
    }

    /**
     * Swaps the accept button and its loader in either direction, passing two 150 ms durations to
     * goneAndShowAnimation.
     */
    private fun setAcceptDocumentLoaderVisibility(visible: Boolean, onDone: () -> Unit = {}) =
        goneAndShowAnimation(
            goneViews = listOf(if (visible) bAccept else pbAcceptLoader),
            visibleViews = listOf(if (visible) pbAcceptLoader else bAccept),
            150L,
            150L,
            onAnimationEndCallback = onDone
        )

    private fun openChat() {
        // Calls closeUntil on this screen's class first, so the chat is shown from that point of
        // the stack, tagged with ChatScreen's class name.
        screensManager.closeUntil(ConsultationDocumentScreen::class.java, true)
        screensManager.showScreen(
            screen = ChatScreen.newInstance(chatId, consultationId),
            tag = ChatScreen::class.java.name
        )
    }
}
