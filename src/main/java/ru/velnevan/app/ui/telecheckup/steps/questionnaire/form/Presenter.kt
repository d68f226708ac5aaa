/*
 * Loads a questionnaire step's questions, turns them into form items for the view, and sends the
 * user's answers back for the same step. Both requests use stepId and are added to
 * compositeDisposable. Loading starts in onCreate, while sending starts only when sendAnswers is
 * called.
 */
package ru.velnevan.app.ui.telecheckup.steps.questionnaire.form

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.telecheckup.TelecheckupAnswer
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.utils.logErrorAndRetry

class Presenter(view: View, private val stepId: Long) : MvpPresenter<View>(view), KoinComponent {

    private val telecheckupService: TelecheckupService by inject()
    private val dialogsManager: DialogsManager by inject()

    private val telecheckupQuestionToPresModelMapper =
        TelecheckupQuestionToPresModelMapper()

    override fun onCreate() {
        loadForm()
    }

    private fun loadForm() {
        compositeDisposable.add(
            telecheckupService.getQuestionnaireStepInfo(stepId)
                .map { list ->
                    list.mapNotNull{ telecheckupQuestionToPresModelMapper.map(it) }
                }
                .logErrorAndRetry()
                .compose(composer.single())
                .doFinally { view?.setLoadContentLoaderVisibility(false) }
                .subscribe(
                    { view?.refreshForm(it) },
                    { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                )
        )
    }

    fun sendAnswers(answers:  List<TelecheckupAnswer>){
        // The request starts inside the lambda passed to setSendLoaderVisibility, so if view is
        // null the answers are never sent.
        view?.setSendLoaderVisibility(true){
            compositeDisposable.add(
                telecheckupService.sendAnswers(stepId, answers)
                    .compose(composer.completable())
                    .doFinally { view?.setSendLoaderVisibility(false) }
                    .subscribe(
                        { closeScreen() },
                        { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                    )
            )
        }
    }
}
