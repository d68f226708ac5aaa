/*
 * Drives a file list screen: it loads file types and then file metadata from the server, keeps
 * both in memory and hands the view widget items built from them. Search phrase, type code and
 * sort order are held as state and applied to the cached list by refreshFilesView, so filtering
 * and sorting never hit the server. Row taps open a per-file popup (download, info, delete), and
 * addFile opens a popup that picks a camera, gallery or device file and moves it to the addition
 * screen through the repository's basket. Delete, edit and upload events from services update or
 * reload the list.
 */
package ru.velnevan.app.ui.main.files

import io.reactivex.Single
import java.util.concurrent.TimeUnit
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.dialogs.items_popup.ItemsPopup
import ru.velnevan.app.base.dialogs.select_item_popup.SelectItemTypePopup
import ru.velnevan.app.base.dialogs.select_item_popup.SelectionMode
import ru.velnevan.app.base.files.FilePicker
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.photo_picker.camera.CameraPhotoPicker
import ru.velnevan.app.base.photo_picker.gallery.GalleryPhotoPicker
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.data.files.FileModel
import ru.velnevan.app.models.data.files.FileType
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.download_file.DefaultDownloadFileService
import ru.velnevan.app.models.services.download_file.StartDownloadFileException
import ru.velnevan.app.models.services.files.DeleteFilesService
import ru.velnevan.app.models.services.files.EditFileService
import ru.velnevan.app.ui.file.file_addition.FileAdditionScreen
import ru.velnevan.app.ui.file.file_info.FileInfoScreen
import ru.velnevan.app.ui.file.image_viewer.FileImageScreen
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo
import ru.velnevan.app.widgets.file.FilePresModel
import ru.velnevan.app.widgets.file.item.FileItem
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup

class Presenter(view: View)
    : MvpPresenter<View>(view) {

    companion object {
        /**
         * Popup item codes: the onItemSelected handlers dispatch on these, so each must stay
         * unique across both popups.
         */
        private const val ITEM_CODE_CANCEL = "ITEM_CODE_CANCEL"
        private const val ITEM_CODE_ADD_FROM_PHOTO = "ITEM_CODE_ADD_FROM_PHOTO"
        private const val ITEM_CODE_ADD_FROM_GALLERY = "ITEM_CODE_ADD_FROM_GALLERY"
        private const val ITEM_CODE_ADD_FROM_FILE = "ITEM_CODE_ADD_FROM_FILE"
        private const val ITEM_CODE_FILE_INFO = "ITEM_CODE_FILE_INFO"
        private const val ITEM_CODE_DELETE = "ITEM_CODE_DELETE"
        private const val ITEM_CODE_DOWNLOAD = "ITEM_CODE_DOWNLOAD"

        /**
         * Compared with a strict less-than, so a file of exactly 52428800 bytes is rejected.
         */
        private const val FILE_MAX_SIZE = 52428800 // 50 MB
    }

    /**
     * sort flips between the two values; the initial value DATE_DESC means the first sort call
     * switches to oldest first.
     */
    private enum class SortType { DATE_ASC, DATE_DESC }

    private val filesRepository: FilesRepository by inject()
    private val themeRepository: ThemeRepository by inject()
    private val cameraPhotoPicker: CameraPhotoPicker by inject()
    private val galleryPhotoPicker: GalleryPhotoPicker by inject()
    private val filePicker: FilePicker by inject()
    private val dialogsManager: DialogsManager by inject()
    private val deleteFilesService: DeleteFilesService by inject()
    private val defaultDownloadFileService: DefaultDownloadFileService by inject()
    private val editFileService: EditFileService by inject()
    private val translationsRepository: TranslationsRepository by inject()

    private val fileMetadataToPresModelMapper = FileMetadataToPresModelMapper()

    /**
     * The unfiltered list as last loaded or trimmed by a delete event; every filtered or sorted
     * view is derived from it.
     */
    private val loadedFiles = mutableListOf<FileMetadata>()
    /**
     * An empty phrase matches every title, since contains with an empty string is always true.
     */
    private var mSearchPhrase: String = ""
    /**
     * Empty means no type filter; otherwise it holds a FileType code, not an id.
     */
    private var mSearchTypeCode: String = ""
    private var sorted = SortType.DATE_DESC

    /**
     * Filled by loadFiles and read by the add menu as the default type and by the type filter
     * popup; empty until the first types response arrives.
     */
    private val loadedFileTypes = mutableListOf<FileType>()

    override fun onCreate() {
        // The event subscriptions are registered before the first load, and all of them go into
        // compositeDisposable alongside the load request.
        subscribeOnFileDelete()
        subscribeOnFileChangedSubject()
        subscribeOnFilesUploaded()
        loadFiles()
    }

    /**
     * Types must load first: the second request starts inside the first flatMap only after
     * loadedFileTypes has been replaced.
     */
    private fun loadFiles() {
        compositeDisposable.add(
            filesRepository.loadFileTypesFromServer()
                .flatMap {
                    loadedFileTypes.clear()
                    loadedFileTypes.addAll(it)
                    filesRepository.loadFilesFromServer()
                }
                .flatMap {
                    loadedFiles.clear()
                    // Stored unsorted; sorting happens only in the map step below and in
                    // refreshFilesView.
                    loadedFiles.addAll(it)
                    Single.just(it)
                }
                .map {
                    it.sortedByDescending { it.uploadedAt }
                }
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .compose(composer.single())
                .subscribe({
                    // Shows the full list newest first, without the current phrase, type code or
                    // sort mode; those apply again only on the next refreshFilesView call.
                    view?.refreshFiles(mapData(it))
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        )
    }

    /**
     * Builds one FileItem per file in order; an empty list yields no items.
     */
    private fun mapData(files: List<FileMetadata>): List<WidgetItem> {
        val items = mutableListOf<WidgetItem>()
        files.forEachIndexed { index, item ->
            val presModel = fileMetadataToPresModelMapper.map(item, index == files.size - 1)
            // Each model is wired back to this presenter: a row tap opens the file menu and an
            // image tap opens the viewer.
            presModel.onClick = { showFile(it) }
            presModel.onImageClicked = { showImage(it) }
            items.add(FileItem(presModel))
        }
        return items
    }

    fun applyFilter(filterPhrase: String) {
        // An unchanged phrase skips the refresh, so repeated calls with the same text do not
        // rebuild the list.
        if (mSearchPhrase != filterPhrase) {
            mSearchPhrase = filterPhrase

            refreshFilesView()
        }
    }

    private fun refreshFilesView() {
        // Title match ignores case. With type code "doc", a file titled "Report" of type "img" is
        // dropped even when the phrase "rep" matches, and a file with a null type never passes a
        // set type code.
        val filteredFiles = loadedFiles.filter {
            if (mSearchTypeCode.isEmpty()) {
                it.title.contains(mSearchPhrase, true)
            } else {
                if (it.title.contains(mSearchPhrase, true)) {
                    it.type?.code == mSearchTypeCode
                } else {
                    false
                }
            }
        }.let {
            // Sorting applies after filtering; files with equal uploadedAt keep their filtered
            // order because Kotlin's sort is stable.
            when (sorted) {
                SortType.DATE_ASC -> it.sortedBy { it.uploadedAt }
                SortType.DATE_DESC -> it.sortedByDescending { it.uploadedAt }
            }
        }

        view?.refreshFiles(mapData(filteredFiles))
    }

    fun showFile(fileItem: FilePresModel) {
        screensManager.showScreen(createFileMenu(fileItem))
    }

    /**
     * Two groups: the file actions, then a separate cancel group drawn with a different theme
     * colour.
     */
    private fun createFileMenu(fileItem: FilePresModel): ItemsPopup {
        return ItemsPopup().also { popup ->
            popup.setItems(listOf(
                DialogItemsGroup(
                    listOf(
                        DialogItem(
                            code = ITEM_CODE_DOWNLOAD,
                            title = translationsRepository.findTranslationInCache("menu.file.save"),
                            textColor = themeRepository.findColor(ColorCodes.POLLAR6)
                        ),
                        DialogItem(
                            code = ITEM_CODE_FILE_INFO,
                            title = translationsRepository.findTranslationInCache("menu.file.about.file"),
                            textColor = themeRepository.findColor(ColorCodes.POLLAR6)
                        ),
                        DialogItem(
                            code = ITEM_CODE_DELETE,
                            title = translationsRepository.findTranslationInCache("menu.file.delete"),
                            isLast = true,
                            textColor = themeRepository.findColor(ColorCodes.POLLAR6)
                        )
                    )
                ),
                DialogItemsGroup(
                    listOf(
                        DialogItem(
                            code = ITEM_CODE_CANCEL,
                            title = "Отмена",
                            isLast = true,
                            textColor = themeRepository.findColor(ColorCodes.POLLAR5)
                        )
                    )
                )
            ))

            // The cancel code falls into the empty else branch, so the presenter takes no action
            // for it.
            popup.onItemSelected = {
                when (it.code) {
                    ITEM_CODE_DELETE -> showConfirmDeleteFile(fileItem)
                    ITEM_CODE_FILE_INFO -> showFileInfo(fileItem)
                    ITEM_CODE_DOWNLOAD -> downloadFile(fileItem)
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The saved name joins name and extension with a dot, e.g. "report" and "pdf" give
     * "report.pdf".
     */
    private fun downloadFile(fileItem: FilePresModel) {
        try {
            defaultDownloadFileService.startDownload(
                fileItem.url,
                "${fileItem.name}.${fileItem.extension}"
            )
        } catch (e: StartDownloadFileException) {
            dialogsManager.showNotification("Не удалось загрузить файл")
        }
    }

    /**
     * Passes the id and display name to the info screen, which is pushed on top of the list.
     */
    private fun showFileInfo(fileItem: FilePresModel) {
        screensManager.showScreen(
            FileInfoScreen.newInstance(
                id = fileItem.id,
                fileTitle = fileItem.name
            )
        )
    }

    private fun showConfirmDeleteFile(fileItem: FilePresModel) {
        dialogsManager.showBasicDialog(
            title = translationsRepository.findTranslationInCache("alert.delete.file.title"),
            content = translationsRepository.findTranslationInCache("alert.delete.file.description"),
            positiveActionTitle = translationsRepository.findTranslationInCache("alert.delete.file.done"),
            negativeActionTitle = translationsRepository.findTranslationInCache("alert.delete.file.cancel")
        ) {
            // action 1 is the confirm button
            if (it.action == MenuItemInfo.DEFAULT_ACTION_YES) {
                // Only the confirm action deletes; any other action from the dialog closes it
                // without a request.
                deleteFile(fileItem.id)
            }
        }
    }

    fun addFile() {
        screensManager.showScreen(createAddFileMenu())
    }

    /**
     * Same layout as the file menu; all three pickers finish by filling the basket and opening the
     * addition screen.
     */
    private fun createAddFileMenu(): ItemsPopup {
        return ItemsPopup().also { popup ->
            popup.setItems(listOf(
                DialogItemsGroup(
                    listOf(
                        DialogItem(
                            code = ITEM_CODE_ADD_FROM_PHOTO,
                            title = translationsRepository.findTranslationInCache("photo.from.camera"),
                            textColor = themeRepository.findColor(ColorCodes.POLLAR6)
                        ),
                        DialogItem(
                            code = ITEM_CODE_ADD_FROM_GALLERY,
                            title = translationsRepository.findTranslationInCache("photo.from.galery"),
                            textColor = themeRepository.findColor(ColorCodes.POLLAR6)
                        ),
                        DialogItem(
                            code = ITEM_CODE_ADD_FROM_FILE,
                            title = translationsRepository.findTranslationInCache("photo.from.file"),
                            isLast = true,
                            textColor = themeRepository.findColor(ColorCodes.POLLAR6)
                        )
                    )
                ),
                DialogItemsGroup(
                    listOf(
                        DialogItem(
                            code = ITEM_CODE_CANCEL,
                            title = translationsRepository.findTranslationInCache("photo.back.button"),
                            isLast = true,
                            textColor = themeRepository.findColor(ColorCodes.POLLAR5)
                        )
                    )
                )
            ))

            popup.onItemSelected = {
                when (it.code) {
                    // Unlike the gallery and file branches, this one checks no size before
                    // building the model.
                    ITEM_CODE_ADD_FROM_PHOTO -> cameraPhotoPicker.pickPhoto { photo ->
                        val file = photo
                        // The model takes the first loaded type as its type; if types have not
                        // loaded yet, the callback returns and nothing happens.
                        val fileModel = FileModel(file, loadedFileTypes.firstOrNull() ?: return@pickPhoto)
                        filesRepository.run {
                            // The basket is cleared first so it holds exactly this one file, which
                            // is also marked selected before the addition screen reads it.
                            clearBasket()
                            addBasketFiles(listOf(fileModel))
                            selectFile(fileModel)
                        }
                        screensManager.showScreen(FileAdditionScreen())
                    }
                    ITEM_CODE_ADD_FROM_GALLERY -> galleryPhotoPicker.pickPhoto {
                        val file = it
                        // Oversized files never reach the basket; a fixed notification is shown
                        // instead.
                        if (file.length() < FILE_MAX_SIZE) {
                            val fileModel = FileModel(file, loadedFileTypes.firstOrNull() ?: return@pickPhoto)
                            filesRepository.run {
                                clearBasket()
                                addBasketFiles(listOf(fileModel))
                                selectFile(fileModel)
                            }
                            screensManager.showScreen(FileAdditionScreen())
                        } else {
                            dialogsManager.showNotification("Размер файла превышает 50Мб")
                        }
                    }
                    // The device file picker's method is also called pickPhoto; it takes the same
                    // callback shape as the two photo pickers.
                    ITEM_CODE_ADD_FROM_FILE -> filePicker.pickPhoto {
                        if (it.length() < FILE_MAX_SIZE) {
                            val file = it
                            val fileModel = FileModel(file, loadedFileTypes.firstOrNull() ?: return@pickPhoto)
                            filesRepository.run {
                                clearBasket()
                                addBasketFiles(listOf(fileModel))
                                selectFile(fileModel)
                            }
                            screensManager.showScreen(FileAdditionScreen())
                        } else {
                            dialogsManager.showNotification("Размер файла превышает 50Мб")
                        }
                    }
                }
            }
        }
    }

    private fun showImage(fileItem: FilePresModel) {
        // Taps on images of non-image files are ignored.
        if (fileItem.isImage) {
            screensManager.showScreen(
                FileImageScreen.newInstance(
                    fileItem.id
                )
            )
        }
    }

    /**
     * Flips the order and re-renders from the cached list; no request is made.
     */
    fun sort() {
        sorted = if (sorted == SortType.DATE_ASC) SortType.DATE_DESC else SortType.DATE_ASC
        refreshFilesView()
    }

    fun showFileTypeFilter() {
        val popup = SelectItemTypePopup.newInstance(
            title = translationsRepository.findTranslationInCache("filter.images.title"),
            neutralButtonText = translationsRepository.findTranslationInCache("filter.images.skip"),
            accentButtonText = translationsRepository.findTranslationInCache("filter.images.enter"),
            selectionMode = SelectionMode.SINGLE
        )

        // Rows are built from the cached types; the row whose code equals the current type code is
        // pre-selected, and the final row is flagged as last.
        popup.setDialogItemList(loadedFileTypes.mapIndexed { index, item ->
            DialogItem(
                id = item.id,
                title = item.title,
                select = item.code == mSearchTypeCode,
                isLast = loadedFileTypes.size - 1 == index
            )
        })

        // Only the first selected item counts, matching single selection; with nothing selected
        // the type code becomes empty and the type filter is off.
        popup.onConfirm = {
            val selectedFileType = it.firstOrNull()
            mSearchTypeCode = selectedFileType?.id?.let { fileId ->
                loadedFileTypes.first {
                    it.id == fileId
                }.code
            } ?: ""
            refreshFilesView()
        }

        // Clears the type filter, refreshes and closes the top screen; onConfirm refreshes but
        // leaves closing to the popup.
        popup.onReset = {
            mSearchTypeCode = ""
            refreshFilesView()
            screensManager.closeTopScreen()
        }

        screensManager.showScreen(popup)
    }

    /**
     * On success only a notification is shown; the list changes when the service's deleted-id
     * stream reaches subscribeOnFileDelete.
     */
    private fun deleteFile(id: Long) {
        compositeDisposable.add(
            deleteFilesService.delete(id)
                .compose(composer.completable())
                .subscribe({
                    dialogsManager.showNotification("Файл удален")
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        )
    }


    private fun subscribeOnFileDelete() {
        compositeDisposable.add(
            deleteFilesService.onFileDeletedSubject
                .compose(composer.observable())
                .subscribe {
                    // Removes every cached entry with the emitted id, so an unknown id leaves the
                    // list unchanged.
                    loadedFiles.removeAll { item ->
                        item.id == it
                    }
                    // Re-renders all remaining files newest first, ignoring the current phrase,
                    // type code and sort mode, as loadFiles does.
                    view?.refreshFiles(mapData(loadedFiles.sortedByDescending { it.uploadedAt }))
                })
    }

    private fun subscribeOnFileChangedSubject() {
        compositeDisposable.add(
            editFileService.onFileEditedSubject
                .compose(composer.observable())
                .subscribe {
                    // An edit triggers a full reload of types and files, so the edited metadata
                    // comes from the server.
                    loadFiles()
                })
    }

    private fun subscribeOnFilesUploaded() {
        compositeDisposable.add(
            filesRepository.getOnFilesUploadedSubject()
                .compose(composer.observable())
                .subscribe {
                    // After an upload the whole list is fetched again, including any types the
                    // server now returns.
                    loadFiles()
                })
    }
}
