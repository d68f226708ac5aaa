/*
 * Loads the steps of one telecheckup from the server, chooses which step to show, and keeps the
 * step list and the single step view in sync. The shared state is loadedSteps and selectedStepId.
 * loadSteps replaces both, mapData marks the selected entry while building the list widgets, and
 * refreshSelectedStepView reads both to decide what to show. List clicks and the next and previous
 * calls only change selectedStepId. Events from the two service subjects show the content loader
 * and reload everything from its callback.
 */
package ru.velnevan.app.ui.telecheckup

import io.reactivex.Single
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep
import ru.velnevan.app.models.data.telecheckup.repository.TelecheckupRepository
import ru.velnevan.app.models.services.refresh_id.RefreshId
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.utils.logErrorAndRetry
import ru.velnevan.app.widgets.telecheckup.step.StepItemWidget

class Presenter(view: View, private val telecheckupId: Long): MvpPresenter<View>(view) {
    private val showSupportPhonesService: ShowSupportPhonesService by inject()
    private val telecheckupRepository: TelecheckupRepository by inject()
    private val telecheckupService: TelecheckupService by inject()
    private val refreshId: RefreshId by inject()
    private val dialogsManager by inject<DialogsManager>()

    private val telecheckupStepToPresModelMapper = TelecheckupStepToPresModelMapper()

    /**
     * Holds 1 only until the first load, which overwrites it.
     */
    private var selectedStepId: Long = 1
    /**
     * Copy of the last server response, used by navigation to find steps by id.
     */
    private val loadedSteps = mutableListOf<TelecheckupStep>()

    override fun onCreate() {
        subscribeOnLaboratorySelected()
        subscribeOnFormSent()
        loadSteps()
    }

    private fun changeStep(stepId: Long) {
        // Reselecting the shown step does not redraw the step view.
        if (selectedStepId == stepId) return

        selectedStepId = stepId
        refreshSelectedStepView()
    }

    fun showSupportPhones() {
        showSupportPhonesService.showSupportPhonesSelector()
    }

    fun showNextStep() {
        // Moves by list position, not by id. For example, with ids 5, 7 and 9 and 7 selected, the
        // index is 1, so next selects 9 and previous selects 5.
        val currentStepIndex = loadedSteps.indexOfFirst { it.id == selectedStepId }
        selectedStepId = loadedSteps[currentStepIndex + 1].id
        refreshSelectedStepView()
    }

    fun showPrevStep() {
        val currentStepIndex = loadedSteps.indexOfFirst { it.id == selectedStepId }
        selectedStepId = loadedSteps[currentStepIndex - 1].id
        refreshSelectedStepView()
    }

    private fun loadSteps() {
        telecheckupRepository.loadTelecheckupStepsFromServer(telecheckupId)
            .flatMap { loadedSteps ->
                // Select the current step, otherwise the last completed one, otherwise the first one
                selectedStepId = loadedSteps.find { it.completeStatus == TelecheckupStep.CompleteStatus.CURRENT }?.id
                    ?: loadedSteps.findLast { it.completeStatus == TelecheckupStep.CompleteStatus.COMPLETE }?.id
                            ?: loadedSteps.firstOrNull()?.id
                            ?: 0

                // Clearing first makes a reload replace the list instead of appending to it.
                this.loadedSteps.clear()
                this.loadedSteps.addAll(loadedSteps)

                // Selection and the list copy are updated as side effects before mapping, because
                // mapData reads selectedStepId to mark the selected widget.
                Single.just(loadedSteps)
            }
            .map { mapData(it) }
            .compose(composer.single())
            .logErrorAndRetry()
            .subscribe({
                // The list is rebuilt before the step view, and the loader is hidden only after
                // both.
                view?.refreshSteps(it)
                refreshSelectedStepView()
                view?.setContentLoaderVisibility(false)
            }, { error ->
                dialogsManager.showMessageError(error, StringCodes.ERROR_REQUEST)
            }).let(compositeDisposable::add)
    }

    /**
     * numberInList is the zero-based position. The selected flag is fixed when the widgets are
     * built, and changeStep does not rebuild them.
     */
    private fun mapData(steps: List<TelecheckupStep>): List<WidgetItem>{
        return mutableListOf<WidgetItem>().apply {
            steps.forEachIndexed { numberInList, step ->
                add(
                    StepItemWidget(
                        telecheckupStepToPresModelMapper.map(step, numberInList, step.id == selectedStepId)
                            .apply {
                                // A click switches the shown step and passes the step id, narrowed
                                // to Int, to refreshId.
                                onClick = {
                                    changeStep(it.id)
                                    refreshId.refreshId(it.id.toInt())
                                }
                            }
                    )
                )
            }
        }
    }

    private fun refreshSelectedStepView() {
        // If selectedStepId matches no loaded step (for example, the list is empty), the index is -1
        // and no step view is shown.
        val currentStepIndex = loadedSteps.indexOfFirst { it.id == selectedStepId }

        // An index of -1 gives null here.
        val step = loadedSteps.getOrNull(currentStepIndex) ?: return

        // Steps with status NEXT show only their image and disabled text.
        if (step.completeStatus == TelecheckupStep.CompleteStatus.NEXT) {
            view?.showStepUnavailable(step.imageUrl, step.disabledText)
        } else {
            // The last argument is true only for the final step, for example index 2 of 3 steps.
            view?.showStep(
                telecheckupId,
                step.imageUrl,
                step.id,
                step.type,
                step.completeStatus,
                currentStepIndex == loadedSteps.size - 1
            )
        }
    }

    private fun subscribeOnLaboratorySelected() {
        telecheckupService.onLaboratorySelectedForStepSubject
            .compose(composer.observable())
            .subscribe {
                // The reload starts from the loader callback, so it runs only after the view has
                // shown the loader.
                view?.setContentLoaderVisibility(true) {
                    loadSteps()
                }
            }
            .let(compositeDisposable::add)
    }

    /**
     * A sent form triggers the same loader-then-reload flow as a laboratory selection.
     */
    private fun subscribeOnFormSent() {
        telecheckupService.onFormSentForStepSubject
            .compose(composer.observable())
            .subscribe {
                view?.setContentLoaderVisibility(true) {
                    loadSteps()
                }
            }
            .let(compositeDisposable::add)
    }
}
