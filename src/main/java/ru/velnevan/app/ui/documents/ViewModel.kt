/*
 * Loads documents through a repository call chosen by the source string, caches the raw list, maps
 * it to widget items and publishes them as screen state. Loading begins at construction. Each
 * item's click handler finds its document in the cache by id, then either opens its url in a
 * browser or posts a screen event.
 */
package ru.velnevan.app.ui.documents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.documents.DocumentShortInfo
import ru.velnevan.app.models.data.documents.repository.DocumentsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.widgets.document.DocumentItemWidget
import ru.velnevan.app.widgets.document.DocumentPresModel
import java.util.concurrent.TimeUnit

class ViewModel(
    private val productId: Long?,
    private val partnerId: Long?,
    private val slotId: Long?,
    private val documentsSource: String,
    private val filter: String?,
    private val documentsRepository: DocumentsRepository,
    private val startActivitiesManager: StartActivitiesManager,
    private val dialogsManager: DialogsManager,
    private val documentToPresModelMapper: DocumentShortInfoToPresModelMapper,
) : RxViewModel() {

    /**
     * Starts as Loading, so observers see the loading state until the first successful load posts
     * Content.
     */
    private val _screenState: MutableLiveData<ScreenState> = MutableLiveData(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent: MutableLiveData<ScreenEvent> = MutableLiveData()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    /**
     * Holds the raw documents of the latest load; click handling looks up urls here by id.
     */
    private val loadedDocuments: MutableList<DocumentShortInfo> = mutableListOf()

    init {
        loadDocuments()
    }

    private fun loadDocuments() {
        launchRx {
            generateLoadDocumentsSingle()
                .flatMap {
                    loadedDocuments.clear()
                    loadedDocuments.addAll(it)
                    Single.just(it)
                }
                .map(::mapData)
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .compose(getIoToMainComposer().single())
                .subscribe(
                    { documents -> _screenState.postValue(ScreenState.Content(documents)) },
                    { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                )
        }
    }

    private fun generateLoadDocumentsSingle(): Single<List<DocumentShortInfo>> {
        return when (documentsSource) {
            // An unrecognised source falls through to the same parameterless call as REGISTRATION.
            DocumentsSource.REGISTRATION.value ->
                documentsRepository.loadDocumentsFromServer()
            DocumentsSource.CONSULTATION.value ->
                documentsRepository.loadDocumentsForConsultationFromServer(slotId)
            DocumentsSource.PRODUCT.value ->
                documentsRepository.loadDocumentsFromServer(productId, partnerId, filter)
            else ->
                documentsRepository.loadDocumentsFromServer()
        }
    }

    private fun mapData(items: List<DocumentShortInfo>): List<WidgetItem> {
        val widgetList = mutableListOf<WidgetItem>()
        for ((index, document) in items.withIndex()) {
            // Only the final item gets true: for three documents, indexes 0 and 1 pass false and
            // index 2 passes true.
            val model = documentToPresModelMapper.map(document, (items.size - 1) == index)
            model.onClick = ::onDocumentClicked
            widgetList.add(DocumentItemWidget(model))
        }
        return widgetList
    }

    private fun onDocumentClicked(documentPresModelItem: DocumentPresModel) {
        // Expects the clicked id to be in the cached list; first throws if it is not.
        val found = loadedDocuments.first { it.id == documentPresModelItem.id }
        // A null, empty or blank url sends the model to the screen as a Document event instead of
        // opening a browser.
        if (found.url.isNullOrBlank()) {
            _screenEvent.postValue(ScreenEvent.Document(documentPresModelItem))
        } else {
            startActivitiesManager.openBrowser(found.url)
        }
    }
}
