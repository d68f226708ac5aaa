/*
 * Drives the expert details screen. On creation it fetches the expert for the given
 * specialization, maps it and publishes Content in place of the initial Loading state. Submitting
 * books an appointment with the same expert, shows a loader meanwhile and emits a Chat event on
 * success. Failures of either request go to the dialogs manager as a request error.
 */
package ru.velnevan.app.ui.doctor_expert

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Single

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.doctors_experts.repository.DoctorsExpertsRepository
import ru.velnevan.app.models.data.message_string.StringCodes

class ViewModel(
    private val specializationId: Long,
    private val expertId: Long,
    private val dialogsManager: DialogsManager,
    private val doctorsExpertsRepository: DoctorsExpertsRepository,
    private val doctorExpertDetailsPresModelMapper: DoctorExpertDetailsPresModelMapper
) : RxViewModel() {

    val screenState: LiveData<ScreenState> get() = _screenState
    /**
     * Starts as Loading so the screen shows progress before the first response arrives.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)

    val screenEvent: LiveData<ScreenEvent> get() = _screenEvent
    private val _screenEvent = MutableLiveData<ScreenEvent>()

    val submitLoaderVisibility: LiveData<Boolean> get() = _submitLoaderVisibility
    private val _submitLoaderVisibility = MutableLiveData<Boolean>(false)

    /**
     * Set as a side effect while loading and stays false until data arrives; it becomes true once
     * the loaded expert has any reviews.
     */
    var visibleRating = false

    init {
        loadExpertFromServer(expertId)
    }

    fun onSubmitClicked() {
        // Posted before the request starts. doFinally clears it on both success and error, so the
        // loader cannot stay visible.
        _submitLoaderVisibility.postValue(true)
        launchRx {
            doctorsExpertsRepository.appointmentDoctorExpert(expertId)
                .compose(getIoToMainComposer().completable())
                .doFinally { _submitLoaderVisibility.postValue(false) }
                .subscribe({
                    _screenEvent.postValue(ScreenEvent.Chat)
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    //region Networking
    private fun loadExpertFromServer(expertId: Long) =
        launchRx {
            doctorsExpertsRepository.loadDoctorExpertsFromServer(
                id = expertId,
                specializationId = specializationId
            )
                .flatMap { item ->
                    visibleRating = item.reviewCount != 0
                    // Wrapping in Single.just passes the item through unchanged after the rating
                    // flag is recorded.
                    Single.just(item)
                }
                .map(doctorExpertDetailsPresModelMapper::map)
                .compose(getIoToMainComposer().single())
                .subscribe({
                    _screenState.postValue(ScreenState.Content(it))
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    //endregion
}
