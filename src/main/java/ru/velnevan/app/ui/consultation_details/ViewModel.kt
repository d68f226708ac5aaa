/*
 * Loads one consultation's details by id, keeps them for the screen's actions, and publishes a
 * presentation model through screenState. Reloads are triggered by appointment state changes, and
 * the doctor's like status is kept in step with changes reported by LikeDoctorService. Each user
 * action reads loadedConsultation to open a screen or run a request. Request errors are shown
 * through DialogsManager, and navigation goes through ScreensManager.
 */
package ru.velnevan.app.ui.consultation_details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Single

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.consultations.ConsultationDetails
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.accept_documents.AcceptDocumentsService
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.basket.BasketService
import ru.velnevan.app.models.services.doctors.LikeDoctorService
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.ui.chat.ChatScreen
import ru.velnevan.app.ui.confirm_appointment_cancel.ConfirmAppointmentCancelPopup
import ru.velnevan.app.ui.doctor.DoctorScreen
import ru.velnevan.app.ui.doctor.DoctorScreenData
import ru.velnevan.app.ui.order_document.ConsultationDocumentScreen
import ru.velnevan.app.ui.select_appointment_time.SelectAppointmentTimeScreen
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import ru.velnevan.app.utils.formatTo

class ViewModel(
    private val consultationId: Long,
    private val likeDoctorService: LikeDoctorService,
    private val consultationsRepository: ConsultationsRepository,
    private val dateTimeFormatter: DateTimeFormatter,
    private val acceptDocumentsService: AcceptDocumentsService,
    private val appointmentObserverService: AppointmentObserverService,
    private val dialogsManager: DialogsManager,
    private val basketService: BasketService,
    private val screensManager: ScreensManager,
    private val consultationDetailsToPresModelMapper: ConsultationDetailsToPresModelMapper
) : RxViewModel() {

    /**
     * Set only inside loadConsultation's stream. Any public action called before the first
     * successful load throws UninitializedPropertyAccessException, so actions assume the content
     * state is already shown.
     */
    private lateinit var loadedConsultation: ConsultationDetails

    /**
     * Local copy of the like status that changeLikeStatus flips. Each load sets it from
     * doctor.isFavorite, and each event from onDoctorLikeStatusChangedSubject overwrites it.
     */
    private var mCurrentDoctorLikeStatus = false

    /**
     * Guards subscribeOnDocumentSubscribed so it runs once, even though loadConsultation runs
     * again on every appointment state change.
     */
    private var mDocumentSubscriptionStarted = false

    /**
     * Starts as Loading and becomes Content after each successful load. If a load fails, an error
     * dialog appears and the state keeps its previous value.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    //LIKE STATUS

    private val _likeStatus = MutableLiveData(false)
    val likeStatus: LiveData<Boolean> = _likeStatus

    /**
     * The load starts first. Both subscriptions only react to later events, so their order does
     * not affect the initial content.
     */
    init {
        loadConsultation()
        subscribeOnDoctorLikeStatusChanged()
        subscribeOnChangeAppointmentState()
    }


    /**
     * Optimistic toggle: the flag flips and is posted right away, before the request runs. A
     * successful request does nothing more, and a failure only shows an error message.
     */
    fun changeLikeStatus() {
        mCurrentDoctorLikeStatus = !mCurrentDoctorLikeStatus
        _likeStatus.postValue(mCurrentDoctorLikeStatus)
        launchRx {
            likeDoctorService.setLikeStatus(loadedConsultation.doctor.id, mCurrentDoctorLikeStatus)
                .compose(ioToMainComposer.single())
                .subscribe({}, { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) })
        }
    }

    /**
     * The popup gets the photo, or an empty string when it is null, and a title such as
     * "Therapist, Ivanova". It also gets the time text: the readable date, then the slot start and
     * end as HH:mm, e.g. "<date>, 10:00-10:30".
     */
    fun cancelConsultation() {
        screensManager.showScreen(
            ConfirmAppointmentCancelPopup.newInstance(
                loadedConsultation.doctor.photo ?: "",
                "${loadedConsultation.specializationName}, ${loadedConsultation.doctor.lastName}",
                consultationId,
                "${dateTimeFormatter.toHumanReadableFormat(loadedConsultation.slot.slotDate)}, ${loadedConsultation.slot.slotTimeFrom.formatTo("HH:mm")}-${loadedConsultation.slot.slotTimeTo.formatTo("HH:mm")}"
            )
        )
    }

    fun openChat() {
        // A consultation for today whose documents are not yet accepted opens the document screen
        // first. If documentPublicId is null, no screen is opened. Any other case opens the chat
        // directly.
        if (loadedConsultation.isToday && !loadedConsultation.userIdsAccepted) {
            loadedConsultation.documentPublicId?.let {
                screensManager.showScreen(
                    ConsultationDocumentScreen.newInstance(
                        it,
                        loadedConsultation.id,
                        loadedConsultation.chatId
                    )
                )
            }
        } else {
            screensManager.showScreen(
                ChatScreen.newInstance(loadedConsultation.chatId, loadedConsultation.id),
                tag = ChatScreen::class.java.name
            )
        }
    }

    fun showChat() {
        // Unlike openChat, this passes the constructor's consultationId rather than
        // loadedConsultation.id.
        screensManager.showScreen(
            ChatScreen.newInstance(loadedConsultation.chatId, consultationId),
            tag = ChatScreen::class.java.name
        )
    }

    /**
     * Opens slot selection for a new appointment with the same doctor, specialization and
     * reception type.
     */
    fun createOrder() {
        screensManager.showScreen(
            SelectAppointmentTimeScreen.newInstance(
                loadedConsultation.doctor.id,
                loadedConsultation.specializationId,
                loadedConsultation.slot.receptionTypeId
            )
        )
    }

    /**
     * Adds the consultation's slot to the basket, then opens bank card selection on success. The
     * mapped isFree value is not used by the success handler.
     */
    fun payConsultation() {
        launchRx {
            basketService.addSlotAndSpecializationToBasket(
                loadedConsultation.slot.id,
                loadedConsultation.specializationId,
                loadedConsultation.slot.receptionTypeId
            )
                .map { it.isFree }
                .compose(ioToMainComposer.single())
                .subscribe({ screensManager.showScreen(SelectBankCardScreen()) }, { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) })
        }
    }

    private fun loadConsultation() {
        launchRx {
            consultationsRepository.loadConsultationDetails(consultationId)
                .flatMap {
                    loadedConsultation = it
                    mCurrentDoctorLikeStatus = it.doctor.isFavorite
                    Single.just(it)
                }
                .map { consultationDetailsToPresModelMapper.map(it) }
                .compose(ioToMainComposer.single())
                .subscribe({
                    // Only the first successful load starts the document subscription, because
                    // later reloads would otherwise add duplicate subscribers.
                    if (!mDocumentSubscriptionStarted) {
                        mDocumentSubscriptionStarted = true
                        subscribeOnDocumentSubscribed()
                    }
                    _screenState.postValue(ScreenState.Content(it))
                }, { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) })
        }
    }

    private fun subscribeOnDocumentSubscribed() {
        launchRx {
            acceptDocumentsService.onDocumentAcceptedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    // Events are pairs whose first element is compared with the consultation's
                    // documentPublicId. On a match, userIdsAccepted becomes true so that later
                    // openChat calls go straight to the chat, and the chat opens now.
                    if (it.first == loadedConsultation.documentPublicId) {
                        loadedConsultation.userIdsAccepted = true
                        screensManager.showScreen(
                            ChatScreen.newInstance(
                                loadedConsultation.chatId,
                                loadedConsultation.id
                            ),
                            tag = ChatScreen::class.java.name
                        )
                    }
                }
        }
    }

    private fun subscribeOnDoctorLikeStatusChanged() {
        launchRx {
            likeDoctorService.onDoctorLikeStatusChangedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    // The pair's second element is taken as the new status. The first element is
                    // not checked here.
                    mCurrentDoctorLikeStatus = it.second
                    _likeStatus.postValue(mCurrentDoctorLikeStatus)
                }
        }
    }

    private fun subscribeOnChangeAppointmentState() {
        launchRx {
            appointmentObserverService.onChangeAppointmentStateSubject
                .compose(ioToMainComposer.observable())
                .subscribe { loadConsultation() }
        }
    }

    fun showDoctorDetails() {
        // Doctors marked doctorFake have no details screen, so the tap is ignored.
        if (!loadedConsultation.doctorFake) {
            screensManager.showScreen(
                DoctorScreen.newInstance(
                    DoctorScreenData(
                        loadedConsultation.doctor.id,
                        loadedConsultation.specializationId
                    )
                )
            )
        }
    }

}
