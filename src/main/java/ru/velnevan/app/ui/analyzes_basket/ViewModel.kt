/*
 * Runs the analysis basket screen. It loads the basket once and also listens to the repository's
 * basket stream. Every result passes through mapData, which refreshes the cached analysis list and
 * both price LiveData values, then builds the widget items published as ScreenState.Content.
 * Deleting an item goes through the repository, and the state is rebuilt from the basket that
 * comes back.
 */
package ru.velnevan.app.ui.analyzes_basket

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.analyzes.Analysis
import ru.velnevan.app.models.data.analyzes.AnalyzesBasket
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.ui.analyses_details.AnalysisDetailsScreen
import ru.velnevan.app.ui.lab_analyses.LaboratoriesAnalysesScreen
import ru.velnevan.app.widgets.analyzes.analysys_backet.BucketItem
import ru.velnevan.app.widgets.analyzes.analysys_backet_bio.BucketBioItem

class ViewModel constructor(
    private val analysisRepository: AnalysisRepository,
    private val analysisMapper: AnalyzesBasketToPresModelMapper,
    private val dialogsManager: DialogsManager,
    private val screensManager: ScreensManager,
    private val translationsRepository: TranslationsRepository
) : RxViewModel() {

    /**
     * Items from the last basket received. mapData clears and refills this list, so removed
     * entries do not linger, and getCacheData only reads it.
     */
    private val loadedAnalysis = mutableListOf<Analysis>()
    /**
     * Looked up once at construction and passed as the toolbar text to every details screen opened
     * from an item.
     */
    private val toolbarText = translationsRepository.findTranslationInCache("analyse.basket.title")

    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _price = MutableLiveData<Int>(0)
    val price: LiveData<Int> = _price

    private val _priceFormat = MutableLiveData<String>("")
    val priceFormat: LiveData<String> = _priceFormat


    /**
     * The stream subscription is set up before the first load starts, so basket emissions from
     * this point on reach the screen state.
     */
    init {
        subscribeOnBasket()
        loadAnalyzesBasket()
    }

    private fun loadAnalyzesBasket() = launchRx {
        analysisRepository.getAnalyzesBasket()
            .map { mapData(it) }
            .compose(ioToMainComposer.single())
            .doOnSubscribe { _screenState.value = ScreenState.Loading }
            .subscribe({ state: ScreenState.Content ->
                _screenState.postValue(state)
            }, {
                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
            })
    }

    /**
     * A null item list leaves the cache empty, and null totals become 0 and an empty string, so an
     * empty basket still yields Content with no items. postValue works from any thread, so this
     * runs safely wherever the Rx chain calls it.
     */
    private fun mapData(analyzes: AnalyzesBasket): ScreenState.Content {
        loadedAnalysis.clear()
        analyzes.items?.let {
            loadedAnalysis.addAll(it)
        }
        _price.postValue(analyzes.totalPrice ?: 0)
        _priceFormat.postValue(analyzes.totalPriceFormat ?: "")
        return getCacheData()
    }

    private fun getCacheData(): ScreenState.Content {
        val cacheItems = mutableListOf<WidgetItem>()
        loadedAnalysis.forEach { analyze ->
            if (analyze.biomaterial) {
                val data = analysisMapper.map(analyze)
                cacheItems.add(BucketBioItem(data))
            } else {
                val data = analysisMapper.map(analyze)
                data.onClick = {

                    screensManager.showScreen(
                        screen = AnalysisDetailsScreen.newInstance(it, analyze.name, toolbarText),
                        tag = AnalysisDetailsScreen::class.java.name
                    )
                }
                // The id handed back by the item is passed to remove.
                data.onClickDelete = {
                    remove(it)
                }

                cacheItems.add(BucketItem(data))
            }
        }

        return ScreenState.Content(cacheItems)
    }

    /**
     * The basket returned after deletion goes through mapData, so the list and price reflect the
     * removal without a separate reload.
     */
    private fun remove(id: Long) = launchRx {
        analysisRepository.deleteAnalysisBasket(id)
            .compose(ioToMainComposer.single())
            .subscribe({
                _screenState.postValue(mapData(it))
            }, {
                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
            })
    }

    fun openLibScreen() = screensManager.showScreen(
        screen = LaboratoriesAnalysesScreen(),
        tag = LaboratoriesAnalysesScreen::class.java.name
    )

    /**
     * Each basket pushed by the repository rebuilds the whole screen state and prices.
     */
    private fun subscribeOnBasket() = launchRx {
        analysisRepository.getOnAnalysisBasketSubject()
            .compose(ioToMainComposer.observable())
            .subscribe {
                _screenState.postValue(mapData(it))
            }

    }
}
