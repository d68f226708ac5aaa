/*
 * Drives a bank-card selection screen. It loads the user's cards from the server, lets the user
 * make one current, bind a new card or enter a promo code, and shows the price before the chosen
 * card and code are passed on. onCreate starts the first card load, and the list reloads whenever
 * a card is made current, a card is bound or a refresh event arrives. Each successful load then
 * starts a price load. selectedBankCardId and selectedPromoCode are shared state: the card load
 * and the promo screen fill them, and price loading and onNextClicked read them.
 */
package ru.velnevan.app.ui.select_bank_card

import io.reactivex.Completable
import io.reactivex.Single
import org.koin.core.component.inject
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.models.data.bank_cards.BankCard
import ru.velnevan.app.models.data.bank_cards.repository.BankCardsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.basket.BasketService
import ru.velnevan.app.models.services.bind_bank_card.BindBankCardService
import ru.velnevan.app.models.services.buy_product.BuyProductService
import ru.velnevan.app.ui.bind_bank_card.BindBankCardScreen
import ru.velnevan.app.ui.confirm_create_order.ConfirmCreateOrderPopup
import ru.velnevan.app.ui.enter_promo_code.EnterPromoCodeScreen
import ru.velnevan.app.utils.formatPrice
import java.util.concurrent.TimeUnit

/**
 * When labId is set it decides pricing and the confirm popup, and priceSource is not used for
 * pricing. The PRODUCT source needs productId to be non-null because generateLoadPriceSingle
 * dereferences it with !!.
 */
class Presenter(view: View,
                private val priceSource: PriceSource,
                private val productId: Long?,
                private val orderId: String?,
                private val labId: Long? = null) : MvpPresenter<View>(view) {

    private val analysisRepository: AnalysisRepository by inject()
    private val bankCardsRepository: BankCardsRepository by inject()
    private val dialogsManager: DialogsManager by inject()
    private val bindBankCardService: BindBankCardService by inject()
    private val basketService: BasketService by inject()
    private val buyProductService: BuyProductService by inject()
    private val bankCardToPresModelMapper: BankCardToPresModelMapper = BankCardToPresModelMapper()
    /**
     * Holds the unfiltered result of the last successful server load, including cards the list
     * hides, and is read to decide whether Next is enabled.
     */
    private val loadedBankCard = mutableListOf<BankCard>()
    /**
     * Stays 0 until a load finds a card flagged current. A later load with no current card leaves
     * the previous value in place.
     */
    private var selectedBankCardId: Long = 0L
    private var selectedPromoCode: String? = null

    /**
     * The default ignores both arguments and opens the confirm popup with labId when present,
     * otherwise with orderId. Assigning a new lambda is how a caller makes the card id and promo
     * code matter.
     */
    var onNextClickedAction: (bankCardId: Long, promoCode: String?) -> Unit = { _, _ ->
        if (labId != null) {
            screensManager.showScreen(ConfirmCreateOrderPopup.newInstance(
                    labId = labId
            ))
        } else {
            screensManager.showScreen(ConfirmCreateOrderPopup.newInstance(
                    orderId = orderId
            ))
        }
    }

    override fun onCreate() {
        view?.setNextButtonEnabledState(false)
        // Promo codes are offered only outside the lab flow, which matches howToGetPrice: lab
        // pricing never reads selectedPromoCode.
        view?.setPromoCodeButtonVisibility(labId == null)
        subscribeOnBankCardAdded()
        subscribeOnRefreshBankCardList()
        loadBankCard()
    }

    fun onBankCardClicked(id: Long) {
        view?.setNextButtonEnabledState(false)
        // The request is started in the callback passed with the loader. On success the whole list
        // is reloaded so the current flags come from the server. On failure Next is re-enabled
        // only if the previously loaded list still has a current card.
        view?.setBankCardsLoaderVisibility(true) {
            compositeDisposable.add(
                    bankCardsRepository.setBankCardCurrent(id)
                            .compose(composer.completable())
                            .subscribe({
                                loadBankCard()
                            }, {
                                view?.setBankCardsLoaderVisibility(false)
                                view?.setNextButtonEnabledState(loadedBankCard.firstOrNull { it.current } != null)
                                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                            }))
        }
    }

    fun onAddBankCardClicked() {
        screensManager.showScreen(BindBankCardScreen())
    }

    fun onEnterPromoCodeClicked() {
        (productId?.let { EnterPromoCodeScreen.newInstance(it, selectedBankCardId, listOf()) }
                ?: EnterPromoCodeScreen()).apply {
            onPromoCodeSelect = { code ->
                selectedPromoCode = code
                howToGetPrice()
            }
        }.run {
            screensManager.showScreen(this)
        }
    }

    fun onNextClicked() {
        onNextClickedAction(selectedBankCardId, selectedPromoCode)
    }

    internal fun loadBankCard() {
        compositeDisposable.add(
                bankCardsRepository.loadBankCardsFromServer()
                        .flatMap {
                            loadedBankCard.clear()
                            loadedBankCard.addAll(it)
                            val selected = it.firstOrNull { it.current }
                            selected?.id?.let { selectedId ->
                                selectedBankCardId = selectedId
                            }
                            Single.just(it)
                        }
                        .map {
                            // For example, cards with ids 5 and 2 that have a type and number,
                            // plus card 9 with an empty number, become [2, 5, AddBankCard]. The
                            // add-card item is always last.
                            it.filter { !it.cardType.isNullOrEmpty() && !it.cardNumber.isNullOrEmpty() }.map {
                                bankCardToPresModelMapper.map(it)
                            }.sortedBy { it.id } + SelectBankCardListItem.AddBankCard
                        }
                        .retryWhen {
                            it.delay(1, TimeUnit.SECONDS)
                        }
                        .compose(composer.single())
                        .doFinally { view?.setBankCardsLoaderVisibility(false) }
                        .subscribe({
                            view?.refreshBankCard(it)
                            view?.setNextButtonEnabledState(loadedBankCard.firstOrNull { it.current } != null)
                            // The price is reloaded after each list refresh because the PRODUCT
                            // price uses selectedBankCardId.
                            howToGetPrice()
                        }, {
                            // errors are ignored here
                        }))
    }

    private fun subscribeOnBankCardAdded() {
        view?.setNextButtonEnabledState(false)
        compositeDisposable.add(bindBankCardService.onBankCardAddedSubject
                .compose(composer.observable())
                .subscribe {
                    // Only true emissions reload the list. The same value is reused to show the
                    // loader.
                    if (it) {
                        AnalyticalService.trackEvent(MetricType.SALE_CARD_INPUT.value, it.toString(), " ")
                        view?.setBankCardsLoaderVisibility(it) {
                            loadBankCard()
                        }
                    }
                })
    }

    private fun subscribeOnRefreshBankCardList() {
        compositeDisposable.add(bindBankCardService.onRefreshBankCardListSubject
                .compose(composer.observable())
                .subscribe {
                    AnalyticalService.trackEvent(MetricType.SALE_CARD_INPUT.value, true.toString(), " ")
                    view?.setBankCardsLoaderVisibility(true) {
                        loadBankCard()
                    }
                })
    }

    private fun howToGetPrice() {
        // labId takes priority over priceSource whenever it is non-null.
        labId?.let {
            loadLabPrice(it)
        } ?: run { loadPrice() }
    }

    private fun loadLabPrice(id: Long) {
        view?.setPriceLoaderVisibility(true) {
            compositeDisposable.add(
                    analysisRepository.postAnalyzesBasketCalculate(id)
                            .compose(composer.single())
                            .doFinally { view?.setPriceLoaderVisibility(false) }
                            .subscribe(
                                    {
                                        // A lab price has no old amount, so the first slot is
                                        // null. A missing formatted price is shown as an empty
                                        // string.
                                        view?.refreshPrice(null, it.finalPriceFormat ?: "")
                                    },
                                    { error -> dialogsManager.showMessageError(error, StringCodes.ERROR_REQUEST) }
                            )
            )
        }
    }

    private fun loadPrice() {
        view?.setPriceLoaderVisibility(true) {
            compositeDisposable.add(generateLoadPriceSingle()
                    .retryWhen {
                        it.delay(1, TimeUnit.SECONDS)
                    }
                    .compose(composer.single())
                    .doFinally {
                        view?.setPriceLoaderVisibility(false)
                    }
                    .subscribe({
                        view?.refreshPrice(it.first, it.second)
                    }, {

                    }))
        }
    }

    private fun generateLoadPriceSingle(): Single<Pair<String?, String>> {
        return when (priceSource) {
            PriceSource.ORDER -> {
                ((selectedPromoCode?.let {
                    basketService.acceptPromoCodeToBasket(it)
                } ?: Completable.complete())
                        .andThen(basketService.getBasket(orderId))
                        .map { orderInfo ->
                            Pair((orderInfo.pay?.oldAmount?.takeIf { oldAmount -> oldAmount != orderInfo.pay?.amount }), orderInfo.pay?.amount
                                    ?: "")
                        })
            }
            PriceSource.PRODUCT -> buyProductService.loadBuyInfo(productId!!, selectedBankCardId, selectedPromoCode)
                    .map {
                        // The first slot is the optional old price and the second is the price to
                        // pay. Each value goes through toInt before formatPrice, and its currency
                        // sign is appended after a space.
                        Pair(it.first?.run {
                            "${formatPrice(value.toInt().toString())} $currencySign"
                        }, "${formatPrice(it.second.value.toInt().toString())} ${it.second.currencySign}")
                    }
        }
    }
}
