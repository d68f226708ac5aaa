/*
 * Loads one file's metadata by id, keeps the raw metadata for downloads, and exposes the screen as
 * Loading or Content through LiveData. Construction starts both the first load and a subscription
 * to file edit events. When an edit event carries this fileId, the state goes back to Loading and
 * the metadata is loaded again. Each failed load is retried after a one-second pause. downloadFile
 * must run only after a load has set fileMetadata.
 */
package ru.velnevan.app.ui.file.file_info

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.download_file.DefaultDownloadFileService
import ru.velnevan.app.models.services.download_file.StartDownloadFileException
import ru.velnevan.app.models.services.files.EditFileService
import ru.velnevan.app.utils.MimeTypesUtils

class ViewModel(
    private val fileId: Long,
    private val filesRepository: FilesRepository,
    private val dialogsManager: DialogsManager,
    private val defaultDownloadFileService: DefaultDownloadFileService,
    private val editFileService: EditFileService,
    private val fileMetadataToPresModelMapper: FileMetadataToPresModelMapper
) : RxViewModel() {

    /**
     * Starts as Loading so observers get a state before the first response arrives.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    lateinit var fileMetadata: FileMetadata

    init {
        loadFileInfo()
        subscribeOnFileChangedSubject()
    }

    private fun loadFileInfo() {
        launchRx {
            filesRepository.loadFileFromServer(fileId)
            .flatMap {
                // Stores the raw metadata as a side effect, because downloadFile reads url, title
                // and mime from it.
                fileMetadata = it
                Single.just(it)
            }
            .map { fileMetadataToPresModelMapper.map(it) }
            .retryWhen { it.delay(1, TimeUnit.SECONDS) }
            .compose(ioToMainComposer.single())
            .subscribe(
                {
                    _screenState.postValue(ScreenState.Content(it))
                },
                {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                }
            )
        }
    }

    /** Начать загрузку файла */
    fun downloadFile() {
        try {
            defaultDownloadFileService.startDownload(
                fileMetadata.url,
                "${fileMetadata.title}.${MimeTypesUtils.getExtensionsForMimeType(fileMetadata.mime)}"
            )
        } catch (e: StartDownloadFileException) {
            // A refused start becomes a user notification instead of an exception leaving this
            // method.
            dialogsManager.showNotification("Не удалось скачать файл")
        }
    }

    private fun subscribeOnFileChangedSubject() {
        launchRx {
            editFileService.onFileEditedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    // The subject carries ids of edited files, so only an edit to this file
                    // triggers a reload.
                    if (it == fileId) {
                        _screenState.postValue(ScreenState.Loading)
                        loadFileInfo()
                    }
                }
        }
    }
}
