/*
 * Drives the doctor detail screen. On creation it loads the doctor from the server together with
 * that doctor's appointment options and maps both into one presentation model. It exposes the
 * loading or content state, the like flag and the visibility of the online and clinic sign-up
 * cards as LiveData. The like flag is kept in a private Boolean that three paths write: the server
 * load, the user's toggle and events from the like service's subject; each then posts it to
 * likeStatus. The screen data decides which appointment loader runs and whether the sign-up cards
 * may show at all.
 */
package ru.velnevan.app.ui.doctor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.doctor_appointent_info.DoctorAppointmentInfo
import ru.velnevan.app.models.data.doctor_appointent_info.repository.DoctorAppointmentInfoRepository
import ru.velnevan.app.models.data.doctors.DoctorDetails
import ru.velnevan.app.models.data.doctors.repository.DoctorsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.doctors.LikeDoctorService
import ru.velnevan.app.utils.logErrorAndRetry

class ViewModel(
        private val doctorData: DoctorScreenData,
        private val doctorsRepository: DoctorsRepository,
        private val likeDoctorService: LikeDoctorService,
        private val doctorAppointmentInfoRepository: DoctorAppointmentInfoRepository,
        private val dialogsManager: DialogsManager,
        private val doctorToPresModelMapper: DoctorToPresModelMapper
) : RxViewModel() {
    /**
     * Plain Boolean copy of the like state, so a toggle can invert the current value without
     * reading the nullable LiveData value.
     */
    private var mCurrentDoctorLikeStatus: Boolean = false

    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState>
        get() = _screenState

    private val _likeStatus = MutableLiveData(false)
    val likeStatus: LiveData<Boolean>
        get() = _likeStatus

    private val _cardOnline = MutableLiveData(false)
    val cardOnline: LiveData<Boolean>
        get() = _cardOnline

    private val _cardClinic = MutableLiveData(false)
    val cardClinic: LiveData<Boolean>
        get() = _cardClinic

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the LiveData
     * fields that the loads post into.
     */
    init {
        loadDoctorInfo()
        subscribeOnDoctorLikeStatusChanged()
    }

    fun changeLikeStatus() {
        // The flag is flipped and posted before the request, so the UI changes at once; the
        // request then sends the new value: false becomes true, and setLikeStatus(doctorId, true)
        // is sent.
        mCurrentDoctorLikeStatus = !mCurrentDoctorLikeStatus
        _likeStatus.postValue(mCurrentDoctorLikeStatus)
        launchRx {
            likeDoctorService
                    .setLikeStatus(doctorData.doctorId, mCurrentDoctorLikeStatus)
                    .compose(ioToMainComposer.single())
                    .subscribe(
                            {},
                            { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                    )
        }
    }

    private fun loadDoctorInfo() {
        launchRx {
            // zip subscribes to both sources and calls the mapper only when both succeed; an error
            // from either fails the zipped Single before logErrorAndRetry receives it.
            Single.zip(
                    doctorsRepository
                            .loadDoctorFromServer(doctorData.doctorId)
                            .flatMap {
                                // Side effect inside flatMap: the server's favourite flag is
                                // recorded as soon as the doctor arrives, before the appointment
                                // data is ready; the doctor itself passes through unchanged.
                                mCurrentDoctorLikeStatus = it.isFavorite
                                _likeStatus.postValue(mCurrentDoctorLikeStatus)
                                Single.just(it)
                            },
                    generateAppointmentTypesSource(),
                    BiFunction { doctor: DoctorDetails, appointmentsInfo: List<DoctorAppointmentInfo> ->
                        doctorToPresModelMapper.map(
                                doctor, doctorData.specializationId, appointmentsInfo
                        )
                    }
            )
                    .logErrorAndRetry()
                    .compose(ioToMainComposer.single())
                    .subscribe(
                            { model ->
                                _screenState.postValue(ScreenState.Content(model))
                                // Cards show only when the screen data allows sign-up. With
                                // showSignUp false, both cards stay false. With it true, the
                                // online card needs a non-null onlineAppointment and the clinic
                                // card a non-empty clinicAppointment list.
                                _cardOnline.postValue(
                                        doctorData.showSignUp && model.onlineAppointment != null
                                )
                                _cardClinic.postValue(
                                        doctorData.showSignUp && model.clinicAppointment.isNotEmpty()
                                )
                            },
                            {
                                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                            }

                    )
        }
    }

    private fun subscribeOnDoctorLikeStatusChanged() {
        launchRx {
            likeDoctorService
                    .onDoctorLikeStatusChangedSubject
                    .compose(ioToMainComposer.observable())
                    .subscribe {
                        // Each event carries a pair whose second element is taken as the new like
                        // state, so likes changed through the service also reach this screen.
                        mCurrentDoctorLikeStatus = it.second
                        _likeStatus.postValue(mCurrentDoctorLikeStatus)
                    }
        }
    }

    private fun generateAppointmentTypesSource(): Single<List<DoctorAppointmentInfo>> {
        return when {
            // A non-null telecheckupStepId selects the telecheckup loader, which takes the step id
            // in place of clinicId; otherwise the regular loader receives clinicId.
            doctorData.telecheckupStepId == null ->
                doctorAppointmentInfoRepository.loadDoctorAppointmentInfo(
                        doctorId = doctorData.doctorId,
                        specializationId = doctorData.specializationId,
                        appointmentTypeId = doctorData.appointmentTypeId,
                        clinicId = doctorData.clinicId
                )
            else -> doctorAppointmentInfoRepository.loadDoctorAppointmentInfoForTelecheckup(
                    doctorId = doctorData.doctorId,
                    specializationId = doctorData.specializationId,
                    telecheckupStepId = doctorData.telecheckupStepId,
                    appointmentTypeId = doctorData.appointmentTypeId
            )
        }
    }
}
