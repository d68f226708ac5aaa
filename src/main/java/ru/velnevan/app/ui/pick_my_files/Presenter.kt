/*
 * Loads the user's file types and files from the server, shows them as a filtered, sorted list of
 * selectable items, and sends the chosen file ids to a chat. loadFiles fills loadedFileTypes and
 * loadedFiles. Later changes to the search phrase, sort order or type filter re-run
 * applyFiltersToFiles over the cached loadedFiles and redraw the view without a new request.
 * Selected ids live in selectedFilesIds, which mapData passes to the mapper so redrawn items keep
 * their checked state. sendFiles hands that list to one of two services, chosen by chatAssistant.
 */
package ru.velnevan.app.ui.pick_my_files

import io.reactivex.Single
import java.util.concurrent.TimeUnit
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.dialogs.select_item_popup.SelectItemTypePopup
import ru.velnevan.app.base.dialogs.select_item_popup.SelectionMode
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.files.FileMetadata
import ru.velnevan.app.models.data.files.FileType
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.chat.ChatService
import ru.velnevan.app.models.services.chat_assistant.ChatAssistantService
import ru.velnevan.app.widgets.file.FilePresModel
import ru.velnevan.app.widgets.file.item.FileItem
import ru.velnevan.app.widgets.select_title.DialogItem

/**
 * chatAssistant only decides which service sendFiles uses; it defaults to the regular chat
 * service.
 */
class Presenter(
    view: View,
    private val chatAssistant: Boolean = false,
) : MvpPresenter<View>(view) {

    private val filesRepository: FilesRepository by inject()
    private val chatService: ChatService by inject()
    private val chatAssistantService: ChatAssistantService by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val dialogsManager: DialogsManager by inject()

    private val fileMetadataToPresModelMapper = FileMetadataToPresModelMapper()

    /**
     * Unfiltered copy of the last server response; filtering always starts from this list, never
     * from what is shown.
     */
    private val loadedFiles = ArrayList<FileMetadata>()
    private val loadedFileTypes = ArrayList<FileType>()

    private var searchPhrase = ""
    private var sorted = SortType.DATE_DESC
    /**
     * Empty means no type filter; otherwise only files whose type code equals this value pass.
     */
    private var mSearchTypeCode = ""

    /**
     * Ids are appended on each selection; deselection removes every copy of an id, so the count
     * shown is this list's size.
     */
    private val selectedFilesIds = ArrayList<Long>()

    override fun onCreate() {
        loadFiles()
    }

    private fun loadFiles() {
        // The file request starts only after file types arrive. retryWhen restarts the whole chain
        // one second after any error, so failures are retried rather than shown at once.
        compositeDisposable.add(
            filesRepository.loadFileTypesFromServer()
                .flatMap {
                    loadedFileTypes.clear()
                    loadedFileTypes.addAll(it)

                    filesRepository.loadFilesFromServer()
                }
                .flatMap { files ->
                    loadedFiles.clear()
                    loadedFiles.addAll(files)
                    // The full list is passed on so the next step can filter it, while loadedFiles
                    // keeps every file.
                    Single.just(files)
                }
                .map(::applyFiltersToFiles)
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .compose(composer.single())
                .subscribe(
                    { files -> view?.refreshFilesView(mapData(files)) },
                    { error -> dialogsManager.showMessageError(error, StringCodes.ERROR_REQUEST) }
                )
        )
    }

    private fun refreshFilesView() {
        val files = applyFiltersToFiles(loadedFiles)

        view?.refreshFilesView(mapData(files))
    }

    /**
     * isLast is true only for the final item: with three files, only index 2 gets it.
     */
    private fun mapData(files: List<FileMetadata>): List<WidgetItem> {
        val widgets: ArrayList<WidgetItem> = arrayListOf()

        files.forEachIndexed { index, fileMetadata ->
            val presentationModel = fileMetadataToPresModelMapper.map(
                from = fileMetadata,
                selectedFileIds = selectedFilesIds,
                isLast = index == files.size - 1,
            ).apply {
                // Every item's click goes to onFileSelectionChanged, which keeps selectedFilesIds
                // in step with the list.
                onClick = ::onFileSelectionChanged
            }

            widgets.add(FileItem(presentationModel))
        }

        return widgets
    }

    /**
     * file.selected is taken as the state to apply, not toggled here.
     */
    private fun onFileSelectionChanged(file: FilePresModel) {
        if (file.selected) {
            selectedFilesIds.add(file.id)
        } else {
            selectedFilesIds.removeAll { it == file.id }
        }

        // The send button and the count view are shown only while at least one id is selected.
        view?.refreshSelectedFilesCount(selectedFilesIds.size.toString())
        view?.setSendButtonVisibility(selectedFilesIds.isNotEmpty())
        view?.setSelectedFilesCountViewVisibility(selectedFilesIds.isNotEmpty())
    }

    fun changeSearchPhrase(newPhrase: String) {
        searchPhrase = newPhrase
        refreshFilesView()
    }

    fun toggleSort() {
        // Any value other than DATE_ASC becomes DATE_ASC, so the first toggle from the default
        // DATE_DESC gives ascending order.
        sorted = if (sorted == SortType.DATE_ASC) {
            SortType.DATE_DESC
        } else {
            SortType.DATE_ASC
        }

        refreshFilesView()
    }

    fun showFileTypeFilter() {
        // A local copy, so the onReset lambda closes the top screen on this same manager.
        val screensManager = screensManager

        val selectTypeFilterPopup = SelectItemTypePopup.newInstance(
            translationsRepository.findTranslationInCache("chat.files.filter.title"),
            translationsRepository.findTranslationInCache("chat.files.filter.skip"),
            translationsRepository.findTranslationInCache("chat.files.filter.enter"),
            SelectionMode.SINGLE
        ).apply {
            // Options come from types found on loaded files, sorted by id; the current filter code
            // is pre-selected.
            setDialogItemList(getFileTypes().mapIndexed { index, fileType ->
                DialogItem(
                    id = fileType.id,
                    title = fileType.title,
                    select = fileType.code == mSearchTypeCode,
                    isLast = getFileTypes().lastIndex == index
                )
            })

            // The first chosen item's id is looked up in loadedFileTypes to get its code. No
            // selection or a null code gives an empty code, which clears the filter.
            onConfirm = { selectedItems ->
                mSearchTypeCode = selectedItems.firstOrNull()?.let { dialogItem ->
                    loadedFileTypes.first { fileType ->
                        fileType.id == dialogItem.id
                    }.code.orEmpty()
                }.orEmpty()

                refreshFilesView()
            }

            // Reset clears the filter, redraws, and closes the popup itself.
            onReset = {
                mSearchTypeCode = ""
                refreshFilesView()
                screensManager.closeTopScreen()
            }
        }

        screensManager.showScreen(selectTypeFilterPopup)
    }

    private fun applyFiltersToFiles(files: List<FileMetadata>): List<FileMetadata> {
        var filtered = files

        // An empty phrase matches every title, because contains of an empty string is true.
        filtered = filtered.filter { fileMetadata ->
            fileMetadata.title.contains(searchPhrase, ignoreCase = true)
        }

        filtered = filtered.filter { fileMetadata ->
            mSearchTypeCode.isEmpty() || fileMetadata.type?.code == mSearchTypeCode
        }

        return when (sorted) {
            SortType.DATE_ASC -> filtered.sortedBy(FileMetadata::uploadedAt)
            SortType.DATE_DESC -> filtered.sortedByDescending(FileMetadata::uploadedAt)
        }
    }

    private fun getFileTypes(): List<FileType> {
        // Files with no type are skipped, and a type shared by several files appears once.
        return loadedFiles.mapNotNull { file ->
            file.type
        }.distinctBy { fileType ->
            fileType.id
        }.sortedBy { fileType ->
            fileType.id
        }
    }

    fun sendFiles() {
        if (chatAssistant) {
            // The ids are sent before the screen closes.
            chatAssistantService.sendMyFiles(selectedFilesIds)
        } else {
            chatService.sendMyFiles(selectedFilesIds)
        }
        closeScreen()
    }

    private enum class SortType {
        DATE_ASC,
        DATE_DESC,
    }
}
