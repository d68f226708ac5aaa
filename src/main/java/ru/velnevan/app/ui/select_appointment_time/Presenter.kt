/*
 * Drives the screen for picking a doctor's appointment time and starting a booking from the chosen
 * slot. On creation it loads the calendar days that have slots, then loads the slots for the
 * selected date; each calendar day change clears the selection and reloads the slots. The fields
 * mSelectedDate, selectedSlot and loadedSlots are shared by the calendar, slot-click and booking
 * paths. Booking either sends an anonymous user to authorization and then medcard selection, or
 * adds the slot to a basket and opens the confirmation or the card-payment screen depending on
 * whether the slot is free.
 */
package ru.velnevan.app.ui.select_appointment_time

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.threeten.bp.LocalDate
import retrofit2.HttpException
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.slots.AppointmentSlot
import ru.velnevan.app.models.data.slots.repository.AppointmentSlotsRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.basket.BasketService
import ru.velnevan.app.models.services.calendar.CalendarService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.refresh_id.RefreshId
import ru.velnevan.app.models.services.telecheckups.TelecheckupLocalBasket
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.ui.authorization_suggest.AuthorizationSuggestWrapperFragment
import ru.velnevan.app.ui.confirm_create_order.ConfirmCreateOrderPopup
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import ru.velnevan.app.ui.select_medcard.SelectMedcardPopup
import ru.velnevan.app.utils.toErrorResponse
import ru.velnevan.app.utils.toJodaLocalDate
import ru.velnevan.app.widgets.appointment_time.Slot
import java.util.concurrent.TimeUnit

/**
 * The constructor values are passed unchanged to every repository request; a null
 * telecheckupStepId selects the server basket when booking, and a non-null one selects the local
 * telecheckup basket.
 */
class Presenter(
    view: View,
    private val doctorId: Long,
    private val specializationId: Long,
    private val appointmentTypeId: Long,
    private val clinicId: Long?,
    private val telecheckupStepId: Long?
) : MvpPresenter<View>(view), KoinComponent {

    /**
     * Koin resolves these dependencies lazily through inject(), on first access rather than at
     * construction.
     */
    private val appointmentSlotsRepository: AppointmentSlotsRepository by inject()
    private val basketService: BasketService by inject()
    private val dialogsManager: DialogsManager by inject()
    private val userAuthorizationService: UserAuthorizationService by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val loginByPhoneService: LoginByPhoneService by inject()
    private val telecheckupService: TelecheckupService by inject()
    private val calendarService: CalendarService by inject()

    private val localDateToDayWithEventPresentModelMapper =
        LocalDateToDayWithEventPresentModelMapper()

    private val appointmentSlotToPresModelMapper =
        AppointmentSlotToPresModelMapper()

    private val appointmentSlotToCreateOrderTextMapper =
        AppointmentSlotToCreateOrderTextMapper()

    /**
     * Slots are loaded for today until the calendar service reports another day.
     */
    private var mSelectedDate = LocalDate.now()
    /**
     * A null value keeps the book button disabled; it is cleared on every day change.
     */
    private var selectedSlot: AppointmentSlot? = null
    /**
     * Domain slots from the latest load, kept so that a view Slot id can be mapped back to its
     * AppointmentSlot.
     */
    private val loadedSlots = arrayListOf<AppointmentSlot>()
    private val refreshId : RefreshId by inject()

    /**
     * Holds the current slot request so that a new request can cancel it.
     */
    private var disposableLoadSlots: Disposable? = null
    private var disposableAuthorizationComplete: Disposable? = null
    /**
     * Set before subscribeOnAuthorizationComplete, and run once authorization finishes.
     */
    private var onAuthorizationCompleteAction: (() -> Unit)? = null

    override fun onCreate() {
        view?.setConsultationLengthViewVisibility(appointmentTypeId == 1L)
        // The calendar subscription is set up before the date load, so day changes are handled
        // from the start.
        subscribeOnCalendarDay()
        loadAppointmentDates()
    }

    override fun onDestroy() {
        // Cancels a slot load that is still running when the screen is destroyed.
        if (disposableLoadSlots?.isDisposed == null || disposableLoadSlots?.isDisposed == false) {
            disposableLoadSlots?.dispose()
        }

        super.onDestroy()
    }

    /**
     * Also re-entered after a medcard is chosen in a popup, so the basket request is repeated with
     * the new medcard.
     */
    fun startCreateOrder() {
        AnalyticalService.trackEvent(MetricType.SELECT_REGISTER.value, doctorId.toString(), specializationId.toString())

        if (userAuthorizationService.isAnonymAuthorized()) {
            onAuthorizationCompleteAction = { selectMedcard() }
            subscribeOnAuthorizationComplete()
            screensManager.showScreen(
                AuthorizationSuggestWrapperFragment.newInstance(
                    translationsRepository.findTranslationInCache("authorize.suggest.text")
                )
            )

        } else {
            // The request runs in the visibility callback, and doFinally hides the loader after
            // either success or error.
            view?.setConfirmAppointmentLoaderVisibility(true) {
                compositeDisposable.add(
                    generateAddSlotInBasketSource()
                        .compose(composer.single())
                        .doFinally { view?.setConfirmAppointmentLoaderVisibility(false) }
                        .subscribe({ isFree ->
                            if (isFree) {
                                // The telecheckup path always emits true, so it always reaches
                                // this popup, carrying its step id.
                                screensManager.showScreen(
                                    ConfirmCreateOrderPopup.newInstance(telecheckupStepId)
                                )

                            } else {
                                // A paid slot records its price for analytics and then moves on to
                                // bank card selection.
                                AnalyticalService.trackEvent(MetricType.SELECT_PAYMENT_TYPE.value, doctorId.toString(), selectedSlot?.price)
                                screensManager.showScreen(
                                    SelectBankCardScreen()
                                )
                            }
                        }, { error ->
                            if (error is HttpException) {

                                // The server error body is parsed; for codes 2000 to 2003 the
                                // server's own message is shown, or an empty string when it has
                                // none.
                                val errorResponse = error.toErrorResponse()
                                when (errorResponse?.data?.error?.code) {
                                    in 2000..2003 -> {
                                        dialogsManager.showNotification(
                                            errorResponse?.data?.error?.message ?: ""
                                        )
                                    }
                                    else -> when (errorResponse?.data?.error?.code) {

                                        // no adult medcard
                                        1038 -> {
                                            // Choosing a medcard in this popup reruns
                                            // startCreateOrder, which repeats the basket request.
                                            screensManager.showScreen(SelectMedcardPopup.newInstance(
                                                translationsRepository.findTranslationInCache("select.medcard.title"),
                                                null,
                                                SelectMedcardPopup.AgeGroup.ADULT)
                                                .apply { onMedcardChanged = { startCreateOrder() } })
                                        }

                                        // no child medcard
                                        1039 -> {
                                            screensManager.showScreen(SelectMedcardPopup.newInstance(
                                                translationsRepository.findTranslationInCache("select.medcard.child.dont.have.title"),
                                                translationsRepository.findTranslationInCache("select.medcard.child.description.title"),
                                                SelectMedcardPopup.AgeGroup.CHILD)
                                                .apply { onMedcardChanged = { startCreateOrder() } })
                                        }

                                        else -> {
                                            // Any other HTTP error code gets the same fixed text
                                            // as the non-HTTP branch below.
                                            dialogsManager.showNotification("Не удалось забронировать время")
                                        }
                                    }
                                }

                            } else {
                                dialogsManager.showNotification("Не удалось забронировать время")
                            }
                        })
                )
            }
        }
    }

    /**
     * Reached only after authorization completes; once a medcard is changed, the popups are closed
     * through closeUntil and the booking restarts.
     */
    private fun selectMedcard() {
        screensManager.showScreen(SelectMedcardPopup.newInstance(
            translationsRepository.findTranslationInCache("select.medcard.title"),
            translationsRepository.findTranslationInCache("select.medcard.child.description.title"),
            null,
            true)
            .apply { onMedcardChanged = { screensManager.closeUntil(SelectMedcardPopup::class.java,true); startCreateOrder() } })
    }

    fun onSlotClicked(slot: Slot) {
        // Clicking the slot that is already selected does nothing.
        if (selectedSlot?.id != slot.id) {
            // A clicked slot that is not in the most recently loaded list is ignored.
            selectedSlot = loadedSlots.firstOrNull { it.id == slot.id } ?: return
            // selectedSlot is non-null at this point because the lookup above returns early
            // otherwise, so this call enables the button.
            view?.setBookButtonEnabled(selectedSlot != null)
            view?.refreshBookButtonText(appointmentSlotToCreateOrderTextMapper.map(selectedSlot))
            refreshId.refreshId(slot.id.toInt())
        }
    }

    private fun loadSlotsForSelectedDay() {
        // Cancelling the previous request keeps a late response for a previously selected day from
        // replacing the slots of the current day.
        if (disposableLoadSlots?.isDisposed == null || disposableLoadSlots?.isDisposed == false) {
            disposableLoadSlots?.dispose()
        }

        view?.setLoadSlotsLoaderVisibility(true) {
            compositeDisposable.add(
                appointmentSlotsRepository.loadSlots(
                    doctorId = doctorId,
                    date = mSelectedDate.toJodaLocalDate(),
                    specializationId = specializationId,
                    appointmentTypeId = appointmentTypeId,
                    clinicId = clinicId,
                    telecheckupStepId = telecheckupStepId
                )
                    .flatMap {
                        // The cache is replaced before mapping, so onSlotClicked matches ids
                        // against exactly the list that the view is about to show.
                        loadedSlots.clear()
                        loadedSlots.addAll(it)
                        Single.just(it)
                    }.map { appointmentSlotToPresModelMapper.map(it) }
                    .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                    .compose(composer.single())
                    .doFinally { view?.setLoadSlotsLoaderVisibility(false) }
                    .subscribe(
                        { model ->
                            view?.refreshAvailableSlots(model)
                            // An empty slot list shows the no-slots view; a non-empty list hides
                            // it again.
                            view?.setNoSlotsAvailableViewVisibility(model.slots.isEmpty())
                        },
                        {
                        }
                    ).also { disposableLoadSlots = it }
            )
        }
    }

    /**
     * Called once, from onCreate; every error re-subscribes after a one-second delay, and slot
     * loading starts only after the dates arrive.
     */
    private fun loadAppointmentDates() {
        compositeDisposable.add(
            appointmentSlotsRepository.loadAppointmentDates(
                doctorId = doctorId,
                specializationId = specializationId,
                appointmentTypeId = appointmentTypeId,
                clinicId = clinicId,
                telecheckupStepId = telecheckupStepId
            ).map { it.map { localDateToDayWithEventPresentModelMapper.map(it) } }
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .compose(composer.single())
                .subscribe(
                    {
                        view?.refreshCalendarDaysWithEvents(it)
                        view?.showContent()
                        // No slot has been chosen yet at this point, so the button is disabled and
                        // its text comes from mapping a null slot.
                        view?.setBookButtonEnabled(selectedSlot != null)
                        view?.refreshBookButtonText(appointmentSlotToCreateOrderTextMapper.map(selectedSlot))
                        loadSlotsForSelectedDay()
                    },
                    {

                    }
                )
        )
    }

    private fun subscribeOnAuthorizationComplete() {
        // Removing the previous subscription keeps repeated booking attempts from stacking
        // handlers that would close several screens on one completion event.
        disposableAuthorizationComplete?.let { compositeDisposable.remove(it) }
        compositeDisposable.add(
            loginByPhoneService.onAuthorizationCompleteSubject
                .compose(composer.observable())
                .subscribe {
                    // Closes the top screen before running the stored action, which opens the
                    // medcard popup.
                    screensManager.closeTopScreen()
                    onAuthorizationCompleteAction?.invoke()
                }.also { disposableAuthorizationComplete = it }
        )
    }

    private fun generateAddSlotInBasketSource(): Single<Boolean> {
        // For example, when telecheckupStepId is null the server basket reports whether the slot
        // is free; when it is 5, the slot is only stored in the local telecheckup basket and the
        // result is true.
        return if (telecheckupStepId == null) {
            basketService.addSlotAndSpecializationToBasket(
                selectedSlot?.id ?: 0L,
                specializationId,
                appointmentTypeId
            ).map { it.isFree }
        } else {
            telecheckupService.basket =
                TelecheckupLocalBasket(
                    slotId = selectedSlot?.id ?: 0L,
                    specializationId = specializationId,
                    appointmentTypeId = appointmentTypeId
                )

            Single.just(true)
        }
    }

    /**
     * Each day emitted by the calendar service goes through onDayChanged.
     */
    private fun subscribeOnCalendarDay() {
        compositeDisposable.add(
            calendarService.onChangedCalendarDay
                .compose(composer.observable())
                .subscribe { onDayChanged(it) }
        )
    }

    /**
     * Clearing loadedSlots means clicks on slots from the previous day are ignored until the new
     * day's list arrives; the book button is disabled in the meantime.
     */
    private fun onDayChanged(date: LocalDate) {
        this.mSelectedDate = date
        this.selectedSlot = null
        this.loadedSlots.clear()

        view?.setBookButtonEnabled(selectedSlot != null)
        view?.refreshBookButtonText(appointmentSlotToCreateOrderTextMapper.map(selectedSlot))
        loadSlotsForSelectedDay()
    }
}
