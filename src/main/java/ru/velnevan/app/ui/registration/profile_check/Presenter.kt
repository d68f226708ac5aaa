/*
 * Runs a registration step where the user reviews profile fields from ConfirmProfileFieldsService,
 * edits some of them through pickers, accepts agreements, and then either verifies a contact phone
 * or saves the fields. On creation it clears the phone service's contact phone and code,
 * subscribes to phone confirmations, sets toolbar texts by flavor, and loads the fields with
 * retries. Every edit is written into the field service, and that service's canBeSaved, together
 * with the agreements flag, enables the next button. Saving runs a fixed chain of server calls and
 * then navigates by flavor; a phone confirmation triggers the same save path.
 */
package ru.velnevan.app.ui.registration.profile_check

import io.reactivex.Single
import java.util.concurrent.TimeUnit
import org.joda.time.LocalDate
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.dialogs.single_picker.SinglePickerDrumPopup
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.recycler_view_adapters.DrumRecyclerViewAdapter
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.registration.ProfileFieldCode
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.confirm_phone.ConfirmPhoneService
import ru.velnevan.app.models.services.confirm_profile_fields.ConfirmProfileFieldsService
import ru.velnevan.app.models.services.confirm_profile_fields.ProfileField
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.models.services.push_token.DeliverPushTokenService
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService
import ru.velnevan.app.ui.date_picker.DatePickerPopup
import ru.velnevan.app.ui.documents.DocumentsScreen
import ru.velnevan.app.ui.documents.DocumentsSource
import ru.velnevan.app.ui.lead_to_esia.LeadToEsiaPopup
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.registration.confirm_phone.ConfirmPhoneRegistrationScreen
import ru.velnevan.app.ui.registration.select_region.SelectRegionRegistrationScreen

class Presenter(view: View) : MvpPresenter<View>(view), KoinComponent {

    companion object {
        /**
         * Compared with ProfileField.code: the "phone" field's value becomes the main phone, and
         * edits to "phone_contact" are copied into the phone service.
         */
        private const val FIELD_CODE_PHONE = "phone"
        private const val FIELD_CODE_CONTACT_PHONE = "phone_contact"
    }

    /**
     * Changed only by toggleAcceptAgreements and starts false, so the next button stays disabled
     * until the user toggles it once, even if every field can be saved.
     */
    private var agreementsAccepted = false

    private val profileRepository: ProfileRepository by inject()
    private val confirmPhoneService: ConfirmPhoneService by inject()
    private val dialogsManager: DialogsManager by inject()
    private val confirmProfileFieldsService: ConfirmProfileFieldsService by inject()
    private val showSupportPhonesService: ShowSupportPhonesService by inject()
    private val flavorsProvider: FlavorsProvider by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val chatAssistantRepository: ChatAssistantRepository by inject()
    private val dateTimeFormatter: DateTimeFormatter by inject()
    private val medcardsRepository: MedcardsRepository by inject()
    private val deliverPushTokenService: DeliverPushTokenService by inject()

    private val profileFieldToPresModelMapper = ProfileFieldToPresModelMapper()

    /**
     * Raw fields from the last successful load; gender clicks look up the field definition here,
     * so they need the load to have finished, because first throws when nothing matches.
     */
    private var loadedFields: List<ProfileField> = emptyList()

    override fun onCreate() {
        // Clears contact phone and code before anything else so that values from an earlier pass
        // do not carry into this screen.
        confirmPhoneService.contactPhone = ""
        confirmPhoneService.code = ""
        // Subscribed before the fields load, so a confirmation that arrives later still starts the
        // save.
        subscribeOnPhoneConfirmed()

        // Every flavor other than OMS gets the doctor-near title with the subtitle and the
        // data-mismatch button hidden; only OMS shows them.
        if (flavorsProvider.getFlavor() != Flavor.OMS) {
            //Для doctornear
            view?.setToolbarTitle(translationsRepository.findTranslationInCache("registration.data.title.doctor.near"))
            view?.setSubTitleVisibility(false)
            view?.setDataNotSameButtonVisibility(false)
        } else {
            //Для омса
            view?.setToolbarTitle(translationsRepository.findTranslationInCache("checkesia.title"))
            view?.setSubTitleVisibility(true)
            view?.setDataNotSameButtonVisibility(true)
        }

        loadProfileFields()
    }

    fun showSupportPhones() {
        showSupportPhonesService.showSupportPhonesSelector()
    }

    /**
     * The service is updated before the button refresh so that canBeSaved sees the new value;
     * contact phone edits are also mirrored so that verification uses the typed number.
     */
    fun onProfileFieldChanged(code: String, value: String) {
        confirmProfileFieldsService.changeFieldValue(code, value)

        if (code == FIELD_CODE_CONTACT_PHONE) {
            confirmPhoneService.contactPhone = value
        }

        refreshNextButtonEnabledState()
    }

    fun onProfileFieldClicked(code: String) {
        if (code == ProfileFieldCode.GENDER.value) {
            val genderField = loadedFields.first { it.code == code }
            // A gender field with null or empty items opens no picker at all.
            genderField.items?.takeIf { it.isNotEmpty() }?.let { items ->
                val popup = SinglePickerDrumPopup.newInstance(
                    genderField.name ?: "",
                    null,
                    translationsRepository.findTranslationInCache("popup.select.item.save"),
                    false
                )
                val genderModels = items.map {
                    DrumRecyclerViewAdapter.Model.Value(
                        it.name,
                        it.id
                    )
                }
                popup.setDialogItemList(
                    genderModels,
                    3
                )
                // The item id goes into the service while the view shows the item's display value,
                // so the stored value and the shown text differ.
                popup.onConfirm = {
                    confirmProfileFieldsService.changeFieldValue(code, it.id.toString())
                    view?.changeFieldValue(code, it.value)
                }

                screensManager.showScreen(popup)
            }
        } else if (code == ProfileFieldCode.BIRTHDAY.value) {
            val popup = DatePickerPopup.newInstance(
                translationsRepository.findTranslationInCache("select.birthday.title"),
                translationsRepository.findTranslationInCache("birthday.select.button"),
                LocalDate.now().minusYears(100),
                LocalDate.now(),
                LocalDate.now()
            )
            // The same formatted string is both stored and shown, so the service receives the
            // human-readable date text rather than a LocalDate.
            popup.onDateSelected = {
                confirmProfileFieldsService.changeFieldValue(
                    code,
                    dateTimeFormatter.toHumanReadableDaysMonthYears(it)
                )
                view?.changeFieldValue(
                    code,
                    dateTimeFormatter.toHumanReadableDaysMonthYears(it)
                )
            }

            screensManager.showScreen(popup)
        }
    }

    fun onWrongDataClicked() {
        screensManager.showScreen(LeadToEsiaPopup())
    }

    fun showDocuments() {
        screensManager.showScreen(DocumentsScreen.newInstance(DocumentsSource.REGISTRATION.value, null))
    }

    /**
     * Flips the flag, then recomputes the button and redraws the checkbox, so all three stay in
     * step.
     */
    fun toggleAcceptAgreements() {
        agreementsAccepted = !agreementsAccepted
        refreshNextButtonEnabledState()
        view?.refreshAcceptAgreementState(agreementsAccepted)
    }

    fun confirmProfile() {
        // When verification is needed, only the phone is sent here and the code screen opens; the
        // fields are saved later, once phoneConfirmedSubject emits. Otherwise the fields are saved
        // at once.
        if (confirmPhoneService.needToVerifyPhone()) {
            // The request is started inside the callback given to the loader call, and doFinally
            // hides the loader after either success or error.
            view?.setSendPhoneForVerificationLoaderVisibility(true) {
                compositeDisposable.add(
                    confirmPhoneService.sendPhoneForVerify()
                        .compose(composer.completable())
                        .doFinally { view?.setSendPhoneForVerificationLoaderVisibility(false) }
                        .subscribe(
                            {
                                screensManager.showScreen(ConfirmPhoneRegistrationScreen())
                            },
                            {
                                dialogsManager.showMessageError(
                                    it,
                                    StringCodes.ERROR_REQUEST
                                )
                            }
                        )
                )
            }
        } else {
            sendFields()
        }
    }

    private fun loadProfileFields() {
        compositeDisposable.add(
            confirmProfileFieldsService.loadProfileFields()
                .flatMap {
                    loadedFields = it

                    // If there is no phone field or its value is null, mainPhone keeps whatever it
                    // held before.
                    it.firstOrNull { it.code == FIELD_CODE_PHONE }
                        ?.value
                        ?.let {
                            confirmPhoneService.mainPhone = it
                        }

                    Single.just(it)
                }
                .map { it.map { profileFieldToPresModelMapper.map(it) } }
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .compose(composer.single())
                .subscribe(
                    {
                        // The button and checkbox state are refreshed before the fields are drawn
                        // and the content is shown.
                        refreshNextButtonEnabledState()
                        view?.refreshAcceptAgreementState(agreementsAccepted)
                        view?.refreshProfileFields(it)
                        view?.showContent()
                    },
                    {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    }
                )
        )
    }

    /**
     * Both conditions are required: the service must accept the current values and the agreements
     * must be accepted.
     */
    private fun refreshNextButtonEnabledState() {
        view?.setNextButtonEnabled(
            confirmProfileFieldsService.canBeSaved() && agreementsAccepted
        )
    }

    /**
     * Steps run in order: save the updates, reload the user profile with its result discarded,
     * load chat-assistant availability, then load medcards; a failure at any step skips the rest
     * and shows the error dialog.
     */
    private fun sendFields() {
        view?.setSendPhoneForVerificationLoaderVisibility(true) {
            compositeDisposable.add(
                confirmProfileFieldsService.saveUpdates()
                    .andThen(profileRepository.loadUserProfile())
                    .ignoreElement()
                    .andThen(chatAssistantRepository.loadIsChatAssistantAvailable())
                    .andThen(medcardsRepository.loadMedcardsFromServer().ignoreElement())
                    .compose(composer.completable())
                    .doFinally {
                        // Push token delivery is attempted whether the chain succeeded or failed.
                        deliverPushTokenService.startSendPushTokenIfNeed()
                        view?.setSendPhoneForVerificationLoaderVisibility(false)
                    }
                    .subscribe(
                        {
                            // OMS moves on to region selection and keeps this screen; FRANCHISE
                            // and DOCTOR_NEAR close this screen before opening PIN creation; any
                            // other flavor stays here.
                            when (flavorsProvider.getFlavor()) {
                                Flavor.OMS ->
                                    screensManager.showScreen(SelectRegionRegistrationScreen())
                                Flavor.FRANCHISE, Flavor.DOCTOR_NEAR -> {
                                    closeScreen()
                                    screensManager.showScreen(CreatePinCodeScreen())
                                }
                                else -> {}
                            }
                        },
                        {
                            dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                        }
                    )
            )
        }
    }

    /**
     * Every emission runs a full save; the subscription lives in compositeDisposable, so it ends
     * along with the presenter's other subscriptions.
     */
    private fun subscribeOnPhoneConfirmed() {
        compositeDisposable.add(
            confirmPhoneService.phoneConfirmedSubject
                .compose(composer.observable())
                .subscribe {
                    sendFields()
                }
        )
    }
}
