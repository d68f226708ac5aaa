/*
 * Drives a shop product card screen. On creation it loads the product, registers it with the
 * analytics service and posts the mapped content to screenState; login prompts, medcard and bank
 * card selection, documents and closing are posted to screenEvent. A buy click either asks for
 * login first and resumes once the authorization subject emits, or goes straight to medcard
 * selection. The chosen medcards then lead to bank card entry for a priced product, or to a direct
 * purchase for a free one. emcSelected and showScreenDocument read loadedProduct, so they rely on
 * the initial load having succeeded.
 */
package ru.velnevan.app.ui.main.shop.productcard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.documents.DocumentShortInfo
import ru.velnevan.app.models.data.documents.repository.DocumentsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.product.Product
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.models.services.analytics.AnalyticService
import ru.velnevan.app.models.services.analytics.AnalyticalProduct
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.buy_product.BuyProductService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.models.services.products.ProductService
import ru.velnevan.app.utils.logErrorAndRetry

class ViewModel(
    private val productId: Long,
    private val productService: ProductService,
    private val buyProductService: BuyProductService,
    private val dialogsManager: DialogsManager,
    private val mainScreenContentService: MainScreenContentService,
    private val loginByPhoneService: LoginByPhoneService,
    private val userAuthorizationService: UserAuthorizationService,
    private val documentsRepository: DocumentsRepository,
    private val startActivitiesManager: StartActivitiesManager,
    private val analyticService: AnalyticService,
    private val shopProductToPresModelMapper: ShopProductToPresModelMapper
) : RxViewModel() {

    private var isProductsShowing = false

    /**
     * Assigned in the load chain before mapping, so any read before a successful load throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loadedProduct: Product

    /**
     * Starts as Loading, so the view shows a loader until Content arrives; if the load fails, the
     * state stays Loading and only an error dialog is shown.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    /**
     * True while a purchase request runs; doFinally in buyProduct resets it after success, error
     * or disposal.
     */
    private val _setBuyProductLoaderVisibility = MutableLiveData<Boolean>(false)
    val setBuyProductLoaderVisibility: LiveData<Boolean> = _setBuyProductLoaderVisibility



    /**
     * Holds the result of the latest document load; each load clears it before refilling.
     */
    private val loadedDocuments: MutableList<DocumentShortInfo> = mutableListOf()

    /**
     * Step to resume after login; it is reset to a no-op once run, so a later authorization
     * emission does not repeat it.
     */
    private var onAuthorizationCompleteAction: () -> Unit = {}

    init {
        loadProductFromServer(productId)
    }


    private fun loadProductFromServer(productId: Long) {
        launchRx {
            productService.loadProductFromServer(productId, null)
                    .flatMap {
                        // Side effects sit in flatMap so the product is stored and sent to
                        // analytics before it is mapped; the same value passes on unchanged.
                        loadedProduct = it
                        setAnalyticProduct(it)
                        return@flatMap Single.just(it)
                    }
                    .map {
                        return@map ScreenState.Content(shopProductToPresModelMapper.map(it))
                    }.logErrorAndRetry()
                    .compose(getIoToMainComposer().single())
                    .subscribe({screenState ->
                        _screenState.postValue(screenState)
                        // Set only on success; an error leaves it false.
                        isProductsShowing = true
                    }, {
                        // Shown after logErrorAndRetry has given up; the screen state is not
                        // changed here.
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    })
        }
    }



    fun onBuyClicked() {
        if (userAuthorizationService.isAnonymAuthorized()) {
            // Order matters: the action and subscription are set before the Login event is posted,
            // so the authorization signal finds something to run.
            onAuthorizationCompleteAction = { selectMedcardFromBuy() }
            subscribeOnAuthorizationComplete()
            _screenEvent.postValue(ScreenEvent.Login)
        } else {
            selectMedcardFromBuy()
        }
    }



    private fun selectMedcardFromBuy() {
        _screenEvent.postValue(ScreenEvent.SelectMedcards(productId))
    }

    fun emcSelected(listEmc: List<Long>) {
        // E.g. currentPrice 500 tracks SELECT_PAYMENT_TYPE with the product id and "500" and asks
        // for a bank card; currentPrice 0 buys at once with only the medcard ids.
        if (loadedProduct.priceData.currentPrice > 0) {
            AnalyticalService.trackEvent(MetricType.SELECT_PAYMENT_TYPE.value, loadedProduct.id.toString(), loadedProduct.priceData.currentPrice.toString())
            _screenEvent.postValue(ScreenEvent.BankCard(listEmc))
        }
        else {
            buyProduct(productId, emcIdList = listEmc)
        }
    }

    /**
     * Missing name or image URL becomes an empty string; both unitPrice and unitSalePrice come
     * from priceData.price.
     */
    private fun setAnalyticProduct(product: Product){
        analyticService.setProduct(
            AnalyticalProduct(
                productId = product.id.toString(),
                orderId = product.orderId.toString(),
                productName =   product.name ?: "",
                taxonomy = arrayOf("Product"),
                imageUrl = product.imageUrl ?: "",
                unitPrice = product.priceData.price.toDouble(),
                unitSalePrice = product.priceData.price.toDouble(),
                currency = "RUB"
            ))
    }


    fun buyProduct(productId: Long, bankCardId: Long? = null, promoCode: String? = null, emcIdList: List<Long>? = null) {
        // Posted before the request starts, so the loader appears even while the work waits on the
        // io thread.
        _setBuyProductLoaderVisibility.postValue(true)
        launchRx {
            buyProductService.buyProduct(productId, bankCardId, promoCode, emcIdList)
            .compose(getIoToMainComposer().single())
            .doFinally {
                _setBuyProductLoaderVisibility.postValue(false)
            }
            .subscribe({
                // On success it tracks the bought item's id, opens the SIGN_UP menu on the main
                // screen, then closes this card.
                AnalyticalService.trackEvent(MetricType.BOUGHT_PRODUCT.value, "", it.id.toString())
                mainScreenContentService.openMenu(MainScreenContentService.Menu.SIGN_UP)
                _screenEvent.postValue(ScreenEvent.Close)
            }, {
                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
            })
        }
    }



    private fun subscribeOnAuthorizationComplete() {
        launchRx {
            loginByPhoneService.onAuthorizationCompleteSubject
                .compose(getIoToMainComposer().observable())
                .subscribe {
                    // Runs the stored step on the main thread via the composer; when no login flow
                    // is pending, it is the no-op.
                    onAuthorizationCompleteAction()
                    onAuthorizationCompleteAction = {}
                }
        }
    }



    fun showScreenDocument(type: String) {
        launchRx {
            // Uses loadedProduct's id and partnerId rather than the constructor productId, so it
            // needs the product load to have finished.
            documentsRepository.loadDocumentsFromServer(loadedProduct.id, loadedProduct.partnerId, type)
                .flatMap { it ->
                    loadedDocuments.clear()
                    loadedDocuments.addAll(it)
                    return@flatMap Single.just(it)
                }.retryWhen { errors ->
                    // retry the load once, one second after the first failure; a second failure
                    // reaches the error handler
                    var retried = false
                    errors.flatMap { error ->
                        if (retried) {
                            Flowable.error<Long>(error)
                        } else {
                            retried = true
                            Flowable.timer(1, TimeUnit.SECONDS)
                        }
                    }
                }.compose(getIoToMainComposer().single())
                .subscribe({
                    // Exactly one document opens directly; zero or several show the partner's
                    // documents list.
                    if(it.size == 1) {
                        showScreenDocument(it.first())
                    }
                    else {
                        _screenEvent.postValue(ScreenEvent.Documents(loadedProduct.partnerId))
                    }
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }


    private fun showScreenDocument(document: DocumentShortInfo) {
        // A null or blank url opens the in-app document screen by id and title; otherwise the url
        // opens in a browser.
        if(document.url.isNullOrBlank()) {
            _screenEvent.postValue(ScreenEvent.Document(
                id = document.id,
                title = document.title
            ))
        }
        else {
            startActivitiesManager.openBrowser(document.url)
        }
    }
}
