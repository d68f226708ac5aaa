/*
 * Loads the analysis groups once at construction, maps each one into a list item whose click posts
 * a Detail event, and publishes them as Content. The mapped list is kept in groupsAnalyzes, and
 * changeSearchPhrase filters it by title to post a new Content. A load error goes to the dialogs
 * manager with the request error code, and the state stays at Loading.
 */
package ru.velnevan.app.ui.groups_analyzes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.analyzes.AnalysisGroup
import ru.velnevan.app.models.data.analyzes.repository.AnalysisRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.widgets.analyzes.groups_analyzes.GroupsAnalyzesItem

class ViewModel(
    private val analysisRepository: AnalysisRepository,
    private val dialogsManager: DialogsManager,
    private val analysisGroupToPresModelMapper: AnalysisGroupToPresModelMapper
) : RxViewModel() {
    /**
     * Starts as Loading, so the screen shows progress until the first Content arrives.
     */
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    /**
     * Written inside the Rx chain and read by the search call that the screen triggers.
     */
    @Volatile
    private var groupsAnalyzes = mutableListOf<GroupsAnalyzesItem>()

    init {
        loadAnalysesGroup()
    }

    private fun loadAnalysesGroup() {
        launchRx {
            // mapData runs before the scheduler composer is applied, so the stored list is set
            // before the result reaches the subscriber.
            analysisRepository.getAnalyzesGroups().map(::mapData)
                .compose(getIoToMainComposer().single())
                .subscribe({
                    _screenState.postValue(ScreenState.Content(it))
                }, {
                    dialogsManager.showMessageError(
                        it,
                        StringCodes.ERROR_REQUEST
                    )
                })
        }
    }

    fun changeSearchPhrase(text: String) {
        // For example, with titles "Blood" and "Urine", text "BL" keeps only "Blood" because the
        // match ignores case. Before loading finishes, the list is empty, so the result is an
        // empty Content.
        _screenState.postValue(ScreenState.Content(groupsAnalyzes.filter { it.itemData.title.contains(text, true) }))
    }

    // Keeps the full list of groups so the search can filter it later
    private fun mapData(group: List<AnalysisGroup>): List<GroupsAnalyzesItem> {
        // Built as a new list so a repeated call replaces the groups rather than appending duplicates.
        val items = group.map {
            GroupsAnalyzesItem(
                analysisGroupToPresModelMapper.map(it).apply {
                    // The click posts the event with postValue, so observers receive it on the
                    // main thread.
                    onClick = { item -> _screenEvent.postValue(ScreenEvent.Detail(item)) }
                }
            )
        }.toMutableList()
        groupsAnalyzes = items
        return groupsAnalyzes
    }
}
