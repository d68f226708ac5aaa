/*
 * Loads one clinic by id when created and exposes it through screenState as mapped content. When
 * the user asks for doctors, it picks the Appeal or Doctors route from the clinic and chat
 * availability, then puts the content back. The clinic field is the state shared by both steps,
 * and the route step does nothing until loading has found a clinic.
 */
package ru.velnevan.app.ui.clinic_info

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.clinic.Clinic
import ru.velnevan.app.models.data.clinic.repository.ClinicRepository
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.ui.clinic.ClinicToPresModelMapper

class ViewModel(
    private val selectedClinicId: Long,
    private val clinicRepository: ClinicRepository,
    private val clinicFilterRepository: ClinicFilterRepository,
    private val chatAssistantRepository: ChatAssistantRepository,
    private val clinicToPresModelMapper: ClinicToPresModelMapper
) :
    RxViewModel() {
    /**
     * Set only when the repository returns a clinic, so checkingAvailabilityDoctors first checks
     * that it is initialized.
     */
    private lateinit var clinic: Clinic
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    /**
     * Read once at construction, so later changes in chat availability do not affect the route
     * chosen.
     */
    private val chatAvailability = chatAssistantRepository.isChatAvailable()

    init {
        loadInfo()
    }

    private fun loadInfo() {
        // A null result leaves the state at Loading and the clinic unset.
        clinicRepository.getClinic(selectedClinicId)?.let {
            clinic = it
            // postValue delivers the content later on the main thread, so this is usable while the
            // view model is being built.
            _screenState.postValue(
                ScreenState.Content(item = clinicToPresModelMapper.map(clinic))
            )
        }
    }

    fun checkingAvailabilityDoctors() {
        if (!::clinic.isInitialized) return
        // The shared filter settings receive this clinic id before routing, so a screen that reads
        // them sees this clinic.
        clinicFilterRepository.filterSettings.clinicId = selectedClinicId
        // Example: no doctors and chat available gives Appeal, while doctors available, or no
        // chat, gives Doctors.
        if (!clinic.doctorsAvailable && chatAvailability) {
            _screenState.value = ScreenState.Appeal
        } else {
            _screenState.value = ScreenState.Doctors
        }
        // The route is delivered at once; the clinic is then the state again, so a view that
        // observes anew shows it instead of opening the route once more.
        _screenState.value = ScreenState.Content(item = clinicToPresModelMapper.map(clinic))
    }
}
