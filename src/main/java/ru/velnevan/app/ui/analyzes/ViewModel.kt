/*
 * Loads one group of analyses together with the basket summary and turns them into presentation
 * models with click callbacks. It exposes search-filtered widgets and basket totals through
 * LiveData. Construction starts the first load and subscribes to the repository's basket subject,
 * and every emission of that subject reloads the whole list. Adding or removing an item only
 * updates the price. Search filters the cached list locally and makes no request.
 */
package ru.velnevan.app.ui.analyzes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.analyzes.Analysis
import ru.velnevan.app.models.data.analyzes.AnalyzesBasket
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.ui.analyses_details.AnalysisDetailsScreen
import ru.velnevan.app.ui.analyzes_basket.AnalyzesBasketScreen
import ru.velnevan.app.utils.sendCrashlyticsNonFatalOnErrorAndRetry
import ru.velnevan.app.widgets.analyzes.analysis.AnalysisItemWidget
import ru.velnevan.app.widgets.analyzes.analysis.AnalysisPresModel

class ViewModel(
    private val analysisId: Long,
    private val toolbarTitle: String,
    private val analyzesToPresModelMapper: AnalyzesToPresModelMapper,
    private val analysisRepository: AnalysisRepository,
    private val dialogsManager: DialogsManager,
    private val screensManager: ScreensManager
) : RxViewModel() {

    /**
     * This is the unfiltered source for search. Each load replaces it with a new list, and mapData
     * returns that list.
     */
    @Volatile
    private var loadedAnalyzes = mutableListOf<AnalysisPresModel>()

    /**
     * Starts as Loading so progress shows before the first result, and is reset to Loading each
     * time a reload subscribes.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    /**
     * Becomes true only when a filter pass produces no items.
     */
    private val _showEmptyText = MutableLiveData<Boolean>(false)
    val showEmptyText: LiveData<Boolean> = _showEmptyText

    /**
     * Basket total from the latest basket response, or 0 when that total is null.
     */
    private val _price = MutableLiveData<Int>(0)
    val price: LiveData<Int> = _price

    private val _priceFormat = MutableLiveData<String>("")
    val priceFormat: LiveData<String> = _priceFormat

    init {
        loadAnalysesGroup()
        subscribeOnBasket()
    }

    private fun loadAnalysesGroup() {
        val analyzes = analysisRepository.getAnalyzes(analysisId)
        val analyzesBasket = analysisRepository.getAnalyzesBasketShort()
        // zip emits only after both the analyses and the basket summary arrive. mapData runs
        // upstream of ioToMainComposer and may run off the main thread, which is why the state it
        // touches uses postValue.
        launchRx {
            Single.zip(
                analyzes,
                analyzesBasket
            ) { list, basket ->
                mapData(
                    analyzes = list,
                    analyzesBasket = basket
                )
            }
                .sendCrashlyticsNonFatalOnErrorAndRetry()
                .compose(ioToMainComposer.single())
                .doOnSubscribe { _screenState.value = ScreenState.Loading }
                .subscribe({
                    // The emitted list is ignored because showFiltered reads loadedAnalyzes, which
                    // mapData has already replaced. No phrase is passed, so after a reload every
                    // item shows even if search text was entered earlier.
                    showFiltered()
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    /**
     * Besides mapping, this pushes the basket totals and swaps the cached list. The basket items
     * are handed to the mapper with each analysis.
     */
    private fun mapData(
        analyzes: List<Analysis>,
        analyzesBasket: AnalyzesBasket
    ): List<AnalysisPresModel> {
        val items = mutableListOf<AnalysisPresModel>()
        setBasket(analyzesBasket.totalPrice, analyzesBasket.totalPriceFormat)
        analyzes.forEach {
            items += analyzesToPresModelMapper.map(it, analyzesBasket.items).apply {
                // The callbacks capture this view model, so clicks in the list route back to
                // navigation and basket calls here.
                onClick = { id, text -> showScreenAnalysesDetails(id, text) }
                onAddClick = { addToBasket(it) }
                deleteClick = { removeFromBasket(it) }
            }
        }
        // A new list is assigned rather than the old one being mutated, so a concurrent filter
        // iterates a complete list.
        loadedAnalyzes = items
        return items
    }

    private fun showScreenAnalysesDetails(analysisId: Long, analysisName: String) {
        screensManager.showScreen(
            AnalysisDetailsScreen.newInstance(
                analysisId,
                analysisName,
                toolbarTitle
            ), tag = AnalysisDetailsScreen::class.java.name
        )
    }

    /**
     * On success only the price and its format change, and the list itself is left as it is.
     */
    private fun addToBasket(itemId: Long) {
        launchRx {
            analysisRepository.postAnalysisBasket(itemId, false)
                .compose(ioToMainComposer.single())
                .subscribe({
                    setBasket(it.totalPrice, it.totalPriceFormat)
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    private fun removeFromBasket(itemId: Long) {
        launchRx {
            analysisRepository.deleteAnalysisBasket(itemId, false)
                .compose(ioToMainComposer.single())
                .subscribe({
                    setBasket(it.totalPrice, it.totalPriceFormat)
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    /**
     * Null totals fall back to 0 and "", so observers never receive null.
     */
    private fun setBasket(
        price: Int? = null,
        priceFormat: String? = null
    ) {
        _price.postValue(price ?: 0)
        _priceFormat.postValue(priceFormat ?: "")
    }

    fun changeSearchPhrase(text: String) {
        showFiltered(text)
    }

    /**
     * A null phrase becomes "", and contains("") is true for every name, so all items pass. For
     * example, "glu" matches "Glucose" because case is ignored.
     */
    private fun showFiltered(searchPhrase: String? = null) {
        val filteredAnalyzes = loadedAnalyzes.filter {
            it.name.contains(searchPhrase ?: "", ignoreCase = true)
        }
            .mapTo(mutableListOf(), ::AnalysisItemWidget)
        _screenState.postValue(
            ScreenState.Content(filteredAnalyzes)
        )
        _showEmptyText.postValue(filteredAnalyzes.isEmpty())
    }

    fun showScreenBasket() {
        screensManager.showScreen(AnalyzesBasketScreen(), tag = AnalyzesBasketScreen::class.java.name)
    }

    /**
     * Each emission triggers a full reload through loadAnalysesGroup, including the switch to
     * Loading. This subscriber handles no errors.
     */
    private fun subscribeOnBasket() {
        launchRx {
            analysisRepository.getOnAnalysisBasketSubject()
                .compose(ioToMainComposer.observable())
                .subscribe {
                    loadAnalysesGroup()
                }
        }
    }
}
