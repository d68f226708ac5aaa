/*
 * Loads the laboratory list from AnalysisRepository once, keeps a cached copy, and exposes it as
 * widget items through screenState, which starts in Loading. loadLaboratories fetches the data,
 * refills the cache under a lock and maps each Laboratory to a LaboratoryItemWidget. showFiltered
 * reuses that cache to post the subset whose address matches. Tapping an item posts a Detail event
 * with its id on screenEvent. Request errors go to DialogsManager, and screenState is left
 * unchanged.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.analyzes.Laboratory
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.ui.lab_analyses.LaboratoryToPresModelMapper
import ru.velnevan.app.widgets.analyzes.laboratory.LaboratoryItemWidget

class ViewModel(
    private val analysisRepository: AnalysisRepository,
    private val dialogsManager: DialogsManager,
    private val laboratoryMapper: LaboratoryToPresModelMapper
) : RxViewModel() {

    /**
     * Состояне экрана, данные
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    /**
     * События экрана, действия
     */
    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    /**
     * Cache of the last loaded laboratories, shared by the Rx mapping step and showFiltered, so
     * every access is synchronized on this list.
     */
    private val laboratories: MutableList<Laboratory> = mutableListOf()
    /**
     * Becomes false once data has arrived, after which loadLaboratories does nothing and the cache
     * is kept.
     */
    private var setRefresh: Boolean = true

    /* --------------------------------------------------------------------------------------------
    * Функции
    * -------------------------------------------------------------------------------------------- */
    fun loadLaboratories() {
        if (setRefresh) {
            launchRx {
                // The cache is replaced and the widgets are built inside the lock, so showFiltered
                // never reads a half-filled list.
                analysisRepository.getAnalyzesLaboratoriesMap()
                    .map { from ->
                        synchronized(laboratories) {
                            laboratories.clear()
                            laboratories.addAll(from)
                            setRefresh = false
                            mapWidgets(laboratories)
                        }
                    }
                    .compose(getIoToMainComposer().single())
                    .subscribe({
                        // postValue rather than setValue, so this can run off the main thread.
                        _screenState.postValue(ScreenState.Content(it))
                    }, {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    })
            }
        }
    }

    /**
     * Each laboratory goes through the mapper and is wrapped in a widget whose click posts a
     * Detail event with the clicked id. When the cache is empty the built list is dropped and an
     * empty one is returned, so showFiltered before any load posts an empty Content.
     */
    private fun mapWidgets(from: List<Laboratory>): List<WidgetItem> {
        val result = mutableListOf<WidgetItem>()
        from.forEach {
            laboratoryMapper.map(it).run {
                onClick = { id -> _screenEvent.postValue(ScreenEvent.Detail(id)) }
                result.add(LaboratoryItemWidget(this))
            }
        }
        return if (laboratories.isEmpty()) mutableListOf() else result
    }

    fun showFiltered(text: String) {
        // Case-insensitive substring match on the address only. An empty text matches every
        // laboratory, so clearing the search restores the full list.
        _screenState.postValue(ScreenState.Content(synchronized(laboratories) { mapWidgets(laboratories.filter { it.address.contains(text, true) }) }))
    }


}
