/*
 * Builds the host list for the debug screen and handles a change of host. When it is created, it
 * turns every stored host into a clickable row and marks the row equal to the current host.
 * Clicking a different host saves it, logs the user out, waits 500 ms and then ends the app
 * process. If any step in that chain fails, an error dialog is shown instead.
 */
package ru.velnevan.app.ui.debug.select_host

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.widgets.host.HostItemWidget
import ru.velnevan.app.widgets.host.HostPresModel

class ViewModel(
    private val hostsRepository: HostsRepository,
    private val userAuthorizationService: UserAuthorizationService,
    private val dialogsManager: DialogsManager
) : RxViewModel() {

    private val _screenState: MutableLiveData<ScreenState> = MutableLiveData(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private var disposableChangeHost: Disposable? = null

    init {
        // The LiveData starts as Loading, and postValue sends Content to the main thread later, so
        // an early observer may briefly see Loading.
        _screenState.postValue(ScreenState.Content(mapData()))
    }

    private fun mapData(): List<WidgetItem> {
        val items = mutableListOf<WidgetItem>()
        val currentHost = hostsRepository.getCurrentHost()
        hostsRepository.getAllHosts()
            .map { HostPresModel(it, it == currentHost) }
            .forEach { presModel ->
                presModel.onClick = ::changeHost
                items += HostItemWidget(presModel)
            }
        return items
    }

    private fun changeHost(newHost: String) {
        // Clicking the host that is already current does nothing.
        if (newHost != hostsRepository.getCurrentHost()) {
            hostsRepository.changeCurrentHost(newHost)
            // Выходим из аккаунта, ждём немного и завершаем процесс
            disposableChangeHost = userAuthorizationService.logout()
                .andThen(Completable.timer(500L, TimeUnit.MILLISECONDS))
                .compose(ioToMainComposer.completable())
                .subscribe({
                    // This runs only after logout succeeds and the delay has passed.
                    android.os.Process.killProcess(android.os.Process.myPid())
                    exitProcess(0)
                }, {
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

}
