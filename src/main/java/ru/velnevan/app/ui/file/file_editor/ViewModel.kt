/*
 * Drives a screen that edits one file's title and type. On creation it loads the file and the list
 * of file types together, retrying until both succeed, and then shows content. Edits from the name
 * dialog and the type popup are kept in the shared EditFileService and also pushed to LiveData for
 * display. done() sends the edits and closes the screen on success.
 */
package ru.velnevan.app.ui.file.file_editor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.dialogs.select_item_popup.SelectItemTypePopup
import ru.velnevan.app.base.dialogs.select_item_popup.SelectionMode
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.data.files.FileType
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.files.EditFileService
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo
import ru.velnevan.app.widgets.select_title.DialogItem

class ViewModel(
    private val fileId: Long,
    private val filesRepository: FilesRepository,
    private val dialogsManager: DialogsManager,
    private val editFileService: EditFileService,
    private val translationsRepository: TranslationsRepository,
    private val screensManager: ScreensManager,
    private val fileMetadataToPresModelMapper: FileMetadataToPresModelMapper,
) : RxViewModel() {

    /**
     * Assigned inside the zip combiner of loadFileInfo. Reading it before that load succeeds
     * throws, so editName and editType need the content state first.
     */
    private lateinit var fileMetadata: FileMetadata

    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    private val _fileTitle = MutableLiveData("")
    val fileTitle: LiveData<String> = _fileTitle

    private val _fileType = MutableLiveData("")
    val fileType: LiveData<String> = _fileType

    private val _updateFileLoaderVisibility = MutableLiveData(false)
    val updateFileLoaderVisibility: LiveData<Boolean> = _updateFileLoaderVisibility

    /**
     * File types from the last successful load. They feed the type popup's items and are searched
     * by id when the popup confirms.
     */
    private val loadedFileTypes = mutableListOf<FileType>()

    init {
        // The service gets the file id before loading starts and before any edit can reach it.
        editFileService.fileId = fileId
        loadFileInfo()
    }

    private fun loadFileInfo() {
        launchRx {
            // Zip waits for both requests and runs the combiner once with both results. It stores
            // the file, seeds the service with the loaded title and type so later edits start from
            // them, and replaces the cached type list.
            Single.zip(
                filesRepository.loadFileFromServer(fileId),
                filesRepository.loadFileTypesFromServer()
            ) { file: FileMetadata, fileTypes: List<FileType> ->
                fileMetadata = file
                editFileService.title = file.title
                editFileService.fileType = file.type
                loadedFileTypes.run {
                    clear()
                    addAll(fileTypes)
                }
                // The zipped value is Unit because the subscriber reads the stored fileMetadata
                // instead.
                Unit
            }
                // keeps retrying every second until both requests succeed
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .compose(getIoToMainComposer().single())
                .subscribe({
                    // Maps the stored metadata into the content state and seeds the shown title
                    // and type; a file with no type shows an empty string.
                    _screenState.postValue(
                        ScreenState.Content(fileMetadataToPresModelMapper.map(fileMetadata))
                    )
                    _fileTitle.postValue(fileMetadata.title)
                    _fileType.postValue(fileMetadata.type?.title ?: "")
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    fun done() {
        // The loader shows before the request starts, and doFinally hides it on both success and
        // error.
        _updateFileLoaderVisibility.postValue(true)
        launchRx {
            editFileService.editFile()
                .compose(getIoToMainComposer().completable())
                .doFinally {
                    _updateFileLoaderVisibility.postValue(false)
                }
                .subscribe({
                    // Close is posted only after editFile() completes.
                    _screenEvent.postValue(ScreenEvent.Close)
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    fun editName() {
        val title = translationsRepository.findTranslationInCache("file.change.name.title")
        // The dialog starts from the loaded title, not from a name already edited on this screen.
        val inputText: String = fileMetadata.title
        val positiveText = translationsRepository.findTranslationInCache("file.change.name.save")
        val negativeTextButton =
            translationsRepository.findTranslationInCache("file.change.name.cancel")

        dialogsManager.showInputDialog(
            title = title,
            inputText = inputText,
            negativeActionTitle = negativeTextButton,
            positiveActionTitle = positiveText
        ) { menuItemInfo, newName ->
            // Only Save (action 1) changes the title that editFile() will send.
            if (menuItemInfo.action == MenuItemInfo.DEFAULT_ACTION_YES) {
                editFileService.title = newName
                _fileTitle.postValue(newName)
            }
        }
    }

    fun editType() {
        val popup = SelectItemTypePopup
            .newInstance(
                title = translationsRepository.findTranslationInCache("select.file.type.title"),
                accentButtonText = translationsRepository.findTranslationInCache("select.file.type.save"),
                selectionMode = SelectionMode.SINGLE,
                cancelButtonVisible = false
            )
        // The selected item is the one whose code matches the loaded file's type, not a type
        // picked earlier on this screen. isLast is set only for the final index, so with 3 types
        // only index 2 gets it.
        popup.setDialogItemList(
            loadedFileTypes.mapIndexed { index, item ->
                DialogItem(
                    id = item.id,
                    title = item.title,
                    select = item.code == fileMetadata.type?.code,
                    isLast = loadedFileTypes.size - 1 == index
                )
            }
        )
        // single needs exactly one loaded type whose id equals the first confirmed item's id.
        popup.onConfirm = { items ->
            val item = loadedFileTypes.single { items.firstOrNull()?.id == it.id }
            updateType(item)
        }
        screensManager.showScreen(popup)
    }

    private fun updateType(fileType: FileType) {
        // Picking the type the service already holds leaves both the service and the shown type
        // untouched.
        if (editFileService.fileType == fileType) return
        editFileService.fileType = fileType
        _fileType.postValue(fileType.title)
    }

}
