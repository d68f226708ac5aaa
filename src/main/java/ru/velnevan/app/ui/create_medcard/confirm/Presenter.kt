/*
 * Shows the medcard data gathered by the create-medcard service and sends it to be created.
 * onCreate maps the service's current data into a presentation model for the view. createMedcard
 * shows the loader and starts the create request only after the loader's animation finishes. The
 * loader is hidden when the request ends, whether it succeeds or fails. On success the flow's
 * screens are closed; on failure an error dialog is shown.
 */
package ru.velnevan.app.ui.create_medcard.confirm

import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.create_medcard.CreateMedcardService
import ru.velnevan.app.ui.create_medcard.CreateMedcardScreen

class Presenter(view: View) : MvpPresenter<View>(view) {

    //region Dependencies

    private val createMedcardService: CreateMedcardService by inject()
    private val dialogsManager: DialogsManager by inject()

    //endregion Dependencies

    //region Fields

    private val createMedcardDataToPresModelMapper = CreateMedcardDataToPresModelMapper()

    //endregion Fields

    //region Lifecycle

    override fun onCreate() {
        view?.refreshCreateMedcardData(
            model = createMedcardDataToPresModelMapper.map(createMedcardService.createMedcardData)
        )
    }

    //endregion Lifecycle

    //region Other

    fun createMedcard() {
        // The request is subscribed inside the animation-complete callback, so the loader is on
        // screen before the network call starts.
        view?.setCreateMedcardLoaderVisibility(true) {
            compositeDisposable.add(
                createMedcardService.create()
                    .compose(composer.completable())
                    .doFinally { view?.setCreateMedcardLoaderVisibility(false) }
                    .subscribe(
                        {
                            // The top screen is closed first, then the stack is unwound back to
                            // CreateMedcardScreen.
                            screensManager.closeTopScreen()
                            screensManager.closeUntil(CreateMedcardScreen::class.java, true)
                        }, { e ->
                            dialogsManager.showMessageError(e, StringCodes.ERROR_REQUEST)
                        }
                    )
            )
        }
    }

    //endregion Other
}
