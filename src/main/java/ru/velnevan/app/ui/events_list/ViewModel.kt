/*
 * Loads every consultation once, when the view model is built, and publishes them as presentation
 * models through screenState, which starts as Loading and becomes Content after the first
 * successful load. The raw consultations are kept in loadedConsultations, so a tapped list item
 * can be resolved back to its consultation and turned into a navigation event on screenEvent. The
 * list is written by the load pipeline and read by showEventDetails, so detail lookups always use
 * the most recent response.
 */
package ru.velnevan.app.ui.events_list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.consultations.Consultation
import ru.velnevan.app.models.data.consultations.repository.ConsultationsRepository
import ru.velnevan.app.models.data.message_string.StringCodes

class ViewModel(
    private val consultationsRepository: ConsultationsRepository,
    private val dialogsManager: DialogsManager,
    private val consultationsToPresModelMapper: ConsultationsToPresModelMapper
) : RxViewModel() {

    //region Properties

    private val _screenState = MutableLiveData<ScreenState>(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    private val _screenEvent = MutableLiveData<ScreenEvent>()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    private val loadedConsultations = mutableListOf<Consultation>()

    //endregion


    //region Init

    init {
        loadEvents()
    }

    //endregion


    //region Actions

    fun showEventDetails(event: EventsListItemPresModel.Event) {
        // first throws NoSuchElementException when no loaded consultation has this id, so the
        // tapped item must come from the list built by the latest load.
        val consultation = loadedConsultations.first { it.id == event.id }
        val screenEvent = ScreenEvent.ShowScreen(
            status = consultation.status,
            eventId = consultation.id
        )
        // LiveData keeps the last value, so an observer that attaches later receives this same
        // ShowScreen event again.
        _screenEvent.postValue(screenEvent)
    }


    //endregion


    //region Internal Logics

    private fun loadEvents() {
        launchRx {
            with(consultationsRepository) {
                loadAllConsultations()
            }
                .flatMap { consultations ->
                    loadedConsultations.run {
                        // Clearing before adding keeps the cache equal to the latest response,
                        // with no duplicates when the request runs again.
                        clear()
                        addAll(consultations)
                    }
                    // Passes the unchanged list on, so the mapper sees exactly what was cached.
                    Single.just(consultations)
                }
                .map(consultationsToPresModelMapper::map)
                // Retries without limit, one second after each failure
                .retryWhen {
                    // Each failure is emitted again after the delay, which resubscribes to
                    // loadAllConsultations and repeats the cache refresh.
                    it.delay(1, TimeUnit.SECONDS)
                }
                .compose(getIoToMainComposer().single())
                .subscribe(
                    { consultations ->
                        _screenState.postValue(ScreenState.Content(consultations))
                    },
                    {
                        dialogsManager.showMessageError(
                            it,
                            StringCodes.ERROR_REQUEST
                        )
                    }
                )
        }
    }

    //endregion
}
