/*
 * Drives the appeal confirmation screen through screenState, which starts as Loading and becomes
 * Content once the order details for confirmHandling are fetched and mapped. startConsultation
 * sends the doctor request, and on success showChat opens the chat menu and closes screens back to
 * MainScreen. Both requests run inside launchRx with the IO-to-main composer, and their errors go
 * to dialogsManager.
 */
package ru.velnevan.app.ui.confirm_create_appeal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.creation_appeal.ConfirmHandling
import ru.velnevan.app.models.data.creation_appeal.repository.CreationAppealRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.main_screen_content.MainScreenContentService
import ru.velnevan.app.ui.main.MainScreen

class ViewModel(
    private val confirmHandling: ConfirmHandling,
    private val creationAppealRepository: CreationAppealRepository,
    private val mainScreenContentService: MainScreenContentService,
    private val screensManager: ScreensManager,
    private val dialogsManager: DialogsManager,
    private val orderInfoAppealPresModelMapper: OrderInfoAppealPresModelMapper
) : RxViewModel() {

    private val _screenState: MutableLiveData<ScreenState> =
        MutableLiveData(ScreenState.Loading)

    val screenState: LiveData<ScreenState> = _screenState

    /**
     * Snapshot taken by startConsultation; it stays null until the first call, and while it is
     * null a failure posts nothing back.
     */
    private var stateBeforeRequest: ScreenState? = null

    init {
        // Runs at construction, so the order request starts as soon as Koin builds the view model.
        loadOrderInfo()

    }

    /* public API */
    fun startConsultation() {
        // Content is replaced by Loading before the request. Only success leaves this screen; a
        // failure shows a dialog and restores the previous state.
        stateBeforeRequest = _screenState.value
        _screenState.postValue(ScreenState.Loading)
        confirmConsultation()
    }

    /* internal */
    private fun confirmConsultation() {
        launchRx {
            creationAppealRepository
                .createDoctorRequest(confirmHandling)
                .compose(getIoToMainComposer().completable())
                .subscribe(
                    { showChat() },
                    {
                        stateBeforeRequest?.let { state -> _screenState.postValue(state) }
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    }
                )
        }
    }

    private fun loadOrderInfo() {
        // A load failure only shows a dialog, so the state stays Loading.
        launchRx {
            creationAppealRepository.getConfirmHandlerInfo(confirmHandling)
                .map { orderInfoAppealPresModelMapper.map(it) }
                .compose(getIoToMainComposer().single())
                .subscribe(
                    { _screenState.postValue(ScreenState.Content(it)) },
                    { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                )
        }
    }

    /***
     * Direct to the chat
     */
    private fun showChat() {
        mainScreenContentService.openMenu(MainScreenContentService.Menu.CHAT, true)
        // The chat menu is selected on the main screen before the screens above it are closed.
        screensManager.closeUntil(MainScreen::class.java)
    }

}
