/*
 * Backs the analysis details screen by loading one analysis and the short basket together, turning
 * them into price and description widget lists, and exposing screen state, total price and an
 * in-basket flag as LiveData. Work starts in init: the basket subscription opens first, then the
 * details request runs. Price and in-basket values are written from two places, the initial load
 * in mapData and every basket the repository subject emits. Add and remove only send the request;
 * the visible flag and totals change when a basket arrives on that subject.
 */
package ru.velnevan.app.ui.analyses_details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.analyzes.Analysis
import ru.velnevan.app.models.data.analyzes.AnalysisDetails
import ru.velnevan.app.models.data.analyzes.AnalyzesBasket
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.ui.analyzes_basket.AnalyzesBasketScreen
import ru.velnevan.app.utils.sendCrashlyticsNonFatalOnErrorAndRetry
import ru.velnevan.app.widgets.analyzes.description.DescriptionItemWidget
import ru.velnevan.app.widgets.analyzes.lab_price.LabPriceItemWidget

class ViewModel(
    private val analysisId: Long,
    private val analysisRepository: AnalysisRepository,
    private val laboratoryToPresModelMapper: LaboratoryToPresModelMapper,
    private val descriptionToPresModelMapper: DescriptionToPresModelMapper,
    private val dialogsManager: DialogsManager,
    private val screensManager: ScreensManager
) : RxViewModel() {

    /**
     * Starts as Loading; it becomes Content only after both zipped requests succeed, and errors
     * leave the last state and show a dialog.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> get() = _screenState

    private val _addBasket = MutableLiveData(false)
    val addBasket: LiveData<Boolean> get() = _addBasket

    private val _price = MutableLiveData(0)
    val price: LiveData<Int> get() = _price

    private val _priceFormat = MutableLiveData("")
    val priceFormat: LiveData<String> get() = _priceFormat

    init {
        subscribeOnBasket()
        loadAnalysisDetails()
    }

    /**
     * Both repository calls must succeed before mapData runs, because zip waits for the pair and
     * fails if either one fails.
     */
    private fun loadAnalysisDetails() = launchRx {
        Single.zip(
            analysisRepository.getAnalysisDetails(analysisId),
            analysisRepository.getAnalyzesBasketShort()
        ) { analysis, analyzesBasket ->
            mapData(analysis, analyzesBasket)
        }.map<ScreenState> { ScreenState.Content(it) }
            .sendCrashlyticsNonFatalOnErrorAndRetry()
            .compose(ioToMainComposer.single())
            .doOnSubscribe { _screenState.value = ScreenState.Loading }
            .subscribe({ state ->
                _screenState.postValue(state)
            }, {
                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
            })
    }

    /**
     * Also posts price, formatted price and the in-basket flag as a side effect. Null totals
     * become 0 and the empty string, and null items become false. For example, basket item ids 3
     * and 7 with analysis id 7 post true.
     */
    internal fun mapData(
        analyzes: AnalysisDetails,
        analyzesBasket: AnalyzesBasket
    ): AnalysisDetailsPresModel {
        val priceList = mutableListOf<WidgetItem>()
        val cardList = mutableListOf<WidgetItem>()
        _price.postValue(analyzesBasket.totalPrice ?: 0)
        _priceFormat.postValue(analyzesBasket.totalPriceFormat ?: "")

        _addBasket.postValue(analyzesBasket.items?.any { analysis -> analysis.id == analyzes.id } ?: false)

        // Null laboratories give an empty price list.
        analyzes.laboratories?.forEach { laboratory ->
            priceList.add(
                LabPriceItemWidget(
                laboratoryToPresModelMapper.map(laboratory)
            )
            )
        }

        // The mapper gets the biomaterial and completion time along with the description. Only
        // models with isShowCard become cards, and a null description gives an empty list.
        analyzes.description
            ?.let { descriptionToPresModelMapper.map(it, analyzes.biomaterial, analyzes.timeToDone) }
            ?.forEach { descriptionPresModel ->
                if (descriptionPresModel.isShowCard)
                    cardList.add(DescriptionItemWidget(descriptionPresModel))
            }
        return AnalysisDetailsPresModel(
            priceList,
            cardList,
        )
    }

    fun addToBasket() = launchRx {
        // The success handler is empty, so any UI change comes only from the basket subject.
        analysisRepository.postAnalysisBasket(analysisId)
            .compose(ioToMainComposer.single()).subscribe ({

            }, {
                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
            })
    }

    fun removeFromBasket() = launchRx {
        analysisRepository.deleteAnalysisBasket(analysisId)
            .compose(ioToMainComposer.single()).subscribe({

            }, {
                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
            })
    }

    fun showScreenBasket() {
        // Uses the screen class name as its tag.
        screensManager.showScreen(
            AnalyzesBasketScreen(),
            tag = AnalyzesBasketScreen::class.java.name
        )
    }

    private fun subscribeOnBasket() = launchRx {
        analysisRepository.getOnAnalysisBasketSubject()
            .compose(ioToMainComposer.observable())
            .subscribe { basket ->
                setChangeStatusButton(basket.items)

                _price.postValue(basket.totalPrice ?: 0)
                _priceFormat.postValue(basket.totalPriceFormat ?: "")
            }
    }

    private fun setChangeStatusButton(basket: List<Analysis>?) {
        // Compares against the constructor id, while mapData compares against the loaded details
        // id.
        _addBasket.postValue(basket?.any { analysis -> analysis.id == analysisId } ?: false)
    }
}
