/*
 * Drives a screen where the user gathers files into a basket held by the files repository, gives
 * each file a type and a name, and uploads them. At start it renders the current basket, then
 * loads the file types from the server, retrying until they arrive. A popup adds files from the
 * camera, the gallery or a file picker. Each added file gets the first loaded type and becomes the
 * selected file. Selection, renaming, typing and deleting all act on the repository's selected
 * basket file and then rebuild the screen state. Sending saves the basket, shows a loader for the
 * duration and closes the screen on success.
 */
package ru.velnevan.app.ui.file.file_addition

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Single
import java.util.concurrent.TimeUnit

import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.dialogs.items_popup.ItemsPopup
import ru.velnevan.app.base.files.FilePicker
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.photo_picker.camera.CameraPhotoPicker
import ru.velnevan.app.base.photo_picker.gallery.GalleryPhotoPicker
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.files.FileModel
import ru.velnevan.app.models.data.files.FileType
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo
import ru.velnevan.app.widgets.image.ImageMiniPresModel
import ru.velnevan.app.widgets.image.ImageMiniSquareItemWidget
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup
import ru.velnevan.app.widgets.select_title.item.SelectTitleItemWidget

class ViewModel internal constructor(
    private val filesRepository: FilesRepository,
    private val themeRepository: ThemeRepository,
    private val cameraPhotoPicker: CameraPhotoPicker,
    private val galleryPhotoPicker: GalleryPhotoPicker,
    private val filePicker: FilePicker,
    private val dialogsManager: DialogsManager,
    private val translationsRepository: TranslationsRepository,
    private val screensManager: ScreensManager,
    private val fileTypeToPresModelMapper: FileTypeToPresModelMapper,
    private val fileModelToPresModelMapper: FileModelToPresModelMapper,
) : RxViewModel() {

    companion object {
        /**
         * Limit in bytes: 50 × 1024 × 1024 = 52,428,800. The checks use >=, so a file of exactly
         * this length is rejected.
         */
        private const val FILE_MAX_SIZE = 50 * 1024 * 1024
        private const val ITEM_CODE_CANCEL = "ITEM_CODE_CANCEL"
        private const val ITEM_CODE_ADD_FROM_PHOTO = "ITEM_CODE_ADD_FROM_PHOTO"
        private const val ITEM_CODE_ADD_FROM_GALLERY = "ITEM_CODE_ADD_FROM_GALLERY"
        private const val ITEM_CODE_ADD_FROM_FILE = "ITEM_CODE_ADD_FROM_FILE"
    }

    /**
     * Carries two kinds of widget list: Content holds the file-type selector items and Refresh
     * holds the basket thumbnails.
     */
    private val _screenState: MutableLiveData<ScreenState> = MutableLiveData(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _refreshSelectedFileView: MutableLiveData<ImageMiniPresModel> = MutableLiveData()
    val refreshSelectedFileView: LiveData<ImageMiniPresModel> = _refreshSelectedFileView

    private val _setSaveFilesLoaderVisibility: MutableLiveData<Boolean> = MutableLiveData(false)
    val setSaveFilesLoaderVisibility: LiveData<Boolean> = _setSaveFilesLoaderVisibility

    /**
     * Cached copy of the server's file types. New files take their default type from it, and
     * setFileType looks codes up in it. It stays empty until the first load succeeds.
     */
    private val loadedFileTypes: MutableList<FileType> = mutableListOf()

    init {
        // Runs before the types load, so the Content list built here is empty and only the basket
        // thumbnails show.
        updateFilesView()
        loadedFiles()
    }

    private fun loadedFiles() {
        launchRx {
            filesRepository
                .loadFileTypesFromServer()
                .compose(getIoToMainComposer().single())
                .flatMap {
                    // Replaces the cache instead of appending, so a resubscription after a retry
                    // cannot leave duplicate types.
                    loadedFileTypes.clear()
                    loadedFileTypes.addAll(it)
                    Single.just(it)
                }
                .map { files -> mapDataFileType(files) }
                .retryWhen {
                    // Any failure resubscribes to the whole chain one second later, so the load
                    // repeats until the server answers.
                    it.delay(1, TimeUnit.SECONDS)
                }
                .subscribe({ widgets ->
                    _screenState.postValue(ScreenState.Content(widgets))
                }, { t ->
                    dialogsManager.showMessageError(t, StringCodes.ERROR_REQUEST)
                })
        }
    }

    /**
     * Turns each type into a selectable title widget whose click assigns that type to the selected
     * file. With three types, only index 2 gets true for the last-item flag.
     */
    private fun mapDataFileType(files: List<FileType>): List<WidgetItem> {
        val widgets = mutableListOf<WidgetItem>()
        files.forEachIndexed { index, fileType ->
            // The second argument marks the last item of the list
            val presModel = fileTypeToPresModelMapper.map(
                fileType,
                index == files.size - 1,
            ).also { presModel -> presModel.onClick = { dialogItem -> setFileType(dialogItem) } }
            widgets.add(SelectTitleItemWidget(presModel))
        }
        return widgets
    }

    fun addFile() {
        screensManager.showScreen(createAddFileMenu())
    }

    /**
     * Builds two groups: the three add sources, then a separate cancel group. isLast marks the
     * final item of each group.
     */
    private fun createAddFileMenu(): ItemsPopup {
        return ItemsPopup().apply {
            setItems(listOf(
                DialogItemsGroup(
                    items = listOf(
                        DialogItem(
                            code = ITEM_CODE_ADD_FROM_PHOTO,
                            title = translationsRepository.findTranslationInCache("photo.from.camera"),
                            textColor = themeRepository.findColor(ColorCodes.POLLAR6),
                        ),
                        DialogItem(
                            code = ITEM_CODE_ADD_FROM_GALLERY,
                            title = translationsRepository.findTranslationInCache("photo.from.galery"),
                            textColor = themeRepository.findColor(ColorCodes.POLLAR6),
                        ),
                        DialogItem(
                            code = ITEM_CODE_ADD_FROM_FILE,
                            title = translationsRepository.findTranslationInCache("photo.from.file"),
                            textColor = themeRepository.findColor(ColorCodes.POLLAR6),
                            isLast = true,
                        )
                    )
                ),
                DialogItemsGroup(
                    items = listOf(
                        DialogItem(
                            code = ITEM_CODE_CANCEL,
                            title = translationsRepository.findTranslationInCache("photo.back.button"),
                            textColor = themeRepository.findColor(ColorCodes.POLLAR5),
                            isLast = true,
                        )
                    )
                ),
            ))
            // The cancel code has no branch here, so choosing it does nothing beyond what the
            // popup itself does.
            onItemSelected = {
                when (it.code) {
                    ITEM_CODE_ADD_FROM_PHOTO -> {
                        // The camera result is added without a size check; only the gallery and
                        // file branches compare against FILE_MAX_SIZE.
                        cameraPhotoPicker.pickPhoto { imageFile ->
                            val file = FileModel(
                                file = imageFile,
                                type = loadedFileTypes.firstOrNull() ?: return@pickPhoto
                            )
                            // The order matters: the file must be in the basket before it is
                            // selected, and updateFilesView then redraws both the thumbnails and
                            // the selected-file view.
                            filesRepository.addBasketFiles(listOf(file))
                            filesRepository.selectFile(file)
                            updateFilesView()
                        }
                    }

                    ITEM_CODE_ADD_FROM_GALLERY -> {
                        galleryPhotoPicker.pickPhoto { imageFile ->
                            if (imageFile.length() >= FILE_MAX_SIZE) {
                                dialogsManager.showNotification("Размер файла превышает 50Мб")
                                return@pickPhoto
                            }
                            val file = FileModel(
                                file = imageFile,
                                type = loadedFileTypes.firstOrNull() ?: return@pickPhoto
                            )
                            filesRepository.addBasketFiles(listOf(file))
                            filesRepository.selectFile(file)
                            updateFilesView()
                        }
                    }

                    ITEM_CODE_ADD_FROM_FILE -> {
                        filePicker.pickPhoto { imageFile ->
                            if (imageFile.length() >= FILE_MAX_SIZE) {
                                dialogsManager.showNotification("Размер файла превышает 50Мб")
                                return@pickPhoto
                            }
                            val file = FileModel(
                                file = imageFile,
                                type = loadedFileTypes.firstOrNull() ?: return@pickPhoto
                            )
                            filesRepository.addBasketFiles(listOf(file))
                            filesRepository.selectFile(file)
                            updateFilesView()
                        }
                    }
                }
            }
        }
    }

    fun deleteFile() {
        // listOfNotNull turns a missing selection into an empty list, so nothing is removed then.
        filesRepository.removeBasketFiles(listOfNotNull(filesRepository.getSelectedBasketFile()))
        // Deleting the last basket file closes the screen instead of showing an empty basket.
        if (filesRepository.getBasketFiles().isEmpty()) {
            screensManager.closeTopScreen()
        } else {
            updateFilesView()
        }
    }

    fun selectFile(file: ImageMiniPresModel) {
        // Matches by absolute path. first throws if no basket file has that path.
        val selectedFile: FileModel = filesRepository.getBasketFiles()
            .first { it.file.absolutePath == file.file.absolutePath }
        filesRepository.selectFile(selectedFile)
        refreshSelectedFileView()
    }

    /**
     * The dialog starts with the selected file's name, or empty text when nothing is selected. The
     * name changes only on the yes action, but the view is refreshed on either action.
     */
    fun renameFile() {
        dialogsManager.showInputDialog(
            title = translationsRepository.findTranslationInCache("file.change.name.title"),
            inputText = filesRepository.getSelectedBasketFile()?.name ?: "",
            positiveActionTitle = translationsRepository.findTranslationInCache("file.change.name.save"),
            negativeActionTitle = translationsRepository.findTranslationInCache("file.change.name.cancel"),
            onMenuItemClickListener = { menuItemInfo, data ->
                val file = filesRepository.getSelectedBasketFile()
                if (menuItemInfo.action == MenuItemInfo.DEFAULT_ACTION_YES) file?.name = data
                refreshSelectedFileView()
            }
        )
    }

    private fun setFileType(fileType: DialogItem) {
        filesRepository.getSelectedBasketFile()?.apply {
            // first throws if the code is not among the loaded types. The dialog items come from
            // this same list, so their codes normally match.
            loadedFileTypes.first { it.code == fileType.code }
                .also { this.type = it }
        }
        // Rebuilds the type widgets so the selector reflects the newly assigned type.
        _screenState.postValue(ScreenState.Content(mapDataFileType(loadedFileTypes)))
    }

    fun sendFiles() {
        // Shows the loader before subscribing. doFinally hides it on both success and error.
        _setSaveFilesLoaderVisibility.postValue(true)
        launchRx {
            filesRepository
                .saveBasketFiles()
                .compose(getIoToMainComposer().completable())
                .doFinally { _setSaveFilesLoaderVisibility.postValue(false) }
                .subscribe({
                    // The second argument records the outcome as "true" or "false" for the upload
                    // metric.
                    AnalyticalService.trackEvent(MetricType.FILE_UPLOAD.value, "true", "")
                    screensManager.closeTopScreen()
                }, {
                    AnalyticalService.trackEvent(MetricType.FILE_UPLOAD.value, "false", "")
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    //region Misc
    private fun updateFilesView() {
        // Pushes Content first and then Refresh through setValue below. That call must run on the
        // main thread, and observers get both values one after the other.
        refreshSelectedFileView()
        val widgets = mapDataImageFile(filesRepository.getBasketFiles())
        _screenState.value = ScreenState.Refresh(widgets)
    }

    private fun mapDataImageFile(files: List<FileModel>): List<WidgetItem> {
        val widgets = mutableListOf<WidgetItem>()
        files.forEach { file ->
            val presModel = fileModelToPresModelMapper.map(file)
                .also { presModel -> presModel.onClick = { model -> selectFile(model) } }
            widgets.add(ImageMiniSquareItemWidget(presModel))
        }
        return widgets
    }

    /**
     * Posts the selected file's preview only when a selection exists, so with an empty basket the
     * preview keeps its last value. It always resets the screen state to the type list.
     */
    private fun refreshSelectedFileView() {
        filesRepository.getSelectedBasketFile()?.let { file ->
            fileModelToPresModelMapper.map(file)
                .let { _refreshSelectedFileView.postValue(it) }
        }
        _screenState.value = ScreenState.Content(mapDataFileType(loadedFileTypes))
    }
    //endregion
}
