/*
 * Runs a four-digit PIN entry screen: digits collect in pinCode, and the fourth triggers a check
 * through PinCodeService. On success it marks the PIN confirmed, posts NextStep and starts any
 * pending consultation rating; a biometric callback runs the same steps. Screen state starts as
 * Loading and becomes Content from the cached profile, then is posted again after the medcard list
 * loads from the server. refreshDots republishes the dot pattern after each change to pinCode.
 * forgotPassword logs out and also posts NextStep.
 */
package ru.velnevan.app.ui.pin.enter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.relationships.Relationship
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.boimetric.BiometricService
import ru.velnevan.app.models.services.pin_code.PinCodeService
import ru.velnevan.app.models.services.rate_complete_consultation.RateCompleteConsultationService

class ViewModel(
        private val pinCodeService: PinCodeService,
        private val dialogsManager: DialogsManager,
        private val profileRepository: ProfileRepository,
        private val translationsRepository: TranslationsRepository,
        private val userAuthorizationService: UserAuthorizationService,
        private val medcardsRepository: MedcardsRepository,
        private val rateCompleteConsultationService: RateCompleteConsultationService,
        private val biometricService: BiometricService,
        private val profileToPresModelMapper: ProfileToPresModelMapper
) : RxViewModel() {

    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    private val _setFingerprintButtonVisibility = MutableLiveData<Boolean>(false)
    val setFingerprintButtonVisibility: LiveData<Boolean> = _setFingerprintButtonVisibility

    private val _refreshDots = MutableLiveData<List<Boolean>>()
    val refreshDots: LiveData<List<Boolean>> = _refreshDots

    /**
     * Read once at construction; when it is null, neither init nor the medcard load posts Content,
     * so the state stays Loading.
     */
    private val profile = profileRepository.getProfileFromCache()

    private var pinCode = ""

    companion object {
        private const val PIN_CODE_LENGTH = 4
    }

    init {
        refreshDots()

        if (profile != null) {
            _screenState.postValue(ScreenState.Content(profileToPresModelMapper.map(profile)))
        }
        // Set once here from the service's current answer and not re-evaluated later.
        _setFingerprintButtonVisibility.postValue(biometricService.isBiometricAvailable())

        loadProfileFromMedcard()
    }

    private fun loadProfileFromMedcard() {
        launchRx {
            medcardsRepository.loadMedcardsFromServer()
                    .flatMap {
                        // first throws when no medcard has relationship ID_I, and that error goes
                        // into the same retry path as network failures.
                        Single.just(it.first { it.relationship.id == Relationship.ID_I })
                    }
                    .retryWhen {
                        // Each upstream error is delayed one second and then resubscribes the
                        // whole chain, with no limit on attempts.
                        it.delay(1, TimeUnit.SECONDS)
                    }
                    .compose(getIoToMainComposer()
                            .single()
                    )
                    .subscribe({
                        if (profile != null) {
                            // The avatar is copied from the matched medcard photo and saved before
                            // Content is posted, so the mapper sees the new avatar.
                            profile.avatar = it.photo
                            profileRepository.saveChanges(profile)
                        }
                        if (profile != null) {
                            _screenState.postValue(ScreenState.Content(profileToPresModelMapper.map(profile)))
                        }
                    }, {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    })
        }
    }

    fun onNumberInput(number: Int) {
        // Input after four digits is not appended; for example, with "123", pressing 4 gives
        // "1234" and the check below runs in the same call.
        if (pinCode.length < PIN_CODE_LENGTH) {
            pinCode += number
            refreshDots()
        }
        if (pinCode.length == PIN_CODE_LENGTH) {
            // A correct PIN is not cleared, so any later digit skips the append and runs this
            // check again.
            if (pinCodeService.checkPinCode(pinCode)) {
                AnalyticalService.trackEvent(MetricType.AUTH_TRY_SUCCESS.value)
                pinCodeService.setPinCodeConfirm()
                _screenEvent.postValue(ScreenEvent.NextStep)
                rateCompleteConsultationService.startRateConsultationIfItExists()
            } else {
                AnalyticalService.trackEvent(MetricType.AUTH_TRY_FAIL.value)
                // Cleared and the dots reset before the notification, so the next attempt starts
                // from an empty code.
                pinCode = ""
                refreshDots()
                dialogsManager.showNotification(
                        translationsRepository.findTranslationInCache("enterpin.wrongcode")
                )
            }
        }
    }

    fun onDeleteClicked() {
        if (pinCode.isNotEmpty()) {
            // Drops the last digit; the isNotEmpty guard keeps the count from going negative.
            pinCode = pinCode.take(pinCode.length - 1)
            refreshDots()
        }
    }

    fun forgotPassword() {
        launchRx {
            userAuthorizationService.logout()
                    .compose(getIoToMainComposer().completable())
                    .subscribe({
                        // Posts the same NextStep event as a correct PIN.
                        _screenEvent.postValue(ScreenEvent.NextStep)
                    }, {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    })
        }
    }

    fun onFingerprintClicked() {
        createBiometricPrompt()
    }

    private fun refreshDots() {
        // Fills dots from the left; pinCode "12" gives [true, true, false, false].
        _refreshDots.postValue((0 until PIN_CODE_LENGTH).map { it < pinCode.length })
    }

    private fun createBiometricPrompt() {
        // The lambda repeats the success steps of onNumberInput without the analytics event.
        biometricService.createBiometricPrompt {
            pinCodeService.setPinCodeConfirm()
            _screenEvent.postValue(ScreenEvent.NextStep)
            rateCompleteConsultationService.startRateConsultationIfItExists()
        }
    }
}
