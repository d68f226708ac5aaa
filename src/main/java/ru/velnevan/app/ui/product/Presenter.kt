/*
 * Presenter for a product screen: on creation it loads the product for the given id and optional
 * order, maps it to a presentation model and pushes it to the view. It also listens for doctor
 * like-status events and keeps the view's doctor list in step with them. The loaded product is
 * kept in a lateinit field, which the navigation methods read, so they need the load to have
 * succeeded first. Sharing opens a two-group popup whose item codes decide whether the medcard
 * selection screen is shown.
 */
package ru.velnevan.app.ui.product

import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.items_popup.ItemsPopup
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.product.Product
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.doctors.LikeDoctorService
import ru.velnevan.app.models.services.products.ProductService
import ru.velnevan.app.ui.product_document.ProductDocumentsScreen
import ru.velnevan.app.ui.select_medcards_for_product.SelectMedcardsForProductScreen
import ru.velnevan.app.ui.telecheckup.TelecheckupScreen
import ru.velnevan.app.utils.logErrorAndRetry
import ru.velnevan.app.widgets.product.doctor.ProductDoctorPresModel
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup

class Presenter(
    view: View,
    private val productId: Long,
    private val orderId: Long?
) : MvpPresenter<View>(view), KoinComponent {

    /**
     * Set only inside the load chain, so calling showTelecheckupSteps or showDocumentScreen before
     * the load completes throws UninitializedPropertyAccessException.
     */
    private lateinit var product: Product

    private val productService: ProductService by inject()
    private val likeDoctorService: LikeDoctorService by inject()
    private val themeRepository: ThemeRepository by inject()
    private val translationsRepository: TranslationsRepository by inject()

    private val productToPresModelMapper = ProductToPresModelMapper()

    /**
     * Holds the same model instances the view was given, so like events can mutate them in place
     * before refreshDoctors.
     */
    private val mLoadedDoctors: MutableList<ProductDoctorPresModel> = mutableListOf()

    override fun onCreate() {
        loadProductInfo()
        subscribeOnDoctorLikeStatusChanged()
    }

    fun showTelecheckupSteps() {
        screensManager
            .showScreen(TelecheckupScreen.newInstance(product.orderId))
    }

    fun showDocumentScreen() {
        screensManager
            .showScreen(ProductDocumentsScreen.newInstance(product.documents))
    }

    private fun loadProductInfo() {
        compositeDisposable.add(
            productService
                .loadProductFromServer(productId, orderId)
                .flatMap {
                    // Keep the loaded product for later screen navigation
                    product = it
                    // Stores the product before mapping so the subscriber below can read
                    // product.typeId and product.documents.
                    Single.just(it)
                }
                .map(productToPresModelMapper::map)
                .logErrorAndRetry()
                .compose(composer.single())
                .subscribe({ presModel ->
                    mLoadedDoctors.clear()
                    // Clearing first means a repeated load replaces the doctors instead of
                    // appending duplicates.
                    mLoadedDoctors.addAll(presModel.allowedDoctors)
                    // The steps view is visible only when typeId equals 2.
                    view?.setShowStepsViewVisibility(product.typeId == 2)
                    view?.showProductInfo(presModel)
                    // The documents card is shown only when documents is neither null nor empty.
                    view?.showCardDocuments(!product.documents.isNullOrEmpty())
                }, {}),
        )
    }

    /**
     * Sends the inverse of the current flag, so a liked doctor is sent false; the local model is
     * not touched here but through the subject handled in subscribeOnDoctorLikeStatusChanged.
     */
    fun likeDoctor(doctorItem: ProductDoctorPresModel) {
        compositeDisposable.add(
            likeDoctorService
                .setLikeStatus(doctorItem.id, !doctorItem.liked)
                .compose(composer.single())
                .subscribe({}, {}),
        )
    }

    private fun subscribeOnDoctorLikeStatusChanged() {
        compositeDisposable.add(
            likeDoctorService
                .onDoctorLikeStatusChangedSubject
                .compose(composer.observable())
                .subscribe {
                    // Each event pairs a doctor id with its new liked flag; every loaded doctor
                    // with that id is updated, and an unknown id changes nothing, though the view
                    // is still refreshed.
                    val doctors = mLoadedDoctors.filter { doctor -> doctor.id == it.first }
                    doctors.forEach { doctor -> doctor.liked = it.second }
                    view?.refreshDoctors(mLoadedDoctors)
                },
        )
    }

    fun onShareProduct() {
        screensManager.showScreen(ItemsPopup().apply {
            // Share group comes first, cancel group second.
            setItems(listOf(generateShareButtonGroup()) + listOf(generateCancelButtonGroup()))
            onItemSelected = { item ->
                when (item.code) {
                    ITEM_CODE_SHARE ->
                        screensManager.showScreen(
                            SelectMedcardsForProductScreen.newInstanceForOrder(orderId ?: product.orderId)
                        )
                    // Cancel needs no action here.
                    ITEM_CODE_CANCEL -> {}
                }
            }
        })
    }

    /**
     * Title comes from the translation cache by key and colour from the theme repository.
     */
    private fun generateShareButtonGroup(): DialogItemsGroup =
        DialogItemsGroup(
            listOf(
                DialogItem(
                    code = ITEM_CODE_SHARE,
                    title = translationsRepository.findTranslationInCache("product.share"),
                    textColor = themeRepository.findColor(ColorCodes.POLLAR6),
                    isLast = true,
                ),
            ),
        )

    private fun generateCancelButtonGroup(): DialogItemsGroup =
        DialogItemsGroup(
            listOf(
                DialogItem(
                    code = ITEM_CODE_CANCEL,
                    title = translationsRepository.findTranslationInCache("product.share.cancel"),
                    textColor = themeRepository.findColor(ColorCodes.POLLAR5),
                    isLast = true,
                ),
            ),
        )

    companion object {
        // These codes are matched against item.code in onShareProduct.
        private const val ITEM_CODE_SHARE = "ITEM_CODE_SHARE"
        private const val ITEM_CODE_CANCEL = "ITEM_CODE_CANCEL"
    }
}
