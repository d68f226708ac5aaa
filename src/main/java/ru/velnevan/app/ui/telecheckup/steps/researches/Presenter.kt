/*
 * Drives a telecheckup research step screen. On creation it loads the step info by id, caches it
 * in loadedResearchInfo, and pushes the mapped content plus the action button's visibility and
 * text to the view. Later clicks read that cached info, so showAnalysesDescription and
 * onActionButtonClicked need the load to have emitted first. File downloads go through the
 * download service, and a failure to start one is shown as a notification.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches

import io.reactivex.Single
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.telecheckup.TelecheckupResearchStepInfo
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.download_file.DefaultDownloadFileService
import ru.velnevan.app.models.services.download_file.StartDownloadFileException
import ru.velnevan.app.models.services.telecheckups.TelecheckupService
import ru.velnevan.app.ui.labaratory.LaboratoryScreen
import ru.velnevan.app.ui.telecheckup.steps.researches.analyses_description.AnalysesDescriptionScreen
import ru.velnevan.app.utils.logErrorAndRetry

class Presenter(
    view: View,
    private val stepId: Long,
    private val stepStatus: TelecheckupStep.CompleteStatus,
    private val lastStep: Boolean
) : MvpPresenter<View>(view) {

    private val dialogsManager: DialogsManager by inject()
    private val defaultDownloadFileService: DefaultDownloadFileService by inject()
    private val telecheckupService: TelecheckupService by inject()
    private val translationsRepository: TranslationsRepository by inject()

    /**
     * Assigned only inside the load chain, so reading it before the first emission throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadedResearchInfo: TelecheckupResearchStepInfo

    private val telecheckupResearchStepInfoToPresModelMapper =
        TelecheckupResearchStepInfoToPresModelMapper()

    /**
     * Set by the owning screen; the default does nothing.
     */
    var onNextClicked: () -> Unit = {}

    override fun onCreate() {
        loadContent()
    }

    fun showAnalysesDescription() {
        // No screen opens when the step has no preparation description.
        loadedResearchInfo.analysisPrepareInfo?.let { analysisPrepareInfo ->
            screensManager.showScreen(
                AnalysesDescriptionScreen.newInstance(
                    analysisPrepareInfo
                )
            )
        }
    }

    fun downloadFile(file: ResearchPresModel.File) {
        try {
            // The file name joins name and extension, so "report" and "pdf" give "report.pdf".
            defaultDownloadFileService.startDownload(
                fileUrl = file.url,
                fileName = "${file.name}.${file.extension}"
            )
        } catch (ex: StartDownloadFileException) {
            dialogsManager.showNotification("Не удалось загрузить файл")
        }
    }

    /**
     * Same download flow as the overload above, for a letter of guarantee.
     */
    fun downloadFile(file: ResearchPresModel.LetterOfGuarantee) {
        try {
            defaultDownloadFileService.startDownload(
                fileUrl = file.url,
                fileName = "${file.name}.${file.extension}"
            )
        } catch (ex: StartDownloadFileException) {
            dialogsManager.showNotification("Не удалось загрузить файл")
        }
    }

    fun onActionButtonClicked() {
        // Only a current step with no laboratory opens laboratory selection; every other case
        // falls through to onNextClicked.
        if (stepStatus == TelecheckupStep.CompleteStatus.CURRENT) {
            if (loadedResearchInfo.laboratory == null) {
                screensManager.showScreen(
                    LaboratoryScreen.newInstance(telecheckupStepId = stepId))
                return
            }
        }
        onNextClicked.invoke()
    }

    private fun loadContent() {
        val researchInfoSingle = telecheckupService.getResearchStepInfo(stepId)
            .flatMap {
                // Caches the info as a side effect so the click handlers can read it later.
                loadedResearchInfo = it
                return@flatMap Single.just(it)
            }
        compositeDisposable.add(
            researchInfoSingle
                .logErrorAndRetry()
                .compose(composer.single())
                .subscribe(
                    {
                        view?.refreshContent(telecheckupResearchStepInfoToPresModelMapper.map(it))
                        // Shown whenever no laboratory is set; with a laboratory, only on a
                        // completed step that is not the last one.
                        view?.setActionButtonVisibility(
                            it.laboratory == null ||
                            (stepStatus == TelecheckupStep.CompleteStatus.COMPLETE && lastStep.not()))

                        // A completed step with no laboratory still gets the "next" text, since
                        // the laboratory text also needs CURRENT.
                        view?.setActionButtonText(
                            if (stepStatus == TelecheckupStep.CompleteStatus.CURRENT && it.laboratory == null)
                                translationsRepository.findTranslationInCache("telecheckup.button.laboratory")
                            else
                                translationsRepository.findTranslationInCache("telecheckup.button.next"))

                        // The loader is hidden only on a successful load.
                        view?.setLoadContentLoaderVisibility(false)
                    }, {

                    }
                )
        )
    }

}
