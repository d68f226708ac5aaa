/*
 * Backs the form for creating a medcard. Each input handler writes into the shared
 * CreateMedcardData held by createMedcardService, mirrors the displayed value into LiveData, and
 * then asks the service whether the ready button may be enabled. Birthday, sex and relationship
 * are picked in popups shown through screensManager, and each popup reports back through a
 * callback assigned before it is shown. Construction resets the service, so the form always starts
 * from empty data.
 */
package ru.velnevan.app.ui.create_medcard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File
import org.joda.time.LocalDate
import ru.velnevan.app.base.photo_picker.PhotoPicker
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.create_medcard.CreateMedcardService
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.ui.create_medcard.sex.SexPopup
import ru.velnevan.app.ui.date_picker.DatePickerPopup
import ru.velnevan.app.ui.select_relationships.SelectRelationshipsPopup

class ViewModel(
    private val createMedcardService: CreateMedcardService,
    private val photoPicker: PhotoPicker,
    private val screensManager: ScreensManager,
    private val translationsRepository: TranslationsRepository,
    private val dateTimeFormatter: DateTimeFormatter
) : androidx.lifecycle.ViewModel() {

    /**
     * Stays null until a photo is picked; the same File is stored in the service data.
     */
    private val _emcPhoto = MutableLiveData<File?>(null)
    val emcPhoto: LiveData<File?> = _emcPhoto

    /**
     * Starts false, and init replaces it right away with the service's verdict on the freshly
     * reset data.
     */
    private val _readyButtonEnabled = MutableLiveData(false)
    val readyButtonEnabled: LiveData<Boolean> = _readyButtonEnabled

    /**
     * Holds the formatted text for display, while the LocalDate itself lives in the service data.
     */
    private val _birthdayDate = MutableLiveData("")
    val birthdayDate: LiveData<String> = _birthdayDate

    private val _gender = MutableLiveData("")
    val gender: LiveData<String> = _gender

    private val _relationships = MutableLiveData("")
    val relationships: LiveData<String> = _relationships

    /**
     * Reset must run before the refresh so the button state reflects the cleared data and not
     * leftovers from an earlier form.
     */
    init {
        createMedcardService.reset()
        refreshReadyButtonEnabledState()
    }

    fun changePhoto() {
        photoPicker.pickPhoto {
            createMedcardService.createMedcardData.photo = it
            _emcPhoto.value = it
            refreshReadyButtonEnabledState()
        }
    }

    fun onSurnameChanged(surname: String) {
        createMedcardService.createMedcardData.surname = surname
        refreshReadyButtonEnabledState()
    }

    fun onNameChanged(name: String) {
        createMedcardService.createMedcardData.name = name
        refreshReadyButtonEnabledState()
    }

    fun onLastNameChanged(lastName: String) {
        createMedcardService.createMedcardData.lastName = lastName
        refreshReadyButtonEnabledState()
    }

    /**
     * The picker allows dates from 100 years ago up to today and preselects the birthday already
     * chosen, if any.
     */
    fun onSelectBirthdayClicked() {
        val datePicker = DatePickerPopup.newInstance(
            translationsRepository.findTranslationInCache("select.birthday.title"),
            translationsRepository.findTranslationInCache("birthday.select.button"),
            LocalDate.now().minusYears(100),
            LocalDate.now(),
            createMedcardService.createMedcardData.birthday
        )
        // Set before showScreen so a selection is never missed; it stores the raw date and shows
        // its human-readable form.
        datePicker.onDateSelected = {
            createMedcardService.createMedcardData.birthday = it
            _birthdayDate.value = dateTimeFormatter.toHumanReadableFormat(it, true)
            refreshReadyButtonEnabledState()
        }
        screensManager.showScreen(datePicker)
    }

    fun onSelectGenderClicked() {
        val sexPopup = SexPopup()
        sexPopup.onSexSelected = {
            createMedcardService.createMedcardData.sex = it
            _gender.value = it.title
            refreshReadyButtonEnabledState()
        }
        screensManager.showScreen(sexPopup)
    }

    /**
     * Passes the chosen sex code, or null when no sex is picked yet, so the relationship list can
     * depend on it.
     */
    fun onSelectRelationshipsClicked() {
        val relationshipsPopup =
            SelectRelationshipsPopup.newInstance(createMedcardService.createMedcardData.sex?.code)
        relationshipsPopup.onRelationshipSelected = {
            createMedcardService.createMedcardData.relationship = it
            _relationships.value = it.name
            refreshReadyButtonEnabledState()
        }
        screensManager.showScreen(relationshipsPopup)
    }

    fun onAddressChanged(address: String) {
        createMedcardService.createMedcardData.address = address
        refreshReadyButtonEnabledState()
    }

    /**
     * Every change funnels through here; the rules for readiness are kept entirely by the service.
     */
    private fun refreshReadyButtonEnabledState() {
        _readyButtonEnabled.value = createMedcardService.isReadyForCreate()
    }
}
