/*
 * Drives the consultation results screen. It starts loading results when it is built, keeps the
 * raw results in a field and posts a mapped presentation model as Content. Navigation and
 * analytics methods read fields of that stored result, so they depend on the load having
 * succeeded. PDF export chains a server fetch into a file save and toggles a loader flag around
 * the work. Attachment downloads go straight to the download service, and most failures are shown
 * through the dialogs manager.
 */
package ru.velnevan.app.ui.consultation_results

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.MetricType
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.consultations.ConsultationResults
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.download_file.DefaultDownloadFileService
import ru.velnevan.app.models.services.download_file.StartDownloadFileException
import ru.velnevan.app.models.services.save_pdf.SaveDocumentPdfInFileService
import ru.velnevan.app.ui.chat.ChatScreen
import ru.velnevan.app.ui.doctor.DoctorScreen
import ru.velnevan.app.ui.doctor.DoctorScreenData
import ru.velnevan.app.ui.select_appointment_time.SelectAppointmentTimeScreen
import ru.velnevan.app.ui.specialization_details.SpecializationDetailsScreen
import ru.velnevan.app.utils.retryAttempts
import ru.velnevan.app.views.DocumentListItemView

@Suppress("LateinitVar")
class ViewModel(
    private val consultationId: Long,
    private val dialogsManager: DialogsManager,
    private val consultationsRepository: ConsultationsRepository,
    private val saveDocumentPdfInFileService: SaveDocumentPdfInFileService,
    private val defaultDownloadFileService: DefaultDownloadFileService,
    private val screensManager: ScreensManager,
    private val consultationResultsToPresModelMapper: ConsultationResultsToPresModelMapper
) : RxViewModel() {

    /**
     * Assigned only inside loadResults, before mapping. Any method that reads it before a load
     * succeeds throws UninitializedPropertyAccessException.
     */
    private lateinit var consultationResults: ConsultationResults

    /**
     * Starts as Loading. Only a successful load moves it to Content, so after a failed load it
     * stays Loading and an error dialog is shown.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _loaderVisibility = MutableLiveData<Boolean>(false)
    val loaderVisibility: LiveData<Boolean> = _loaderVisibility

    init {
        loadResults()
    }

    fun downloadPdf() {
        // Set before subscribing so the loader appears at once. doFinally clears it on success,
        // error or disposal.
        _loaderVisibility.postValue(true)
        launchRx {
            consultationsRepository.loadConsultationPdfFromServer(consultationId)
                .flatMapCompletable {
                    saveDocumentPdfInFileService.save(it)
                }
                .compose(ioToMainComposer.completable())
                .doFinally {
                    _loaderVisibility.postValue(false)
                }
                .subscribe({
                    dialogsManager.showNotification("Документ сохранен")
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    /**
     * Requires loaded results, since it reads the stored slot.
     */
    fun onSpecialistsSelected(specialistId: Long) {
        // Reception type ids: 1 - online, 2 - clinic, 3 - hybrid
        AnalyticalService.trackEvent(
            MetricType.CONSULTATION_RECOMMENDED.value,
            when (consultationResults.slot.receptionTypeId) {
                // Any id other than 2 or 3 falls to the else branch, so an unknown id such as 5 is
                // also reported as "Online".
                1L -> "Online"
                2L -> "Clinic"
                3L -> "Hybrid"
                else -> "Online"
            },
            consultationId.toString()
        )
        // Navigation uses the passed specialistId, not an id from the stored results.
        screensManager.showScreen(SpecializationDetailsScreen.newInstance(specialistId))
    }

    fun showChatHistory() {
        // The chat screen is shown under a tag equal to its class name.
        screensManager.showScreen(
            ChatScreen.newInstance(consultationResults.chatId, consultationId),
            tag = ChatScreen::class.java.name
        )
    }

    fun createNewOrder() {
        // Reuses the doctor, specialization and reception type of this consultation to start a new
        // booking. This needs the loaded results.
        screensManager.showScreen(
            SelectAppointmentTimeScreen.newInstance(
                consultationResults.doctor.id,
                consultationResults.specialization.id,
                consultationResults.slot.receptionTypeId
            )
        )
    }

    fun downloadFile(file: DocumentListItemView.Model) {
        try {
            // The file name joins name and extension with a dot, so "report" and "pdf" become
            // "report.pdf".
            defaultDownloadFileService.startDownload(
                file.url,
                file.name + "." + file.extension
            )
        } catch (e: StartDownloadFileException) {
            dialogsManager.showNotification("Не удалось загрузить файл")
        }
    }

    private fun loadResults() {
        launchRx {
            consultationsRepository.loadConsultationResults(consultationId)
                .flatMap {
                    consultationResults = it
                    Single.just(it)
                }
                .map(consultationResultsToPresModelMapper::map)
                .retryAttempts(MAX_LOAD_ATTEMPTS)
                .compose(ioToMainComposer.single())
                .subscribe({
                    _screenState.postValue(ScreenState.Content(it))
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    fun showDoctorDetails() {
        // Only the doctor and specialization ids come from the results. The other fields are
        // passed as three nulls and false.
        screensManager.showScreen(
            DoctorScreen.newInstance(
                DoctorScreenData(
                    consultationResults.doctor.id,
                    consultationResults.specialization.id,
                    null,
                    null,
                    null,
                    false
                )
            )
        )
    }

    private companion object {
        const val MAX_LOAD_ATTEMPTS = 3
    }
}
