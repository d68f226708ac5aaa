/*
 * Loads one analyses order by its id as soon as it is created and turns it into a list of screen
 * widgets. The repository result goes through mapData, and the resulting Content replaces the
 * Loading state in screenState. Widget click handlers set up during mapping call back into
 * downloadFile or push a one-shot NavigateUp event through screenEvents.
 */
package ru.velnevan.app.ui.analyzes_order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.mvvm.SingleLiveEvent
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.analyzes.AnalyzesOrder
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.download_file.DefaultDownloadFileService
import ru.velnevan.app.models.services.download_file.StartDownloadFileException
import ru.velnevan.app.models.services.support_phones.ShowSupportPhonesService
import ru.velnevan.app.widgets.analyzes.layout.AnalysisLayoutWidget
import ru.velnevan.app.widgets.analyzes.layout.AnalyzesData
import ru.velnevan.app.widgets.file.FileData
import ru.velnevan.app.widgets.file.FilePresModel
import ru.velnevan.app.widgets.file.layout.FileLayoutWidget
import ru.velnevan.app.widgets.guarantee.GuaranteeItem
import ru.velnevan.app.widgets.guarantee.GuaranteePresModel
import ru.velnevan.app.widgets.image.ImageItem
import ru.velnevan.app.widgets.laboratory.LaboratoryItem
import ru.velnevan.app.widgets.price.PriceItem

class ViewModel(
    private val analyzesId: Long,
    private val analysisRepository: AnalysisRepository,
    private val analyzesToPresModelMapper: AnalyzesToPresModelMapper,
    private val showSupportPhonesService: ShowSupportPhonesService,
    private val defaultDownloadFileService: DefaultDownloadFileService,
    private val dialogsManager: DialogsManager
) : RxViewModel() {

    /**
     * Starts as Loading, so observers see a loading state before the request begins; only
     * loadAnalyze writes to it afterwards.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    /**
     * Carries one-shot actions such as navigation separately from the persistent screen state.
     */
    private val _screenEvents = SingleLiveEvent<ScreenEvent>()
    val screenEvents = _screenEvents.asLiveData()


    /**
     * The order is requested once per ViewModel instance, so a configuration change that keeps the
     * ViewModel does not repeat the request.
     */
    init {
        loadAnalyze()
    }

    /**
     * On success the mapped Content is posted as the new state; on error the state is left as it
     * was, which is Loading, and only an error dialog with the request-error code is shown.
     */
    private fun loadAnalyze() = launchRx {
        analysisRepository.getAnalyzesOrderId(
            id = analyzesId
        ).map(this@ViewModel::mapData)
            .compose(ioToMainComposer.single())
            .doOnSubscribe { _screenState.value = ScreenState.Loading }
            .subscribe(
                /*onSuccess = */ _screenState::postValue,
                /*onError = */ { throwable ->
                    dialogsManager.showMessageError(
                        throwable,
                        StringCodes.ERROR_REQUEST
                    )
                }
            )
    }

    /**
     * Builds the widgets in a fixed order: the image first, then the laboratory, guarantee letter,
     * files and researches, each only when its field is non-null, and the price last. For example,
     * an order with no laboratory and no files gives image, guarantee, analyses and price.
     */
    private fun mapData(model: AnalyzesOrder): ScreenState.Content {
        val widgets = mutableListOf<WidgetItem>()

        widgets += ImageItem(itemData = analyzesToPresModelMapper.mapImage())

        model.laboratory?.let { laboratory ->
            widgets += LaboratoryItem(
                itemData = analyzesToPresModelMapper.mapLaboratory(from = laboratory)
            )
        }

        model.guaranteeLetter?.let { guarantee ->
            widgets += GuaranteeItem(
                itemData = analyzesToPresModelMapper.mapGuarantee(from = guarantee)
                    .apply { onClick = { file -> downloadFile(file = file) } }
            )
        }

        // onEach sets a download click handler on every mapped file and returns the same list,
        // which then becomes the FileData content.
        model.analysesFiles?.let { files ->
            widgets += FileLayoutWidget(
                itemData = FileData(
                    list = analyzesToPresModelMapper.mapFiles(
                        from = files
                    ).onEach { file ->
                        file.onClick = { downloadFile(file = it) }
                    }
                )
            )
        }

        model.researches?.let { researches ->
            widgets += AnalysisLayoutWidget(
                itemData = AnalyzesData(
                    list = analyzesToPresModelMapper.mapAnalyzes(
                        from = researches
                    )
                )
            )
        }

        // The price widget is always added, even when every optional section is missing; its click
        // posts a NavigateUp event and does nothing with the order itself.
        widgets += PriceItem(
            itemData = analyzesToPresModelMapper.mapPrice(
                from = model
            ).apply { onClick = { _screenEvents.postValue(ScreenEvent.NavigateUp) } }
        )

        return ScreenState.Content(items = widgets)
    }

    /**
     * Delegates entirely to the support phones service; the ViewModel keeps no state for it.
     */
    fun showSupportPhones() = showSupportPhonesService.showSupportPhonesSelector()

    /**
     * Saves the file under its name plus extension, so a name of "result" and an extension of
     * "pdf" give "result.pdf". Only a StartDownloadFileException becomes a user notification; any
     * other exception reaches the caller.
     */
    fun downloadFile(file: FilePresModel) {
        try {
            defaultDownloadFileService.startDownload(
                fileUrl = file.url, fileName = "${file.name}.${file.extension}"
            )
        } catch (e: StartDownloadFileException) {
            //Ошибка при скачивании файла
            dialogsManager.showNotification("Не удалось загрузить файл")
        }
    }

    /**
     * Runs the same download flow as the file overload and is used by the guarantee letter widget.
     */
    fun downloadFile(file: GuaranteePresModel) {
        try {
            defaultDownloadFileService.startDownload(
                fileUrl = file.url, fileName = "${file.name}.${file.extension}"
            )
        } catch (e: StartDownloadFileException) {
            //Ошибка при скачивании файла
            dialogsManager.showNotification("Не удалось загрузить файл")
        }
    }

}
