/*
 * Drives a shop screen that shows product categories and products as widget lists, publishing
 * screen state, one-shot events and re-filtered product lists through LiveData. At creation it
 * shows cached data when both caches are non-empty and then reloads from the server; otherwise it
 * goes straight to the server. Category clicks toggle a filter and re-map the last loaded products
 * locally, without a network call. A buy click either sends an anonymous user to login and defers
 * the purchase until login completes, or goes on at once to a bank-card event or a direct
 * purchase, chosen by price.
 */
package ru.velnevan.app.ui.main.shop

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Single

import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.shop.ShopProductCategory
import ru.velnevan.app.models.data.shop.ShopProductShortInfo
import ru.velnevan.app.models.data.shop.repository.ShopRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.buy_product.BuyProductService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.models.services.refresh_id.RefreshId
import ru.velnevan.app.utils.logErrorAndRetry
import ru.velnevan.app.widgets.category.CategoryItemWidget
import ru.velnevan.app.widgets.product.shop.ProductItemWidget
import ru.velnevan.app.widgets.product.shop.ShopProductPresModel

/**
 * preSelectedCategoryId is read only in init; the selection that changes later is kept in
 * selectedCategoryId.
 */
class ViewModel(
    private var preSelectedCategoryId: Long? = null,
    private val shopRepository: ShopRepository,
    private val userAuthorizationService: UserAuthorizationService,
    private val loginByPhoneService: LoginByPhoneService,
    private val buyProductService: BuyProductService,
    private val mainScreenContentService: MainScreenContentService,
    private val dialogsManager: DialogsManager,
    private val refreshId: RefreshId,
    private val shopProductToPresModelMapper: ShopProductToPresModelMapper,
    private val productsCategoryToPresModelMapper: ProductsCategoryToPresModelMapper,
) : RxViewModel() {

    /**
     * Starts as Loading and is only ever replaced by Content; load errors go to dialogsManager,
     * not to this state.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    /**
     * Carries navigation events (Product, BankCard, Login, Close) that the screen reacts to once
     * each.
     */
    internal val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    private var hasContent = false

    /**
     * Holds only product widgets; the category widgets are not re-mapped when the selection
     * changes.
     */
    private val _refreshProducts = MutableLiveData<List<WidgetItem>>()
    val refreshProducts: LiveData<List<WidgetItem>> = _refreshProducts

    /**
     * Raw data is kept so the category filter can be reapplied locally; the cache path clears and
     * refills these lists, while the server path replaces them with new lists.
     */
    private var loadedProducts: MutableList<ShopProductShortInfo> = mutableListOf()
    private var loadedCategories: MutableList<ShopProductCategory> = mutableListOf()

    /**
     * The pending purchase step to run after login; it is reset to a no-op after it runs, so a
     * later completion does not repeat it.
     */
    private var onAuthorizationCompleteAction: () -> Unit = {}

    /**
     * Null means no filter, so every product is shown.
     */
    private var selectedCategoryId: Long? = null

    init {
        // The constructor's category seeds the product filter. The category mapper is given the
        // current selection.
        preSelectedCategoryId?.let { selectedCategoryId = it }
        tryGetContentFromCache()
    }

    fun reloadProductsFromServer() {
        loadContentFromServer()
    }

    private fun tryGetContentFromCache() {
        val loadedProducts = shopRepository.getProductsShortInfoFromCache()
        val loadedCategories = shopRepository.getCategoriesFromCache()

        // If either cache is empty, the cached data is ignored entirely and only the server load
        // runs.
        if (loadedProducts.isNotEmpty() && loadedCategories.isNotEmpty()) {
            this@ViewModel.loadedProducts.clear()
            this@ViewModel.loadedProducts.addAll(loadedProducts)
            this@ViewModel.loadedCategories.clear()
            this@ViewModel.loadedCategories.addAll(loadedCategories)
            hasContent = true

            launchRx {
                // The mapping is wrapped in a Single so it goes through the same composer and
                // error handling as the server path.
                Single.create<ContentPresModel> {
                    val productsList = mapDataProduct(loadedProducts)
                    val categoryList = mapCategory(loadedCategories)
                    it.onSuccess(ContentPresModel(categoryList, productsList))
                }
                    .map { content ->
                        ScreenState.Content(content)
                    }
                    .compose(ioToMainComposer.single())
                    .logErrorAndRetry()
                    .subscribe({
                        _screenState.postValue(it)
                        // The server load starts only after the cached content is posted, so
                        // cached widgets appear first and are then replaced.
                        loadContentFromServer()
                    }, {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    })
            }
        } else {
            loadContentFromServer()
        }
    }

    private fun loadContentFromServer() {
        launchRx {
            val productsCategoriesSingle =
                shopRepository.loadProductsCategoriesFromServer()

            val allProductsSingle =
                shopRepository.loadAllProductsFromServer()

            // zip emits only when both requests succeed; a failure in either fails the combined
            // Single, which logErrorAndRetry then handles.
            Single.zip(productsCategoriesSingle, allProductsSingle) { categories, products ->
                this@ViewModel.loadedProducts = products.toMutableList()
                this@ViewModel.loadedCategories = categories.toMutableList()

                val productsList = mapDataProduct(products)
                val categoryList = mapCategory(categories)

                ContentPresModel(categoryList, productsList)
            }
                .logErrorAndRetry()
                .map {
                    ScreenState.Content(it)
                }
                .compose(ioToMainComposer.single())
                .subscribe({
                    _screenState.postValue(it)
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    private fun mapCategory(categories: List<ShopProductCategory>): List<WidgetItem> {
        return categories.map { categoryData ->
            val categoryPresModel =
                productsCategoryToPresModelMapper.map(categoryData, selectedCategoryId)
                    .apply {
                        // A click on any category goes through the toggle logic in
                        // onSelectedCategoryChanged.
                        onClick = {
                            onSelectedCategoryChanged(it.id)
                        }
                    }

            CategoryItemWidget(categoryPresModel)
        }
    }

    private fun mapDataProduct(products: List<ShopProductShortInfo>): List<WidgetItem> {
        val filterProducts = products
            .filter {
                if (selectedCategoryId == null) {
                    true
                } else {
                    // A product passes if any of its categories has the selected id; for example,
                    // categories [3, 7] with selection 7 is kept, and with selection 5 it is
                    // dropped.
                    it.categories.map { categories -> categories.id }.contains(selectedCategoryId)
                }
            }

        return filterProducts.map {
            val productPres = shopProductToPresModelMapper.map(it)
                .apply {
                    onClick = { item ->
                        _screenEvent.postValue(ScreenEvent.Product(item.id, item.imageUrl))
                    }

                    onClickBuy = { product ->
                        onBuyClicked(product)
                    }
                }

            ProductItemWidget(productPres)
        }
    }

    private fun subscribeOnAuthorizationComplete() {
        launchRx {
            loginByPhoneService.onAuthorizationCompleteSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    onAuthorizationCompleteAction()
                    onAuthorizationCompleteAction = {}
                }
        }
    }

    private fun onBuyClicked(product: ShopProductPresModel) {
        // An anonymous user must log in first, so the price-based choice is captured into the
        // pending action instead of being run now.
        if (userAuthorizationService.isAnonymAuthorized()) {
            onAuthorizationCompleteAction = {
                if (product.priceData > 0) {
                    _screenEvent.postValue(ScreenEvent.BankCard(product.id))
                } else {
                    buyProduct(product.id)
                }
            }

            // Subscribing before the Login event is posted lets a completion signal that arrives
            // after navigation reach the pending action.
            subscribeOnAuthorizationComplete()
            _screenEvent.postValue(ScreenEvent.Login)
        } else {
            if (product.priceData > 0) {
                _screenEvent.postValue(ScreenEvent.BankCard(product.id))
            } else {
                buyProduct(product.id)
            }
        }
    }

    /**
     * The optional card, promo code and emc values are passed through unchanged; on success the
     * main menu switches to MY_NOTES and the screen closes, and on error a dialog is shown.
     */
    fun buyProduct(productId: Long, bankCardId: Long? = null, promoCode: String? = null, emc: List<Long>? = null) {
        launchRx {
            buyProductService.buyProduct(productId, bankCardId, promoCode, emc)
                .compose(ioToMainComposer.single())
                .doFinally { }
                .subscribe({ product ->
                    mainScreenContentService.openMenu(MainScreenContentService.Menu.MY_NOTES)
                    _screenEvent.postValue(ScreenEvent.Close)

                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    private fun onSelectedCategoryChanged(categoryId: Long?) {
        // Toggles the filter: with 4 selected, clicking 4 clears it to null, while clicking 9
        // selects 9.
        selectedCategoryId = when (selectedCategoryId) {
            categoryId -> null
            else -> categoryId
        }

        // Sends 0 when no category is selected; otherwise the Long id is narrowed to Int.
        refreshId.refreshId(selectedCategoryId?.toInt() ?: 0)

        // Records the clicked id, even when the click cleared the selection.
        AnalyticalService.trackEvent(
            eventName = MetricType.GO_CATEGORY.value,
            eventKey = "Category",
            eventContent = categoryId.toString()
        )

        launchRx {
            // Re-filters the products from the last load, cache or server, with the new selection;
            // nothing is requested again.
            Single.create<List<WidgetItem>> { emitter ->
                emitter.onSuccess(mapDataProduct(loadedProducts))
            }
                .compose(ioToMainComposer.single())
                .subscribe({
                    _refreshProducts.postValue(it)
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }
}
