/*
 * Drives phone entry for login: each phone change updates LoginByPhoneService and the next-button
 * state, and login() sends the phone through that service. The selected country's mask decides
 * whether input is valid: a filled mask, or any non-empty text when the country has no mask. While
 * sendPhone runs, the UI is blocked and Loading is shown; success posts a LoginCode event and
 * failure shows an error dialog. A language change re-reads the country and republishes the locale
 * and country title.
 */
package ru.velnevan.app.ui.login.phone

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.countries.Country
import ru.velnevan.app.models.data.countries.repository.CountriesRepository
import ru.velnevan.app.models.data.locale.repository.LocaleRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.change_language.ChangeLanguageService
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService

class ViewModel(
    private val loginByPhoneService: LoginByPhoneService,
    private val dialogsManager: DialogsManager,
    private val countriesRepository: CountriesRepository,
    private val localeRepository: LocaleRepository,
    private val changeLanguageService: ChangeLanguageService,
    private val showSupportPhonesService: ShowSupportPhonesService,
    private val flavorsProvider: FlavorsProvider
) : RxViewModel() {

    /**
     * Last maskFilled value from onPhoneChanged; login() does nothing while it is false, unless
     * the country has no mask and a phone was entered.
     */
    private var maskComplete: Boolean = false

    /**
     * Starts as Loading so the view shows progress until init posts Content.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading(true))
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    private val _setNextButtonEnabled = MutableLiveData<Boolean>(false)
    val setNextButtonEnabled: LiveData<Boolean> = _setNextButtonEnabled

    /**
     * The newsletter agreement is shown only for the DOCTOR_NEAR flavor.
     */
    private val _setNewsAgreementsHidden =
        MutableLiveData<Boolean>(flavorsProvider.getFlavor() != Flavor.DOCTOR_NEAR)
    val setNewsAgreementsHidden: LiveData<Boolean> = _setNewsAgreementsHidden

    private val _refreshSelectedLanguage =
        MutableLiveData<String>(localeRepository.getSelectedLocale().uppercase())
    val refreshSelectedLanguage: LiveData<String> = _refreshSelectedLanguage

    private val _setUiBlocked = MutableLiveData<Boolean>(false)
    val setUiBlocked: LiveData<Boolean> = _setUiBlocked

    // Fallback country when the countries cache is empty
    private var selectedCountry = if (countriesRepository.getAllFromCache().isEmpty()) {
        // Used only when the cache is empty; because it has a mask, login needs a filled mask.
        Country(1, "Россия", "+7", "+7 ([000]) [000]-[00]-[00]")
    } else {
        // Otherwise the first cached country is selected; the cache is read twice here.
        countriesRepository.getAllFromCache().first()
    }
    private val _refreshSelectCountry = MutableLiveData<String>(selectedCountry.title)
    val refreshSelectCountry: LiveData<String> = _refreshSelectCountry

    /**
     * Resets the phone, code and newsletter status held in the login service before this screen's
     * input arrives.
     */
    init {
        loginByPhoneService.phone = ""
        loginByPhoneService.code = ""
        loginByPhoneService.newsletterStatus = null

        // A null mask becomes an empty string, which the view receives alongside the phone code.
        _screenState.postValue(
            ScreenState.Content(
                selectedCountry.phoneMask ?: "", selectedCountry.phoneCode
            )
        )
        subscribeOnLocaleChange()
    }

    fun setStatusSwitch(value: Boolean) {
        loginByPhoneService.newsletterStatus = value
    }

    fun showSupportPhones() {
        showSupportPhonesService.showSupportPhonesSelector()
    }

    /**
     * With a mask, a partly typed number gives maskFilled false and a disabled button; without a
     * mask, any non-empty text enables it.
     */
    fun onPhoneChanged(phone: String, maskFilled: Boolean) {
        loginByPhoneService.phone = phone
        maskComplete = maskFilled
        if (selectedCountry.phoneMask == null) {
            _setNextButtonEnabled.postValue(phone.isNotEmpty())
        } else {
            _setNextButtonEnabled.postValue(maskFilled)
        }
    }

    fun login() {
        // Repeats the button rule from onPhoneChanged, so an invalid phone is not sent even if
        // login() is called directly.
        if (maskComplete ||
            (selectedCountry.phoneMask == null && !loginByPhoneService.phone.isNullOrEmpty())
        ) {
            // Blocks the UI and shows Loading before subscribing; doFinally below undoes both.
            _setUiBlocked.postValue(true)
            _screenState.postValue(ScreenState.Loading(true))
            launchRx {
                // Success posts LoginCode; failure shows a request error dialog instead of the
                // event.
                loginByPhoneService.sendPhone()
                    .compose(ioToMainComposer.completable())
                    .doFinally {
                        _setUiBlocked.postValue(false)
                        _screenState.postValue(ScreenState.Loading(false))
                    }
                    .subscribe(
                        { _screenEvent.postValue(ScreenEvent.LoginCode) },
                        { error -> dialogsManager.showMessageError(error, StringCodes.ERROR_REQUEST) }
                    )
            }
        }
    }

    /**
     * Refreshes the language and country title on every emission of the language-change stream.
     */
    private fun subscribeOnLocaleChange() {
        launchRx {
            changeLanguageService.onLanguageChanged
                .compose(ioToMainComposer.observable())
                .subscribe {
                    // Re-reads the country by id so its title follows the new language; the
                    // current country is kept if that id is not in the cache.
                    countriesRepository.findInCache(selectedCountry.id)?.let { selectedCountry = it }
                    // The selected locale is uppercased for display, matching the initial value.
                    _refreshSelectedLanguage.postValue(localeRepository.getSelectedLocale().uppercase())
                    _refreshSelectCountry.postValue(selectedCountry.title)
                }
        }
    }

}
