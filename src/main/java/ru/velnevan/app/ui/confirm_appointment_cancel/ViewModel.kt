/*
 * Drives the popup that confirms an appointment cancel. On creation it publishes the appointment
 * details, and confirm() asks the service to cancel the order, with a loading state on while the
 * request runs. Success moves the screen to SelectAppointment, and failure shows an error dialog
 * through the dialogs manager. All state reaches the view through one LiveData.
 */
package ru.velnevan.app.ui.confirm_appointment_cancel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.confirm_appointment_cancel.ConfirmAppointmentCancelService

class ViewModel(
    private val doctorAvatar: String,
    private val doctorName: String,
    private val orderId: Long,
    private val appointmentTime: String,
    private val confirmAppointmentCancelService: ConfirmAppointmentCancelService,
    private val dialogsManager: DialogsManager
) : RxViewModel() {
    /**
     * Starts as Loading(false), which stays only until init replaces it with Content.
     */
    private val _screenState: MutableLiveData<ScreenState> =
        MutableLiveData(ScreenState.Loading(false))
    val screenState: LiveData<ScreenState>
        get() = _screenState

    init {
        loadInfo()
    }

    private fun loadInfo() {
        val prescriptionFull = DoctorAppointmentPresModel(
            doctorAvatar,
            doctorName,
            appointmentTime
        )
        // postValue hands the value to the main thread, so observers may briefly see the initial
        // Loading state first.
        _screenState.postValue(ScreenState.Content(prescriptionFull))
    }


    fun confirm() {
        launchRx {
            confirmAppointmentCancelService.cancelAppointment(orderId)
                .compose(ioToMainComposer.completable())
                .doOnSubscribe { nextStepLoader(true) }
                .subscribe(
                    {
                        nextStepLoader(false)
                        // Both posts run back to back, and LiveData may deliver only the last one,
                        // SelectAppointment.
                        showScreen()
                    },
                    { e ->
                        nextStepLoader(false)
                        dialogsManager.showMessageError(e, StringCodes.ERROR_REQUEST)
                    }
                )
        }
    }

    private fun nextStepLoader(value: Boolean) {
        _screenState.postValue(ScreenState.Loading(value))
    }


    private fun showScreen() {
        _screenState.postValue(ScreenState.SelectAppointment)
    }
}
