/*
 * This ViewModel drives the consultation-started popup. On creation it loads consultation details
 * by order id, keeps the raw details and publishes a mapped model as screen state. Two consent
 * LiveData values are driven through the isConsentAccepted setter and changeConsent. The actions
 * showAgreements and openChat use the stored details and do nothing until loading succeeds.
 * openChat accepts the consent document first when that is required, and only then navigates to
 * the chat.
 */
package ru.velnevan.app.ui.consultation_started

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.consultations.ConsultationDetails
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.accept_documents.AcceptDocumentsService
import ru.velnevan.app.ui.chat.ChatScreen
import ru.velnevan.app.ui.documents.details.DocumentDetailsScreen

class ViewModel(
    private val orderId: Long,
    private val dialogsManager: DialogsManager,
    private val consultationsRepository: ConsultationsRepository,
    private val acceptDocumentsService: AcceptDocumentsService,
    private val translationsRepository: TranslationsRepository,
    private val screensManager: ScreensManager,
    private val consultationStartedToPresModelMapper: ConsultationStartedToPresModelMapper
) : RxViewModel() {

    /**
     * Starts as Loading and becomes Content on load success. openChat sets it back to Loading, and
     * an acceptance error restores Content.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    /**
     * Set inside the load chain before mapping. Both actions check isInitialized before they read
     * it.
     */
    private lateinit var loadedConsultation: ConsultationDetails

    private val _showAcceptConfirm = MutableLiveData(true)
    val showAcceptConfirm: LiveData<Boolean> = _showAcceptConfirm

    private val _toggleAcceptAgreements = MutableLiveData(true)
    val toggleAcceptAgreements: LiveData<Boolean> = _toggleAcceptAgreements

    /**
     * Backing value for isConsentAccepted, starting as true until the load result overrides it.
     */
    private var isAccept = true

    // Consent state; every change is published to showAcceptConfirm
    var isConsentAccepted: Boolean
        get() = isAccept
        set(value) {
            isAccept = value
            // The getter reads back isAccept, so the value published here is the value just set.
            _showAcceptConfirm.postValue(this.isConsentAccepted)
        }

    init {
        loadConsultation()
    }

    private fun loadConsultation() = launchRx {
        consultationsRepository
            .loadConsultationDetails(orderId)
            .flatMap { consultationDetails ->
                loadedConsultation = consultationDetails
                // Stores the details as a side effect and passes them on unchanged to the mapper.
                Single.just(consultationDetails)
            }
            .map { consultationStartedToPresModelMapper.map(it) }
            .compose(getIoToMainComposer().single())
            .subscribe(::loadConsultationSuccess, ::loadConsultationError)

    }

    private fun loadConsultationSuccess(model: ConsultationPresModel) {
        _screenState.postValue(ScreenState.Content(model))
        // Assigning through the property also posts showAcceptConfirm. changeConsent(false) then
        // posts the same value to toggleAcceptAgreements without flipping it, so if
        // userIdsAccepted is false, both LiveData values become false.
        isConsentAccepted = model.userIdsAccepted
        changeConsent(false)
    }

    private fun loadConsultationError(error: Throwable) {
        dialogsManager.showMessageError(error, StringCodes.ERROR_REQUEST)
    }

    fun showAgreements() {
        // This guard is what makes the documentPublicId!! below hold.
        if (!::loadedConsultation.isInitialized || loadedConsultation.documentPublicId == null) return
        screensManager.showScreen(
            DocumentDetailsScreen.newInstance(
                loadedConsultation.documentPublicId!!,
                translationsRepository.findTranslationInCache(
                    "confirmation.of.consent.title"
                )
            )
        )
    }

    fun openChat() {
        if (!::loadedConsultation.isInitialized) return

        // Loading is posted on both branches. Only the acceptance error path puts Content back.
        _screenState.postValue(ScreenState.Loading)

        // The document is accepted first only when the consultation is today, not yet accepted and
        // has a document id. Otherwise the chat opens at once.
        if (loadedConsultation.isToday && loadedConsultation.userIdsAccepted.not() &&
            loadedConsultation.documentPublicId != null
        ) {
            launchRx {
                acceptDocumentsService
                    .acceptDocument(
                        loadedConsultation.documentPublicId!!,
                        loadedConsultation.id
                    )
                    .compose(getIoToMainComposer().completable())
                    .subscribe(::acceptDocumentsSuccess, ::acceptDocumentsError)
            }
        } else {
            screensManager.closeUntil(ConsultationStartedPopup::class.java, true)
            // This is the same navigation as acceptDocumentsSuccess: a ChatScreen built from the
            // chat id and consultation id, tagged with its class name.
            screensManager.showScreen(
                ChatScreen.newInstance(loadedConsultation.chatId, loadedConsultation.id),
                tag = ChatScreen::class.java.name
            )
        }
    }

    private fun acceptDocumentsError(error: Throwable) {
        // The content is rebuilt from the stored details so the screen does not stay on Loading.
        _screenState.postValue(
            ScreenState.Content(consultationStartedToPresModelMapper.map(loadedConsultation))
        )
        // The failure is reported through the same error dialog as a failed load.
        loadConsultationError(error)
    }

    private fun acceptDocumentsSuccess() {
        screensManager.closeUntil(ConsultationStartedPopup::class.java, true)
        screensManager.showScreen(
            ChatScreen.newInstance(loadedConsultation.chatId, loadedConsultation.id),
            tag = ChatScreen::class.java.name
        )
    }

    fun changeConsent(value: Boolean) {
        // True flips the consent, which also posts showAcceptConfirm, while false leaves it as is.
        // For example, with consent true, changeConsent(true) posts false to both LiveData values.
        if(value) {
            this.isConsentAccepted = !this.isConsentAccepted
        }
        _toggleAcceptAgreements.postValue(this.isConsentAccepted)
    }

}
