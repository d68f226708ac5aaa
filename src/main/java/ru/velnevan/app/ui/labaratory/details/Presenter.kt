/*
 * Runs the laboratory details popup. onCreate reads the laboratory from the repository, maps it
 * and pushes it to the view. On confirm, it first animates the loader in, then sends the selection
 * to the telecheckup service. Success sets a flag and closes the screen. onDestroy then fires
 * onLaboratorySelected, so the caller learns of the choice only after the popup is torn down.
 */
package ru.velnevan.app.ui.labaratory.details

import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.labaratory.repository.LaboratoryRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.telecheckups.TelecheckupService

class Presenter(
    view: View,
    private val laboratoryId: Long,
    private val telecheckupStepId: Long
) : MvpPresenter<View>(view) {

    private val dialogsManager by inject<DialogsManager>()
    private val telecheckupService by inject<TelecheckupService>()
    private val laboratoryRepository by inject<LaboratoryRepository>()
    private val laboratoryToPresModelMapper = LaboratoryToPresModelMapper()

    var onLaboratorySelected: () -> Unit = {}
    private var laboratorySelected = false

    override fun onCreate() {
        // A laboratory the repository lacks leaves the view unfilled, with no error shown.
        laboratoryRepository.getLaboratory(laboratoryId)?.let {
            view?.refreshLaboratoryInfo(laboratoryToPresModelMapper.map(it))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Waits until teardown, so the callback never runs while the popup is still open.
        if(laboratorySelected) {
            onLaboratorySelected()
        }
    }

    fun confirmSelectLaboratory() {
        // Starts the request from the animation callback, so the loader is fully shown first.
        // doFinally restores the button after both success and failure.
        view?.setSelectLaboratoryLoaderVisibility(true) {
            compositeDisposable.add(
                telecheckupService.selectLaboratory(
                    stepId = telecheckupStepId,
                    laboratoryId = laboratoryId
                )
                    .compose(composer.completable())
                    .doFinally { view?.setSelectLaboratoryLoaderVisibility(false) }
                    .subscribe(
                        {
                            // Set before closeScreen, so onDestroy sees it.
                            laboratorySelected = true
                            closeScreen()
                        },
                        {
                            dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                        }
                    )
            )
        }
    }
}
