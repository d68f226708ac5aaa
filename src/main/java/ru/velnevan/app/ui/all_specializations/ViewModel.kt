/*
 * Loads the specializations from the server once, when the view model is created, and keeps the
 * full list in memory. Each search change filters that cached list locally instead of reloading
 * it. Both paths run the same case-insensitive name filter and widget mapping, then publish the
 * result through screenState. Each list item gets a click handler that opens a details screen
 * through the screens manager.
 */
package ru.velnevan.app.ui.all_specializations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Single

import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.specializations.Specialization
import ru.velnevan.app.models.data.specializations.repository.SpecializationsRepository
import ru.velnevan.app.ui.specialization_details.SpecializationDetailsScreen
import ru.velnevan.app.utils.logErrorAndRetry
import ru.velnevan.app.widgets.specialization.SpecializationItemWidget

class ViewModel(
        private val specializationsRepository: SpecializationsRepository,
        private val specializationsToPresModelMapper: SpecializationsToPresModelMapper,
        private val dialogsManager: DialogsManager,
        private val screensManager: ScreensManager
) : RxViewModel() {

    private val _screenState: MutableLiveData<ScreenState> = MutableLiveData(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState
    /**
     * Unfiltered server result, which every search filters without a new request.
     */
    private val loadedSpecializations: MutableList<Specialization> = mutableListOf()

    init {
        loadAllSpecialization()
    }

    private fun loadAllSpecialization() {
        // doOnSubscribe sets Loading before the request starts. A success replaces it with Content
        // built from the current search phrase, so a phrase typed during loading is already
        // applied.
        launchRx {
            specializationsRepository.loadSpecializationsFromServer()
                    .compose(ioToMainComposer.single())
                    .flatMap {
                        // Clearing before adding means a repeated emission replaces the cache
                        // instead of appending duplicates.
                        loadedSpecializations.clear()
                        loadedSpecializations.addAll(it)
                        Single.just(it)
                    }
                    .map { ScreenState.Content(mapData(filteredSpecializations())) }
                    .logErrorAndRetry()
                    .doOnSubscribe { _screenState.value = ScreenState.Loading }
                    .subscribe(
                            { _screenState.value = it },
                            {
                                // Errors that get past logErrorAndRetry show a request error
                                // dialog and leave screenState as it was, for example still
                                // Loading.
                                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                            }
                    )
        }
    }

    private var searchString: String = ""
    fun changeSearchPhrase(newSearchPhrase: String) {
        // An unchanged phrase returns early, so the widget list is not rebuilt for nothing.
        if (searchString == newSearchPhrase) return
        // Loading and Content are set one after another in the same synchronous call, so Loading
        // is at once replaced by the filtered list.
        _screenState.value = ScreenState.Loading
        searchString = newSearchPhrase
        _screenState.value = ScreenState.Content(mapData(filteredSpecializations()))
    }

    /**
     * Case-insensitive substring match on the name: the phrase "card" keeps "Cardiology" and drops
     * "Neurology".
     */
    private fun filteredSpecializations() = loadedSpecializations.filter { it.name.contains(searchString, true) }

    private fun showSpecializationDetails(id: Long) {
        screensManager.showScreen(SpecializationDetailsScreen.newInstance(id))
    }

    /**
     * Builds one SpecializationItemWidget per specialization in input order, attaching the click
     * handler to each presentation model before wrapping it.
     */
    private fun mapData(specializations: List<Specialization>): List<WidgetItem> {
        return mutableListOf<WidgetItem>()
                .apply {
                    specializations.forEach {
                        this += SpecializationItemWidget(
                                specializationsToPresModelMapper.map(it)
                                        .apply {
                                            onClick = {
                                                showSpecializationDetails(it.id)
                                            }
                                        }
                        )
                    }
                }
    }
}
