/*
 * Presents an order-confirmation screen in one of two modes: laboratory mode when labId is given,
 * and consultation mode otherwise. onCreate starts the first load. confirmLab stores
 * analyzesOrder, and loadBasket stores orderInfo; each then maps its data to a presentation model
 * for the view. startBookConsultation then books through bookLab or bookConsultation. On success,
 * the view swaps the booking-info panel for the results panel; on error, it shows a dialog and
 * restores the confirm title. Because of lateinit, orderInfo must load before showAgreements or a
 * consultation booking, and createOrderResults exists only after a successful consultation
 * booking, which showPath needs.
 */
package ru.velnevan.app.ui.confirm_create_order

import io.reactivex.Flowable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import org.koin.core.component.inject
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.analyzes.AnalyzesOrder
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.order.OrderInfo
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.activities.StartActivitiesManager
import ru.velnevan.app.models.services.basket.BasketService
import ru.velnevan.app.models.services.basket.CreateOrderResults
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.ui.documents.DocumentsScreen
import ru.velnevan.app.ui.documents.DocumentsSource
import ru.velnevan.app.ui.main.MainScreen

/**
 * A non-null labId selects the laboratory flow, and then orderId and telecheckupStepId go unused.
 * Otherwise, a non-null telecheckupStepId sends both the load and the create through
 * TelecheckupService instead of BasketService.
 */
class Presenter(
        view: View,
        val orderId: String? = null,
        private val telecheckupStepId: Long?,
        private val labId: Long? = null
) : MvpPresenter<View>(view) {
    private val analysisRepository: AnalysisRepository by inject()
    private val dialogsManager: DialogsManager by inject()
    private val basketService: BasketService by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val startActivitiesManager: StartActivitiesManager by inject()
    private val telecheckupService: TelecheckupService by inject()
    private val mainScreenContentService: MainScreenContentService by inject()
    /**
     * Assigned inside the loadBasket chain when data arrives; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderInfo: OrderInfo
    /**
     * Set only by a successful bookConsultation, so showPath may be called only after that.
     */
    private lateinit var createOrderResults: CreateOrderResults
    private val orderInfoToPresModelMapper = OrderInfoToPresModelMapper()
    /**
     * Stays null until confirmLab returns, so showPathToLaboratory does nothing before the lab
     * order has loaded.
     */
    private var analyzesOrder: AnalyzesOrder? = null
    private var consultationBooked = false
    private val labInfoToPresModelMapper = LabInfoToPresModelMapper()

    override fun onCreate() {
        // The same labId check that picks the loading call also picks the button caption, so the
        // caption always matches the flow.
        if (labId != null) {
            confirmLab(labId)
            view?.setTextButton(translationsRepository.findTranslationInCache("order.created.laboratory.close"))
        } else {
            loadBasket(orderId)
            view?.setTextButton(translationsRepository.findTranslationInCache("recorded.button.title"))
        }
        view?.setTitle(translationsRepository.findTranslationInCache("confirm.order.title"))
    }

    fun showAgreements() {
        screensManager.showScreen(DocumentsScreen.newInstance(
                DocumentsSource.CONSULTATION.value,
                orderInfo.to?.doctorTimeSlot?.slotId
        ))
    }

    fun startBookConsultation() {
        // Booking starts from the callback passed with the loader request; each booking chain
        // hides the loader again in doFinally, on success and on error alike.
        view?.setLoaderVisibility(true) {
            if (labId != null) {
                bookLab(labId)
            } else {
                // The analytics event reads orderInfo, so this path needs loadBasket to have
                // succeeded first.
                AnalyticalService.trackEvent(
                        MetricType.DOCTOR_CONFIRM.value,
                        orderInfo.to?.doctor,
                        orderInfo.to?.specialization
                )
                bookConsultation()
            }
        }
    }

    /**
     * The menu is switched to MY_NOTES before the screens above MainScreen are closed, so the main
     * screen shows the notes when it reappears.
     */
    fun onBookResultOkClicked() {
        mainScreenContentService.openMenu(MainScreenContentService.Menu.MY_NOTES)
        screensManager.closeUntil(MainScreen::class.java)
    }

    fun showPath() {
        val latitude = createOrderResults.latitude
        val longitude = createOrderResults.longitude
        // The map opens only when the result has both coordinates; if either is null, the tap is
        // ignored.
        if (latitude != null && longitude != null) {
            startActivitiesManager.showLocationOnMap(latitude, longitude)
        }
    }

    fun showPathToLaboratory() {
        if (analyzesOrder?.laboratory?.latitude != null && analyzesOrder?.laboratory?.longitude != null) {
            startActivitiesManager
                    .showLocationOnMap(analyzesOrder?.laboratory?.latitude!!.toDouble(),
                            analyzesOrder?.laboratory?.longitude!!.toDouble()
                    )
        }
    }

    private fun bookLab(labId: Long) {
        // The title changes three times: "write down" while the request runs, "recorded" on
        // success, and back to the confirm title on failure so the user can retry.
        compositeDisposable.add(analysisRepository.postAnalyzesPayment(labId)
                .compose(composer.single())
                .doOnSubscribe {
                    view?.setTitle(
                            translationsRepository
                                    .findTranslationInCache("confirm.order.write.down"))
                }
                .doFinally {
                    view?.setLoaderVisibility(false)
                }
                .subscribe({ order ->
                    view?.setTitle(
                            translationsRepository
                                    .findTranslationInCache("recorded.title"))
                    // The returned order goes straight to the view without going through
                    // labInfoToPresModelMapper, unlike the confirm step.
                    view?.showLabBookingInfo(order)
                    view?.setBookResultsViewVisibility(true)
                    view?.setBookingInfoViewVisibility(false)
                }, {
                    // The error dialog uses the generic request-error code whatever the failure
                    // was.
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    view?.setTitle(translationsRepository.findTranslationInCache("confirm.order.title"))
                })
        )
    }

    private fun bookConsultation() {
        // The source comes from generateCreateOrderSource, so the same chain serves both basket
        // and telecheckup orders.
        compositeDisposable.add(generateCreateOrderSource()
                .compose(composer.single())
                .doOnSubscribe {
                    view?.setTitle(
                            translationsRepository
                                    .findTranslationInCache("confirm.order.write.down"))
                }
                .doFinally {
                    view?.setLoaderVisibility(false)
                }
                .subscribe({ createOrderResults ->
                    this.createOrderResults = createOrderResults
                    view?.setTitle(
                            translationsRepository
                                    .findTranslationInCache("recorded.title"))
                    view?.refreshBookResult(createOrderResults)
                    view?.setBookResultsViewVisibility(true)
                    view?.setBookingInfoViewVisibility(false)
                    consultationBooked = true
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    view?.setTitle(translationsRepository.findTranslationInCache("confirm.order.title"))
                })
        )
    }

    private fun confirmLab(labId: Long) {
        compositeDisposable.add(analysisRepository.postAnalyzesPaymentConfirm(labId)
                .flatMap {
                    analyzesOrder = it
                    Single.just(it)
                }
                .map { labInfoToPresModelMapper.map(it) }
                .compose(composer.single())
                .doFinally {
                    // Only the loader is reset here; the title keeps what onCreate set.
                    view?.setLoaderVisibility(false)
                }
                .subscribe(
                        { view?.refreshConfirmOrderInfo(it) },
                        { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }))
    }

    private fun loadBasket(orderId: String?) {
        compositeDisposable.add(
                generateLoadInfoSource(orderId)
                        .flatMap {
                            orderInfo = it
                            Single.just(it)
                        }
                        .map { orderInfoToPresModelMapper.map(it) }
                        // retry the load a few times, one second apart
                        .retryWhen { errors ->
                            var attempts = 0
                            errors.flatMap { error ->
                                if (++attempts > 3) Flowable.error<Long>(error)
                                else Flowable.timer(1, TimeUnit.SECONDS)
                            }
                        }
                        .compose(composer.single())
                        .doFinally {
                            view?.setLoaderVisibility(false)
                        }
                        .subscribe(
                                { view?.refreshConfirmOrderInfo(it) },
                                { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }))
    }

    private fun generateCreateOrderSource(): Single<CreateOrderResults> {
        // A null telecheckupStepId means a basket order identified by orderId, which may itself be
        // null.
        return if (telecheckupStepId == null) {
            basketService.createOrder(orderId)
        } else {
            telecheckupService.createOrder(telecheckupStepId)
        }
    }

    private fun generateLoadInfoSource(orderId: String?): Single<OrderInfo> {
        // This uses the same telecheckupStepId test as generateCreateOrderSource, so loading and
        // creating always use the same service.
        return if (telecheckupStepId == null) {
            basketService.getBasket(orderId)
        } else {
            telecheckupService.loadOrderInfo(telecheckupStepId)
        }
    }

    /**
     * This does the same navigation as onBookResultOkClicked and is used as the close action in
     * laboratory mode.
     */
    fun closeLab() {
        mainScreenContentService.openMenu(MainScreenContentService.Menu.MY_NOTES)
        screensManager.closeUntil(MainScreen::class.java)
    }
}
