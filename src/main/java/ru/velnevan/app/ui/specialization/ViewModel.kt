/*
 * Loads the specializations for one reception type, keeps them in memory and turns the ones
 * matching the search phrase into list item widgets. Construction starts the server load and posts
 * the translated empty-list text; the state starts as Loading. After the load succeeds, and after
 * each new search phrase, the cached list is filtered and a Content state is posted. Tapping an
 * item writes the chosen specialization and reception type into the clinic filter settings. It
 * then posts a Doctors or Clinics event for the screen to navigate.
 */
package ru.velnevan.app.ui.specialization

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.clinic_filter.repository.ClinicFilterRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.specializations.Specialization
import ru.velnevan.app.models.data.specializations.repository.SpecializationsRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.widgets.specialization.SpecializationItemWidget

class ViewModel(
    private val receptionTypeId: Long,
    private val specializationsRepository: SpecializationsRepository,
    private val clinicFilterRepository: ClinicFilterRepository,
    private val dialogsManager: DialogsManager,
    private val translationsRepository: TranslationsRepository,
    private val specializationsToPresModelMapper: SpecializationsToPresModelMapper
) : RxViewModel() {

    //region state
    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    /**
     * Starts empty and is replaced in init by the cached translation.
     */
    private val _setSpecializationsNotFoundText = MutableLiveData<String>("")
    val setSpecializationsNotFoundText: LiveData<String> = _setSpecializationsNotFoundText
    //endregion

    //region fields
    private val loadedSpecializations = mutableListOf<Specialization>()
    /**
     * An empty phrase matches every name, so the full list shows until the user types.
     */
    private var mSearchString: String = ""
    //endregion

    //region lifecycle
    init {
        loadedSpecialization()
        _setSpecializationsNotFoundText.postValue(
            translationsRepository.findTranslationInCache(
                key = "specialization.list.empty"
            )
        )
    }
    //endregion

    //region private
    private fun loadedSpecialization() {
        launchRx {
            specializationsRepository
                .loadSpecializationsFromServer(receptionTypeId)
                .compose(ioToMainComposer.single())
                .flatMap { specializations ->
                    loadedSpecializations.clear()
                    // The cache is cleared before adding, so a repeated load replaces entries
                    // instead of duplicating them.
                    loadedSpecializations.addAll(specializations)
                    Single.just(specializations)
                }
                .retryWhen {
                    // Each error resubscribes to the whole upstream chain, including the server
                    // call, after one second, with no limit on attempts. Because this handler
                    // never completes or errors, request failures keep retrying and do not reach
                    // the error callback below.
                    return@retryWhen it.delay(1, TimeUnit.SECONDS)
                }
                .subscribe({
                    // The emitted list is not used directly; the cached copy is filtered so the
                    // current search phrase is applied.
                    showFilteredSpecializations()
                }, { error ->
                    dialogsManager.showMessageError(error, StringCodes.ERROR_REQUEST)
                })
        }
    }

    /**
     * Keeps the input order; an empty input gives an empty list.
     */
    private fun mapData(specializations: List<Specialization>): List<WidgetItem> {
        val result = mutableListOf<WidgetItem>()
        if (specializations.isNotEmpty()) {
            specializations.forEach { specialization ->
                result.add(
                    SpecializationItemWidget(
                        itemData = specializationsToPresModelMapper
                            .map(specialization)
                            .apply {
                                // Each item's click handler uses the id of the item passed back,
                                // not a captured loop variable.
                                onClick = { item ->
                                    showSpecialization(specializationId = item.id)
                                }
                            }
                    )
                )
            }
        }
        return result
    }

    private fun showSpecialization(specializationId: Long) {
        // The reset runs before the two fields are written. Running it after them would wipe the
        // new selection, and skipping it would carry over filters from an earlier selection.
        clinicFilterRepository.resetAllSettings()
        clinicFilterRepository.filterSettings.also { setting ->
            setting.specializationId = specializationId
            setting.appointmentTypeId = receptionTypeId
        }
        // 1 - appointment with a doctor, 2 - appointment at a clinic
        when (receptionTypeId) {
            1L -> _screenEvent.postValue(ScreenEvent.Doctors)
            2L -> _screenEvent.postValue(ScreenEvent.Clinics)
        }
    }
    //endregion

    //region public
    fun changeSearchPhrase(
        newSearchPhrase: String
    ) {
        // A phrase equal to the current one returns early, so the list is not filtered or posted
        // again.
        if (mSearchString == newSearchPhrase) {
            return
        } else {
            mSearchString = newSearchPhrase
        }
        showFilteredSpecializations()
    }
    //endregion

    private fun showFilteredSpecializations() {
        // The match is a case-insensitive substring test: "card" matches "Cardiology". Before the
        // load finishes the cache is empty, so typing then posts an empty Content state.
        val filteredSpecializations = loadedSpecializations
            .filter { specializationItem ->
                specializationItem.name.contains(
                    other = mSearchString,
                    ignoreCase = true
                )
            }
        // postValue delivers the new state on the main thread, so it works from any thread.
        _screenState.postValue(ScreenState.Content(mapData(filteredSpecializations)))
    }
}
