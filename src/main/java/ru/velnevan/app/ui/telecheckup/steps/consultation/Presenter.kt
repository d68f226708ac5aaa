/*
 * Drives the consultation step screen. On create it fetches the step info for stepId, keeps the
 * raw info, maps it to presentation items, and pushes the items, button visibility, button text
 * and loader state to the view. The click handlers then reuse the stored info:
 * showConsultationInfo picks a screen by consultation status, and onActionButtonClicked either
 * opens doctor search or calls onNextClicked. One rule, that the step is CURRENT and every
 * consultation is canceled or completed unsuccessfully, decides the button action, its label and
 * part of its visibility.
 */
package ru.velnevan.app.ui.telecheckup.steps.consultation

import io.reactivex.Single
import org.koin.core.component.inject

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.telecheckup.TelecheckupConsultationsStepInfo
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.ui.chat.ChatScreen
import ru.velnevan.app.ui.consultation_details.ConsultationDetailsScreen
import ru.velnevan.app.ui.consultation_results.ConsultationResultsScreen
import ru.velnevan.app.ui.search_doctors.SearchDoctorsByNameScreen
import ru.velnevan.app.utils.logErrorAndRetry

class Presenter(
    view: View,
    private val stepId: Long,
    private val stepStatus: TelecheckupStep.CompleteStatus,
    private val lastStep: Boolean
) : MvpPresenter<View>(view) {

    private val telecheckupService: TelecheckupService by inject()
    private val translationsRepository : TranslationsRepository by inject()
    /**
     * This is set only when a load succeeds. Calling a click handler before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var telecheckupConsultationsStepInfo: TelecheckupConsultationsStepInfo
    private val telecheckupConsultationsStepInfoToPresModelMapper = TelecheckupConsultationsStepInfoToPresModelMapper()

    var onNextClicked: (() -> Unit) = {}

    override fun onCreate() {
        loadInfo()
    }

    fun showConsultationInfo(id: Long) {
        // first throws NoSuchElementException if no stored consultation has this id.
        val consultation = telecheckupConsultationsStepInfo.consultation.first { it.id == id }
        // Consultations that are WAITING or CONNECTED open the chat. The class-name tag is passed
        // to screensManager along with the screen.
        if (listOf(ConsultationStatus.WAITING, ConsultationStatus.CONNECTED).contains(consultation.status)) {
            screensManager.showScreen(
                ChatScreen.newInstance(consultation.chatId, consultation.id),
                tag = ChatScreen::class.java.name
            )
        } else {
            // A FILLED consultation opens its results, and every other status opens the details
            // screen.
            when (consultation.status) {
                ConsultationStatus.FILLED -> {
                    screensManager.showScreen(ConsultationResultsScreen.newInstance(consultation.id))
                }
                else -> {
                    screensManager.showScreen(ConsultationDetailsScreen.newInstance(id))
                }
            }
        }
    }

    fun onActionButtonClicked() {
        // all returns true on an empty list, so a CURRENT step with no consultations also leads to
        // doctor search.
        val needToChooseDoctor = stepStatus == TelecheckupStep.CompleteStatus.CURRENT && telecheckupConsultationsStepInfo.consultation
            .all {
                listOf(ConsultationStatus.CANCELED, ConsultationStatus.COMPLETED_UNSUCCESSFULLY)
                    .contains(it.status)
            }
        if (needToChooseDoctor) {
            screensManager.showScreen(SearchDoctorsByNameScreen.newInstance(stepId))
        } else {
            onNextClicked()
        }
    }

    private fun loadInfo() {
        compositeDisposable.add(
            telecheckupService.getConsultationsStepInfo(stepId)
                .flatMap { consultationsStepInfo ->
                    telecheckupConsultationsStepInfo = consultationsStepInfo
                    // The info is stored before mapping, so the subscribe block and later clicks
                    // can read it.
                    Single.just(consultationsStepInfo)
                }
                .map(telecheckupConsultationsStepInfoToPresModelMapper::map)
                .logErrorAndRetry()
                .compose(composer.single())
                .subscribe({ items ->
                    view?.refreshContent(items)
                    // Runs after the field is set, because isActionButtonVisible reads it.
                    view?.setActionButtonVisibility(isActionButtonVisible())
                    // Uses the same rule as onActionButtonClicked, so the label matches what a
                    // click will do.
                    view?.setActionButtonText(if (stepStatus == TelecheckupStep.CompleteStatus.CURRENT && telecheckupConsultationsStepInfo.consultation
                            .all { listOf(ConsultationStatus.CANCELED, ConsultationStatus.COMPLETED_UNSUCCESSFULLY).contains(it.status) })
                        translationsRepository.findTranslationInCache("telecheckup.button.doctor")
                             else translationsRepository.findTranslationInCache("telecheckup.button.next"))
                    // The loader is hidden only on success. The error callback is empty, and
                    // failures go through logErrorAndRetry first.
                    view?.setContentLoaderVisibility(false)
                }, {
                })
        )
    }

    /**
     * If the server says a doctor cannot be chosen, the button stays hidden whatever the step
     * status.
     */
    private fun isActionButtonVisible(): Boolean = if (!telecheckupConsultationsStepInfo.isCanChooseDoctor) {
        false
    } else {
        val needToChooseDoctor = stepStatus == TelecheckupStep.CompleteStatus.CURRENT && telecheckupConsultationsStepInfo.consultation
            .all {
                listOf(ConsultationStatus.CANCELED, ConsultationStatus.COMPLETED_UNSUCCESSFULLY).contains(it.status)
            }
        // For example, a COMPLETE step that is not the last one shows the button, and a click
        // calls onNextClicked because the status is not CURRENT.
        needToChooseDoctor || (stepStatus == TelecheckupStep.CompleteStatus.COMPLETE && !lastStep)
    }
}
