/*
 * Loads one document's content for a consultation as soon as the view model is created, retrying
 * after a one-second pause each time the request fails, and posts it as Content screen state. The
 * download and accept actions each set their own busy flag first, then run a request composed with
 * ioToMainComposer, and clear that flag in doFinally whether the request succeeds or fails. A
 * successful accept posts a Chat screen event, a successful download saves the PDF and shows a
 * notification, and request errors are passed to the dialogs manager.
 */
package ru.velnevan.app.ui.order_document

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.TimeUnit
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.documents.repository.DocumentsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.accept_documents.AcceptDocumentsService
import ru.velnevan.app.models.services.save_pdf.SaveDocumentPdfInFileService

class ViewModel(
    private val documentId: String,
    private val consultationId: Long,
    private val dialogsManager: DialogsManager,
    private val documentsRepository: DocumentsRepository,
    private val saveDocumentPdfInFileService: SaveDocumentPdfInFileService,
    private val acceptDocumentsService: AcceptDocumentsService
) : RxViewModel() {

    /**
     * Starts as Loading, so observers see the loading state before the request returns.
     */
    private val _screenState: MutableLiveData<ScreenState> = MutableLiveData(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    /**
     * True while a download is running; the UI can use it to show progress or block repeated taps.
     */
    private val _downloadFile = MutableLiveData(false)
    val downloadFile: LiveData<Boolean> = _downloadFile

    private val _acceptDocument = MutableLiveData(false)
    val acceptDocument: LiveData<Boolean> = _acceptDocument

    /**
     * Loading starts from the constructor, so the screen does not need to trigger it.
     */
    init {
        loadDocument()
    }

    fun downloadDocument() {
        // The flag is raised before the request starts, so the busy state appears at once.
        _downloadFile.postValue(true)
        launchRx {
            // The loaded PDF goes to the save service through flatMapCompletable, so success is
            // reported only after the file is written.
            documentsRepository
                .loadDocumentPdfFromServer(documentId, consultationId)
                .flatMapCompletable { saveDocumentPdfInFileService.save(it) }
                .compose(ioToMainComposer.completable())
                .doFinally { _downloadFile.postValue(false) }
                .subscribe(
                    { dialogsManager.showNotification("\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d") },
                    { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                )
        }
    }

    /**
     * The Chat event is posted only after the server confirms acceptance.
     */
    fun acceptDocument() {
        _acceptDocument.postValue(true)
        launchRx {
            acceptDocumentsService
                .acceptDocument(documentId, consultationId)
                .compose(ioToMainComposer.completable())
                .doFinally { _acceptDocument.postValue(false) }
                .subscribe(
                    { _screenEvent.postValue(ScreenEvent.Chat) },
                    { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                )
        }
    }

    private fun loadDocument() {
        launchRx {
            // No retry limit is set, so if the server keeps failing, the screen stays in Loading.
            documentsRepository
                .loadDocumentContentFromServer(documentId, consultationId)
                // retry loading after a one-second pause on each failure
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .compose(ioToMainComposer.single())
                .subscribe(
                    { document -> _screenState.postValue(ScreenState.Content(document.html)) },
                    { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                )
        }
    }
}
