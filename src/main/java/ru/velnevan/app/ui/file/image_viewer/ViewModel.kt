/*
 * Drives an image viewer screen for one file id: construction starts loading the file's metadata
 * from the server, and the result is mapped to a presentation model and published in screenState,
 * which starts as Loading. The raw metadata is kept in loadedFile, which downloadImage and
 * deleteImage both read, so those actions rely on a finished load. Deleting asks for confirmation,
 * calls the delete service and, on success, emits Close through screenEvent.
 */
package ru.velnevan.app.ui.file.image_viewer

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
import ru.velnevan.app.models.services.files.DeleteFilesService
import ru.velnevan.app.ui.main.files.FileMetadataToPresModelMapper
import ru.velnevan.app.utils.MimeTypesUtils
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo

class ViewModel(
    private val fileId: Long,
    private val filesRepository: FilesRepository,
    private val defaultDownloadFileService: DefaultDownloadFileService,
    private val dialogsManager: DialogsManager,
    private val deleteFilesService: DeleteFilesService,
    private val fileMetadataToPresModelMapper: FileMetadataToPresModelMapper
) : RxViewModel() {

    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    /**
     * This is set only inside the load chain; as a lateinit property, reading it before the first
     * successful load throws.
     */
    private lateinit var loadedFile: FileMetadata

    init {
        loadFileInfo()
    }

    private fun loadFileInfo() {
        launchRx {
            val imageSingle = filesRepository.loadFileFromServer(fileId)
                .flatMap {
                    // This stores the raw metadata as a side effect and passes the same value on
                    // unchanged to the mapper.
                    loadedFile = it
                    Single.just(it)
                }
                .map { fileMetadataToPresModelMapper.map(it) }
                // Keep retrying with a one second pause after each failure
                .retryWhen {
                    it.delay(1, TimeUnit.SECONDS)
                }
                .compose(ioToMainComposer.single())

            imageSingle.subscribe({
                // The screen stays in Loading until a load succeeds and a Content state is posted
                // here.
                _screenState.postValue(ScreenState.Content(it))
            }, {
                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
            })
        }
    }

    fun downloadImage() {
        try {
            defaultDownloadFileService.startDownload(
                loadedFile.url,
                "${loadedFile.title}.${MimeTypesUtils.getExtensionsForMimeType(loadedFile.mime)}"
            )
        } catch (e: StartDownloadFileException) {
            dialogsManager.showNotification("Не удалось скачать файл")
        }
    }

    fun deleteImage() {
        dialogsManager.showBasicDialog(
            content = "Вы действительно хотите удалить файл “${loadedFile.title}”?",
            positiveActionTitle = "Да",
            negativeActionTitle = "Нет"
        ) {
            // Any other answer, including the negative button, leaves the file in place.
            if (it.action == MenuItemInfo.DEFAULT_ACTION_YES) {
                deleteFile(loadedFile.id)
            }
        }
    }

    private fun deleteFile(id: Long) {
        launchRx {
            deleteFilesService.delete(id)
                .compose(ioToMainComposer.completable())
                .subscribe({
                    dialogsManager.showNotification("Файл удален")
                    // Close is posted only after the delete completes, so a failed delete keeps
                    // the screen open and shows the error.
                    _screenEvent.postValue(ScreenEvent.Close)
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }
}
