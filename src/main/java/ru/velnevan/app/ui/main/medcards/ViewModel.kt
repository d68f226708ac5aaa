/*
 * Holds the state of the medical-card list screen, starting at Loading. It shows any cached cards
 * at once and then replaces them with the list fetched from the server. The cards are kept in
 * loadedMedcard and turned into widget items, and a click on an item posts an event with that
 * card's id. A created card or a changed photo triggers a new server load, while a deleted card is
 * removed from the local list and the rest are mapped again. The init block sets up all three
 * subscriptions before it reads the cache and starts the first load.
 */
package ru.velnevan.app.ui.main.medcards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.change_medcard_photo.ChangeMedcardPhotoService
import ru.velnevan.app.models.services.create_medcard.CreateMedcardService
import ru.velnevan.app.models.services.delete_medcard.DeleteMedcardService
import ru.velnevan.app.widgets.medcard.MedcardItemWidget

/**
 * Представление ViewModel для списка мед. карт.
 */
class ViewModel(
    private val medcardsRepository: MedcardsRepository,
    private val createMedcardService: CreateMedcardService,
    private val deleteMedcardService: DeleteMedcardService,
    private val changeMedcardPhotoService: ChangeMedcardPhotoService,
    private val dialogsManager: DialogsManager,
    private val medcardToPresModelMapper: MedcardToPresModelMapper
) : RxViewModel() {

    // состояние экрана
    private val _screenState: MutableLiveData<ScreenState> = MutableLiveData(ScreenState.Loading)
    val screenState: LiveData<ScreenState> = _screenState

    // событие экрана
    private val _screenEvent: MutableLiveData<ScreenEvent> = MutableLiveData()
    val screenEvent: LiveData<ScreenEvent> = _screenEvent

    /**
     * Cards currently on screen. A cache read or a server load replaces the whole list, and
     * deletion events prune it. The server and deletion paths change it under a lock on this list.
     */
    private val loadedMedcard: MutableList<Medcard> = mutableListOf()

    init {
        subscribeOnMedcardCreated()
        subscribeOnMedcardDeleted()
        subscribeOnMedcardPhotoChanged()

        // Пробуем получить информацию из кеша
        tryGetMedcardsFromCache()

        // Загружаем актуальную информацию с сервера
        loadMedcards()
    }

    /**
     * Метод пробует показать мед. карты в кеше.
     */
    private fun tryGetMedcardsFromCache() {
        // The list is filled even when the cache is empty, so a deletion that arrives before the
        // server answers can still prune it. The screen leaves Loading only when the cache holds
        // at least one card.
        loadedMedcard.clear()
        loadedMedcard.addAll(medcardsRepository.getMedcardsFromCache())

        // Пробуем получить мед. карты из кеша
        medcardsRepository.getMedcardsFromCache()
            .takeIf { it.isNotEmpty() }
            ?.let { _screenState.postValue(ScreenState.Content(mapData(it))) }
    }

    /**
     * Метод маппит мед. карты.
     */
    private fun mapData(medcards: List<Medcard>): List<WidgetItem> {
        val medcarsPressModels = mutableListOf<WidgetItem>()
        // Only the final index gets isLast: with 3 cards, indices 0 and 1 are false and index 2 is
        // true. An empty list gives an empty result.
        medcards.forEachIndexed { index, medcard ->

            // Последняя карта в списке помечается отдельно
            val pressModel = medcardToPresModelMapper.map(
                from = medcard,
                isLast = index == medcards.size - 1
            )

            // Uses postValue, so the click can post its event from any thread.
            pressModel.onClick = {
                _screenEvent.postValue(ScreenEvent.Medcard(it.id))
            }

            medcarsPressModels.add(MedcardItemWidget(pressModel))
        }

        return medcarsPressModels
    }

    /**
     * Метод загружает список мед. карт с сервера.
     */
    private fun loadMedcards() {
        // Each call builds its own chain, so overlapping loads can run together and whichever
        // finishes last sets the screen. A failed request is retried one second after each error,
        // with no retry limit.
        launchRx {
            medcardsRepository.loadMedcardsFromServer()
                .flatMap {
                    // Takes the same lock as the deletion handler, so a card removal never sees
                    // the list half replaced.
                    synchronized(loadedMedcard) {
                        loadedMedcard.clear()
                        loadedMedcard.addAll(it)
                    }
                    // The list passes on unchanged, so this step only stores the fetched cards.
                    Single.just(it)
                }
                .map { mapData(it) }
                .retryWhen { errors ->
                    errors.delay(1, TimeUnit.SECONDS)
                }
                .compose(ioToMainComposer.single())
                .subscribe({ medcarsPressModels ->

                    // Показываем загруженный список мед. карт
                    _screenState.postValue(ScreenState.Content(medcarsPressModels))
                }, {

                    // В случае ошибки запроса показываем сообщение.
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                })
        }
    }

    /**
     * Метод подписывает обновление списка после создания карты.
     */
    private fun subscribeOnMedcardCreated() {
        launchRx {
            // The emitted value is ignored, and every emission starts a full reload.
            createMedcardService.onMedcardCreatedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {

                    // По завершению загружаем список мед. карт
                    loadMedcards()
                }
        }
    }


    /**
     * Метод убирает удалённую мед. карту из списка и обновляет экран.
     */
    private fun subscribeOnMedcardDeleted() {
        launchRx {
            deleteMedcardService.getOnMedcardDeleted()
                .compose(ioToMainComposer.observable())
                .subscribe {

                    // Removes every card whose id matches the deleted id. An unknown id leaves the
                    // list as it is. The copy is made inside the lock so that mapping works on a
                    // snapshot.
                    val medcards = synchronized(loadedMedcard) {
                        loadedMedcard.removeAll { medcard-> medcard.id == it }
                        loadedMedcard.toList()
                    }

                    // Posts Content even if no cards are left.
                    _screenState.postValue(
                        ScreenState.Content(mapData(medcards))
                    )
                }
        }
    }

    /**
     * Метод перезагружает список мед. карт после смены фото карты.
     */
    private fun subscribeOnMedcardPhotoChanged() {
        launchRx {
            changeMedcardPhotoService.onMedcardPhotoChangedSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    // The emitted value is ignored, and the whole list is fetched again from the
                    // server.
                    loadMedcards()
                }
        }
    }
}
