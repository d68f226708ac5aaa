/*
 * Drives a medical card screen: on creation it loads either the card with the given id or the main
 * card, then publishes it through LiveData and, unless consultations are locked, loads that card's
 * consultations into widget items. Deleting the card and replacing its photo both use the id the
 * server returned rather than the constructor argument, and each shows a full-screen loader until
 * its request ends. Clicking a consultation sends an analytics event with its type and posts a
 * navigation event.
 */
package ru.velnevan.app.ui.main.medcard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import java.io.File
import java.util.concurrent.TimeUnit
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.photo_picker.PhotoPicker
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.data.consultations.ConsultationType
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.change_medcard_photo.ChangeMedcardPhotoService
import ru.velnevan.app.models.services.delete_medcard.DeleteMedcardService
import ru.velnevan.app.widgets.consultation.ConsultationItemWidget

class ViewModel(
    private val medcardId: Long?,
    private val medcardsRepository: MedcardsRepository,
    private val photoPicker: PhotoPicker,
    private val deleteMedcardService: DeleteMedcardService,
    private val dialogsManager: DialogsManager,
    private val changeMedcardPhotoService: ChangeMedcardPhotoService,
    private val consultationsRepository: ConsultationsRepository,
    private val medcardToPresModelMapper: MedcardToPresModelMapper,
    private val consultationToPresModelMapper: ConsultationToPresModelMapper
) :
    RxViewModel() {

    /**
     * Set from the loaded card because medcardId may be null when the main card is requested;
     * holds 0 until the first load succeeds.
     */
    private var realMedcardId = 0L
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screeEvent: LiveData<ScreenEvent> = _screenEvent

    private val _refreshPhoto = MutableLiveData<File>()
    val refreshPhoto: LiveData<File> = _refreshPhoto

    private val _setLockConsultationsViewVisibility = MutableLiveData<Boolean>(false)
    val setLockConsultationsViewVisibility: LiveData<Boolean> = _setLockConsultationsViewVisibility

    private val _setFullScreenLoaderVisibility = MutableLiveData<Boolean>(false)
    val setFullScreenLoaderVisibility: LiveData<Boolean> = _setFullScreenLoaderVisibility
    /**
     * Keeps the last loaded consultations so a click handler that receives only an id can look up
     * the consultation's type.
     */
    private var consultationList: MutableList<Consultation> = mutableListOf()

    /**
     * Loading starts at construction, so screenState moves on from its initial Loading value
     * without any call from the view.
     */
    init {
        loadMedcardFromServer()
        AnalyticalService.trackEvent(MetricType.MEDICAL_CARD.value)
    }

    /**
     * The picked file is posted to the view before the upload starts, so the new image shows at
     * once; an upload error shows a message but does not reset the posted photo.
     */
    fun changePhoto() {
        photoPicker.pickPhoto {
            _refreshPhoto.postValue(it)
            loadNewPhotoToServer(it)
        }
    }

    private fun loadMedcardFromServer() {
        launchRx {
            generateLoadMedcardMethod()
                .flatMap {
                    // Records the id as a side effect and passes the card on unchanged.
                    realMedcardId = it.id
                    Single.just(it)
                }
                .map(medcardToPresModelMapper::map)
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .compose(getIoToMainComposer().single())
                .subscribe({
                    // When locked, only the lock view is shown and consultations are never
                    // requested; the Medcard state below is posted in both cases, and a later
                    // Content state from loadConsultations replaces it.
                    if (it.isLockConsultations) {
                        _setLockConsultationsViewVisibility.postValue(it.isLockConsultations)
                    } else {
                        loadConsultations()
                    }
                    _screenState.postValue(ScreenState.Medcard(it, true, it.relationshipVisibility))
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    private fun generateLoadMedcardMethod(): Single<Medcard> {
        // A null id loads the main card instead of a specific one.
        return if (medcardId != null)
            medcardsRepository.loadMedcardFromServer(medcardId)
        else
            medcardsRepository.loadMainMedcard()
    }

    fun deleteMedcard() {
        // Shown before the request; doFinally hides it after both success and error.
        _setFullScreenLoaderVisibility.postValue(true)
        launchRx {
            deleteMedcardService.deleteMedcard(realMedcardId)
                .compose(getIoToMainComposer().completable())
                .doFinally {
                    _setFullScreenLoaderVisibility.postValue(false)
                }
                .subscribe({
                    // A successful delete closes the screen.
                    _screenEvent.postValue(ScreenEvent.Close)
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    private fun loadNewPhotoToServer(photo: File) {
        _setFullScreenLoaderVisibility.postValue(true)
        launchRx {
            changeMedcardPhotoService.changePhoto(realMedcardId, photo)
                .compose(getIoToMainComposer().completable())
                .doFinally {
                    _setFullScreenLoaderVisibility.postValue(false)
                }
                .subscribe({
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    private fun loadConsultations() {
        launchRx {
            consultationsRepository.loadFilledConsultations(medcardId = realMedcardId)
                .map {
                    // The key joins date and start time, so two consultations on one day are
                    // ordered by time, latest first.
                    it.sortedByDescending {
                        it.slotDate.toLocalDateTime(it.slotTimeFrom)
                    }
                }
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .compose(getIoToMainComposer().single())
                .subscribe({
                    // The list is refilled in place, so openConsultationResults always searches
                    // the latest load.
                    consultationList.clear()
                    consultationList.addAll(it)
                    _screenState.postValue(ScreenState.Content(mapData(it)))
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    private fun mapData(consultations: List<Consultation>): List<WidgetItem> {
        return mutableListOf<WidgetItem>().apply {
            consultations.forEachIndexed { index, consultation ->
                add(
                    ConsultationItemWidget(
                        consultationToPresModelMapper.map(
                            consultation,
                            index == consultations.lastIndex
                        ).apply {
                            // The id comes from the argument passed to onClick, which is looked up
                            // again in consultationList.
                            onClick = { openConsultationResults(it.id) }
                        }
                    )
                )
            }
        }
    }

    private fun openConsultationResults(consultationId: Long) {
        // An id not in the list gives a null type, and the event is still tracked.
        val type = consultationList.firstOrNull {consultation -> consultation.id == consultationId}?.let {consultation ->
            typeEvent(consultation)
        }
        AnalyticalService.trackEvent(MetricType.CONSULTATION_OVERVIEW.value, type, consultationId.toString())
        _screenEvent.postValue(
            ScreenEvent.Consultation(id = consultationId)
        )
    }

    /**
     * The when covers each enum value, so a new ConsultationType fails compilation here; both
     * online kinds share one label.
     */
    private fun typeEvent(consultation: Consultation) = when(consultation.type) {
        ConsultationType.CONSULTATION -> "Online"
        ConsultationType.CLINIC -> "Clinic"
        ConsultationType.DUTY_CONSULTATION -> "Online"
        ConsultationType.LABORATORY -> "Laboratory"
    }

}
