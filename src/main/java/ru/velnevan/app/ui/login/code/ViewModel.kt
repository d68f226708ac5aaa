/*
 * Backs a phone-login code-entry screen by exposing LiveData for screen state, one-shot events,
 * toolbar title, code field, text color and a resend timer. Typed code goes into the shared login
 * service and is submitted once it reaches the service's max length. Success emits NavigateUp, and
 * failure shows a notification, plus a text recolor when the server reports a wrong code. A
 * 60-second countdown controls when resend is offered. The inputChange flag links the resend flow
 * to the countdown's final button state.
 */
package ru.velnevan.app.ui.login.code

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.mvvm.SingleLiveEvent
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.utils.toErrorResponse

class ViewModel(
    private val loginByPhoneService: LoginByPhoneService,
    private val dialogsManager: DialogsManager,
    private val showSupportPhonesService: ShowSupportPhonesService,
    private val translationsRepository: TranslationsRepository,
    private val themeRepository: ThemeRepository,
) : RxViewModel() {

    /**
     * Starts as Loading(true), and init posts Loading(false) last. postValue calls made before the
     * main thread dispatches may collapse into one, so observers can miss earlier states posted
     * during init.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading(true))
    val screenState = _screenState as LiveData<ScreenState>

    private val _screenEvents = SingleLiveEvent<ScreenEvent>()
    val screenEvents = _screenEvents.asLiveData()

    private val _toolbarTitle = MutableLiveData<String>("")
    val toolbarTitle = _toolbarTitle as LiveData<String>

    private val _setCode = MutableLiveData<String>("")
    val setCode = _setCode as LiveData<String>

    private val _textColor = MutableLiveData<Int>(0)
    val textColor = _textColor as LiveData<Int>

    private val _refreshTime = MutableLiveData<String>("")
    val refreshTime = _refreshTime as LiveData<String>

    /**
     * Stays true until the first resend finishes. changeTextScreen then swaps the screen text once
     * and clears it, so every later countdown end shows ButtonVisibility(true, true).
     */
    private var inputChange = true

    /**
     * Read once from the translation cache at construction and reused for every text change.
     */
    private val title = translationsRepository.findTranslationInCache("confirmcode.enter.code.sms")

    private val resentCodeText =
        translationsRepository.findTranslationInCache("confirmcode.resendcode")


    init {
        // The toolbar shows the phone number rather than a translated title.
        _toolbarTitle.postValue(loginByPhoneService.phone)
        subscribeCode()
        startCountDownResendCodePossibility()
        checkCode()
        _screenState.postValue(ScreenState.Loading(false))
    }

    fun onPhoneClicked() {
        // Fills the field only when the service already holds a server-sent code, and otherwise
        // does nothing.
        val code = loginByPhoneService.serverReceivedCode
        if (code != null) {
            _setCode.postValue(code)
        }
    }

    // Fills in the code received from the server after a short delay
    private fun checkCode() {
        val code = loginByPhoneService.serverReceivedCode
        if (code != null) {
            (Handler(Looper.getMainLooper())).postDelayed({
                _setCode.postValue(code)
            }, 5000)
        }
    }

    fun onCodeChanged(code: String) {
        // The service's stored value is checked, not the argument. With codeMaxLength 4, "123"
        // waits and "1234" submits. Each later change that again reaches 4 characters submits
        // again.
        loginByPhoneService.code = code
        if (loginByPhoneService.code.length == loginByPhoneService.codeMaxLength) {
            sendCode()
        }
    }

    fun resendCode() {
        // The timer restarts before the request goes out, so the resend option is hidden even if
        // the request fails.
        startCountDownResendCodePossibility()
        // Because changeTextScreen runs in doFinally, the field is cleared and the text swapped
        // after both success and error.
        launchRx {
            loginByPhoneService.resendCode()
                .compose(getIoToMainComposer().completable())
                .doFinally { changeTextScreen() }
                .subscribe(
                    {},
                    {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    })
        }
    }

    private fun changeTextScreen() {
        _setCode.postValue("")
        if (inputChange) {
            _screenState.postValue(ScreenState.TextChange(title, resentCodeText))
            inputChange = false
        }
    }

    fun showSupportPhones() {
        showSupportPhonesService.showSupportPhonesSelector()
    }

    private fun sendCode() {
        // Content(true) marks a request in flight, and only the error path posts Content(false).
        _screenState.postValue(ScreenState.Content(true))
        launchRx {
            loginByPhoneService.sendCode()
                .compose(getIoToMainComposer().completable())
                .subscribe(
                    {
                        // NavigateUp is sent only on success.
                        _screenEvents.postValue(ScreenEvent.NavigateUp)
                    },
                    { e ->
                        _screenState.postValue(ScreenState.Content(false))
                        // When the error cannot be parsed into a server response, nothing is
                        // recolored and the notification gets an empty message.
                        val errorResponse = e.toErrorResponse()
                        val error = errorResponse?.data?.error

                        if (errorResponse != null) {
                            // Highlight the entered code when the server rejects it
                            if (error?.code == ERROR_CODE_WRONG_CODE) {
                                // Uses the theme's ACCENT2 color, or a fixed red when the theme
                                // has none.
                                _textColor.postValue(
                                    themeRepository.findColor(ColorCodes.ACCENT2)
                                    ?: "#FF3C41".parseColor()
                                )
                            }
                        }
                        // Runs for every failure, with or without a parsed server error.
                        dialogsManager.showNotification(
                            errorResponse?.data?.error?.message ?: "",
                            Toast.LENGTH_LONG
                        )
                    }
                )
        }

    }

    // Counts down the seconds until the code can be requested again
    private fun startCountDownResendCodePossibility() {
        launchRx {
            // Emits 1..60 with each item held back one second, so after the map the first tick at
            // 1 s shows 59 and the tick at 60 s shows 0.
            Observable.range(1, RESEND_CODE_DELAY)
                .concatMap {
                    Observable.just(it).delay(1, TimeUnit.SECONDS)
                }
                .map { RESEND_CODE_DELAY - it }
                .compose(getIoToMainComposer().observable())
                .doOnSubscribe {
                    // Shows "00:60" before the first tick. padStart keeps two digits, so 9 becomes
                    // "00:09".
                    _refreshTime.postValue("00:" + RESEND_CODE_DELAY.toString().padStart(2, '0'))
                    _screenState.postValue(ScreenState.ButtonVisibility(false, true))
                }
                .subscribe {
                    _refreshTime.postValue("00:" + it.toString().padStart(2, '0'))
                    // Only the final tick, at 60 s, reveals the resend button.
                    if (it == 0) {
                        _screenState.postValue(
                            ScreenState.ButtonVisibility(true, !inputChange)
                        )
                    }
                }
        }
    }

    private fun subscribeCode() {
        launchRx {
            // Codes pushed by the service fill the field the same way as manual entry. Whether
            // they get submitted depends on the view passing them back through onCodeChanged.
            loginByPhoneService.onCodeCompleteSubject
                .compose(getIoToMainComposer().observable())
                .subscribe {
                    _setCode.postValue(it)
                }
        }
    }

    companion object {
        /**
         * Length of the countdown in seconds, which also sets the timer's starting text.
         */
        private const val RESEND_CODE_DELAY = 60

        /**
         * Server error code that triggers the wrong-code text color.
         */
        private const val ERROR_CODE_WRONG_CODE = 312
    }

}
