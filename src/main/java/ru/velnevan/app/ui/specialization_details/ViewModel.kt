/*
 * Loads one specialization's details and its appointment types, combines them through the mapper
 * into a presentation model, and publishes that model as the screen state. Loading starts once,
 * from init, so it runs as soon as the ViewModel is built. When an appointment type is picked, the
 * shared clinic filter is reset and then filled with this specialization and that type. After
 * that, a navigation event is posted for type id 1 or 2.
 */
package ru.velnevan.app.ui.specialization_details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.appointment_types.repository.AppointmentTypesRepository
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.specializations.repository.SpecializationsRepository

class  ViewModel(
    private val specializationId: Long,
    private val specializationsRepository: SpecializationsRepository,
    private val appointmentTypesRepository: AppointmentTypesRepository,
    private val clinicFilterRepository: ClinicFilterRepository,
    private val dialogsManager: DialogsManager,
    private val specializationDetailsToPresModelMapper: SpecializationDetailsToPresModelMapper
) : RxViewModel() {

    /**
     * Starts as Loading and stays so if the load fails, because the error branch only shows a
     * dialog.
     */
    private val _screenState: MutableLiveData<ScreenState> = MutableLiveData(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent: MutableLiveData<ScreenEvent> = MutableLiveData()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    init {
        loadSpecializationFromServer()
    }

    /**
     * Resetting first keeps earlier filter choices from carrying over; the ids are stored even for
     * a type id with no matching event.
     */
    fun onOrderTypeClicked(appointmentTypeId: Long) {
        clinicFilterRepository.resetAllSettings()
        val filterSettings = clinicFilterRepository.filterSettings
        filterSettings.specializationId = specializationId
        filterSettings.appointmentTypeId = appointmentTypeId

        // Id 1 posts Doctors and id 2 posts Clinics; any other id posts nothing, so the screen
        // stays put.
        when(appointmentTypeId) {
            1L ->
                _screenEvent.postValue(ScreenEvent.Doctors)
            2L ->
                _screenEvent.postValue(ScreenEvent.Clinics)

            else -> {}
        }
    }

    private fun loadSpecializationFromServer() {
        launchRx {
            val specializations = specializationsRepository.loadSpecializationDetails(specializationId)
            val appointmentTypes = appointmentTypesRepository.loadAppointmentTypesForSpecialization(specializationId)
            // zip emits only when both requests succeed; a failure in either goes to the error
            // branch.
            Single.zip(specializations, appointmentTypes) { specializationDetails, appointmentTypes ->
                specializationDetailsToPresModelMapper.map(specializationDetails, appointmentTypes)
            }.compose(ioToMainComposer.single())
                .subscribe(
                    {
                        _screenState.postValue(ScreenState.Content(it))
                    },
                    {
                        // The state is left unchanged, so the screen keeps showing Loading.
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    }
                )
        }
    }

}
