/*
 * Loads one document's HTML on construction and saves its PDF to a file on request, exposing both
 * as LiveData. screenState starts as Loading and moves to Content once the HTML arrives.
 * downloadFile stays true while a download runs. Both chains go through launchRx and the
 * IO-to-main composer, and they write LiveData with postValue.
 */
package ru.velnevan.app.ui.documents.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.TimeUnit
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.documents.repository.DocumentsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.save_pdf.SaveDocumentPdfInFileService

class ViewModel(
    private val documentId: String,
    private val dialogsManager: DialogsManager,
    private val documentsRepository: DocumentsRepository,
    private val saveDocumentPdfInFileService: SaveDocumentPdfInFileService
) : RxViewModel() {

    /**
     * Starts at Loading. Only a successful loadDocument replaces it, and a failed load is retried,
     * so the screen stays in Loading until content arrives.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    /**
     * Reads true from the start of downloadDocument until its chain terminates, whether it
     * succeeds or fails.
     */
    private val _downloadFile = MutableLiveData(false)
    val downloadFile: LiveData<Boolean> = _downloadFile

    init {
        loadDocument()
    }

    //region public
    fun downloadDocument() {
        // Set before the request starts so observers see progress at once. A second call while one
        // is running starts another download.
        _downloadFile.postValue(true)
        launchRx {
            documentsRepository.loadDocumentPdfFromServer(documentId)
                .flatMapCompletable { document ->
                    saveDocumentPdfInFileService.save(document)
                }.compose(getIoToMainComposer().completable())
                .doFinally {
                    // doFinally runs after both success and error, so the flag is always cleared
                    // once the chain ends.
                    _downloadFile.postValue(false)
                }.subscribe({
                    dialogsManager.showNotification("Документ сохранен")
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }
    //endregion

    //region private
    private fun loadDocument() {
        launchRx {
            // retryWhen delays each error by one second and then resubscribes, with no limit on
            // attempts. The load therefore repeats until it succeeds.
            documentsRepository.loadDocumentContentFromServer(documentId)
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .compose(getIoToMainComposer().single())
                .subscribe({
                    _screenState.postValue(ScreenState.Content(it.html))
                }, {

                })
        }

    }


}
