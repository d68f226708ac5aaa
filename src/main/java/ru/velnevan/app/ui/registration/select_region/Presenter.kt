package ru.velnevan.app.ui.registration.select_region

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.select_region.SelectRegionService
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.select_region.SelectRegionPopup

class Presenter(view: View) : MvpPresenter<View>(view), KoinComponent {

    /**
     * Сервис, отвечающий за логику по выбору региона
     */
    private val selectRegionService: SelectRegionService by inject()

    /**
     * Инстанс менеджера по работе с диалоговыми окнами
     */
    private val dialogsManager: DialogsManager by inject()

    /**
     * Сервис, отвечающий за логику вывода телефонов технической поддержки
     */
    private val showSupportPhonesService: ShowSupportPhonesService by inject()

    /**
     * @override
     * Необходимо сбросить состояние сервиса, отвечающего за обработку
     * данных по региону
     */
    override fun onCreate() {
        // Reset runs before the refresh, so the button state is computed from the service after
        // reset and not from a region left over in it.
        selectRegionService.reset()
        refreshNextButtonEnabledState()
    }

    /**
     * Метод обработки нажатия на кнопку инициации звонка
     */
    fun onPhoneClicked() {
        showSupportPhonesService.showSupportPhonesSelector()
    }

    /**
     * Метод отображения окна выбора региона
     */
    fun showSelectRegionView() {
        SelectRegionPopup().apply {
            // Once a region is chosen, the service is updated first, so the title and the button
            // read the new selection.
            onRegionSelected = {
                selectRegionService.selectedRegion = it
                refreshSelectedRegionView()
                refreshNextButtonEnabledState()
            }
            // The explicit label makes the call use the presenter's screensManager rather than
            // resolve against the popup, which is the apply receiver.
            this@Presenter.screensManager.showScreen(this)
        }
    }

    /**
     * Метод обработки нажатия кнопки перехода к следующему экрану
     */
    fun onNextClicked() {
        view?.apply {
            // The request starts only in the animation's end callback, so the loader is fully
            // shown before sending. doFinally hides it after both success and error.
            setSendRegionLoaderVisibility(true) {
                compositeDisposable.add(
                    selectRegionService.sendRegion()
                        .compose(composer.completable())
                        .doFinally { view?.setSendRegionLoaderVisibility(false) }
                        .subscribe(
                            { screensManager.resetStackAndShowScreen(CreatePinCodeScreen()) },
                            { dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST) }
                        )
                )
            }
        }
    }

    /**
     * Метод обновления вью с данными по выбранному региону
     */
    private fun refreshSelectedRegionView() {
        view?.apply {
            // A null region becomes an empty name, which the screen treats as no selection.
            val selectedRegionName = selectRegionService.selectedRegion?.name ?: ""
            refreshSelectedRegionView(selectedRegionName)
        }
    }

    /**
     * Метод включения/отключения кнопки перехода к следующему экрану
     * в зависимости от успешности сбора всей необходимой информации
     */
    private fun refreshNextButtonEnabledState() {
        view?.setNextButtonEnabled(selectRegionService.isReadyForSend())
    }

}
