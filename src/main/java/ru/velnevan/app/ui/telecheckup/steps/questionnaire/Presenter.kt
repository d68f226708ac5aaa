/*
 * Presenter for one questionnaire step of a telecheckup, driven by the step id, its CompleteStatus
 * and whether it is the last step. onCreate sets the action button's visibility and label, always
 * requests the step description, and, for any status other than CURRENT, also loads the question
 * list and hands it to the view as form items. A click on the action button either opens the form
 * screen for a CURRENT step or runs onNextClicked, which the hosting fragment supplies.
 */
package ru.velnevan.app.ui.telecheckup.steps.questionnaire

import org.koin.core.component.inject

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.ui.telecheckup.steps.questionnaire.form.TelecheckupFormScreen
import ru.velnevan.app.utils.logErrorAndRetry

class Presenter(
    view: View,
    private val stepId: Long,
    private val stepStatus: TelecheckupStep.CompleteStatus,
    private val lastStep: Boolean
) : MvpPresenter<View>(view) {

    private val telecheckupService: TelecheckupService by inject()
    private val translationsRepository: TranslationsRepository by inject()
    private val telecheckupQuestionToPresModelMapper = TelecheckupQuestionToPresModelMapper()

    /**
     * Replaced by the fragment through QuestionnaireFragment.onNextClicked; the default does
     * nothing, so a click on a non-CURRENT step with no callback set has no effect.
     */
    var onNextClicked: () -> Unit = {}

    override fun onCreate() {
        loadQuestionnaire()
        // The button is hidden only for the last step when it is COMPLETE; for example
        // lastStep=true with CURRENT keeps it visible, and lastStep=false always shows it.
        view?.setActionButtonVisibility(
            !(
                lastStep &&
                    listOf(
                        TelecheckupStep.CompleteStatus.COMPLETE
                    ).contains(stepStatus)
                )
        )
        // A CURRENT step's button opens the form, so it gets the questionnaire label; every other
        // status advances and gets the next label.
        view?.setActionButtonText(
            when (stepStatus) {
                TelecheckupStep.CompleteStatus.CURRENT -> translationsRepository.findTranslationInCache("telecheckup.button.questionnaire")
                else -> translationsRepository.findTranslationInCache("telecheckup.button.next")
            }
        )
        view?.setFormVisible(stepStatus != TelecheckupStep.CompleteStatus.CURRENT)
        // A CURRENT step shows only the description hint, so the loader is removed at once;
        // otherwise the loader stays until loadForm delivers items.
        if (stepStatus != TelecheckupStep.CompleteStatus.CURRENT) {
            loadForm()
        } else view?.setContentLoaderVisibility(false)
    }

    fun onActionButtonClicked() {
        if (stepStatus == TelecheckupStep.CompleteStatus.CURRENT) {
            screensManager.showScreen(TelecheckupFormScreen.newInstance(stepId))
        } else {
            onNextClicked()
        }
    }

    private fun loadQuestionnaire() {
        compositeDisposable.add(
            telecheckupService.getQuestionnaireStepInfoV2(stepId)
                .logErrorAndRetry()
                .compose(composer.single())
                .subscribe({
                    // Falls back to a cached translation when the step has no description of its
                    // own.
                    view?.setTextDescription(
                        it.description ?: translationsRepository.findTranslationInCache("telecheckup.questionnaire.hint")
                    )
                }, {})
        )
    }

    /**
     * Keeps only questions that have at least one answer, then drops any the mapper turns into
     * null; for example 5 questions, one with an empty answer list and one unmappable, yield 3
     * form items.
     */
    private fun loadForm() {
        compositeDisposable.add(
            telecheckupService.getQuestionnaireStepInfo(stepId)
                .map {
                    it.filter {
                        it.answerList.isNotEmpty()
                    }
                }
                .map {
                    it.mapNotNull {
                        telecheckupQuestionToPresModelMapper.map(it)
                    }
                }
                .logErrorAndRetry()
                .compose(composer.single())
                .subscribe({
                    view?.refreshForm(it)
                    // The loader is hidden only after refreshForm, so the content appears with the
                    // form already built.
                    view?.setContentLoaderVisibility(false)
                }, {})
        )
    }
}
