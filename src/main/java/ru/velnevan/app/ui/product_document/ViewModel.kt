/*
 * Builds one widget per product document and publishes the list as screen content. Clicking a
 * widget opens that document's URL in a browser through the activities manager.
 */
package ru.velnevan.app.ui.product_document

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.product.ProductDocument
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.widgets.document.DocumentItemWidget

class ViewModel(
    private val documents: List<ProductDocument>,
    private val startActivitiesManager: StartActivitiesManager,
    private val documentToPresModelMapper: DocumentToPresModelMapper
) : RxViewModel() {
    /**
     * Starts as Loading. init replaces it through postValue, which delivers later on the main
     * thread, so an observer attached first may briefly see Loading before Content.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    init {
        _screenState.postValue(ScreenState.Content(mapData()))
    }

    private fun mapData(): List<WidgetItem> {
        val items = mutableListOf<WidgetItem>()
        documents.forEachIndexed { index, product ->
            val isLastItem = index == documents.size - 1
            items += DocumentItemWidget(
                documentToPresModelMapper.mapDocuments(product, isLastItem)
                    .apply {
                        // The click handler is set after mapping, so the mapper needs no link to
                        // the activities manager.
                        onClick = { onDocumentClicked(it.documentUrl) }
                    }
            )
        }
        return items
    }

    private fun onDocumentClicked(documentUrl: String) {
        startActivitiesManager.openBrowser(documentUrl)
    }
}
