/*
 * Builds the medcard list for a selection popup and turns the user's pick into a change of the
 * current medcard. onCreate subscribes to medcard creation, fills showedMedcards from the
 * repository cache with an age and reception filter, then either selects the card given in
 * medcardId or sends mapped presentation models to the view. Selecting a card and reloading both
 * show the view's loader first and start their request only in its animation callback.
 */
package ru.velnevan.app.ui.select_medcard

import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.relationships.Relationship
import ru.velnevan.app.models.services.create_medcard.CreateMedcardService
import ru.velnevan.app.models.services.make_medcard_current.MakeMedcardCurrentService
import ru.velnevan.app.ui.create_medcard.CreateMedcardScreen
import java.util.concurrent.TimeUnit

/**
 * Если передан medcardId (не 0) и среди показанных карт нет карт с другим id, эта карта сразу выбирается
 */
class Presenter(
    view: View,
    private val createButtonSubTitle: String?,
    private val ageGroup: SelectMedcardPopup.AgeGroup?,
    private val receptionType: Boolean,
    private val medcardId: Long? = null
) : MvpPresenter<View>(view), KoinComponent {

    /**
     * Called with the id only after the service call finishes without error; when it is null, a
     * successful change just hides the loader.
     */
    var onMedcardChanged: ((changedId: Long) -> Unit)? = null

    private val medcardsRepository: MedcardsRepository by inject()
    private val makeMedcardCurrentService: MakeMedcardCurrentService by inject()
    private val dialogsManager: DialogsManager by inject()
    private val createMedcardService: CreateMedcardService by inject()

    private val medcardsToPresModelMapper = MedcardsToPresModelMapper()

    /**
     * Filled once in onCreate from the cache; the server reload after creation does not update it.
     */
    private val showedMedcards = mutableListOf<Medcard>()

    override fun onCreate() {
        // Subscribed before the cache is read, so creation events are still handled when onCreate
        // returns early through the auto-selection below.
        subscribeOnMedcardCreated()

        showedMedcards.apply {
            addAll(medcardsRepository.getMedcardsFromCache()
                .filter {
                    // Branches are checked in order. With receptionType true and ageGroup ADULT, a
                    // child card fails every branch before else and is dropped; with receptionType
                    // true and ageGroup null, the same card reaches else and is kept. An adult
                    // card under receptionType is kept only for Relationship.ID_I.
                    when {
                        receptionType && it.isAdult -> it.relationship.id == Relationship.ID_I
                        receptionType && ageGroup == SelectMedcardPopup.AgeGroup.CHILD -> it.relationship.id == Relationship.ID_I || !it.isAdult
                        ageGroup == SelectMedcardPopup.AgeGroup.CHILD -> !it.isAdult
                        ageGroup == SelectMedcardPopup.AgeGroup.ADULT -> it.isAdult
                        else -> true
                    }
                }
            )
        }

        medcardId?.also {
            // none is also true for an empty list, so with medcardId 5 both [5] and [] select 5,
            // while [5, 7] does not.
            val needSelectMedcard = showedMedcards.none { card ->
                card.id != medcardId
            }

            // Returning skips refreshMedcards, so the list is not shown when a card is picked
            // automatically.
            if (needSelectMedcard && medcardId != 0L) {
                onMedcardSelected(medcardId)
                return
            }
        }

        val presModels = medcardsToPresModelMapper.map(showedMedcards, createButtonSubTitle)

        view?.refreshMedcards(presModels)
    }

    fun showAddMedcardScreen() {
        screensManager.showScreen(
            CreateMedcardScreen()
        )
    }

    fun onMedcardSelected(id: Long) {
        // doFinally runs after both success and error, so the loader is hidden whenever the
        // request ends.
        view?.setChangeMedcardLoaderVisibility(
            visible = true,
            onAnimationComplete = {
                compositeDisposable.add(
                    makeMedcardCurrentService.changeCurrentMedcard(id)
                        .compose(composer.completable())
                        .doFinally { view?.setChangeMedcardLoaderVisibility(false) }
                        .subscribe(
                            {
                                onMedcardChanged?.invoke(id)
                            },
                            {
                                // A failure only shows an error dialog; onMedcardChanged is not
                                // called.
                                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                            }
                        )
                )
            }
        )

    }

    /**
     * После создания новой карты список карт загружается с сервера заново
     */
    private fun subscribeOnMedcardCreated() {
        compositeDisposable.add(
            createMedcardService.onMedcardCreatedSubject
                .compose(composer.observable())
                .subscribe {
                    // Each emission starts a fresh server reload; the emitted value itself is not
                    // used.
                    changeCurrentMedcardToCreated()
                }
        )
    }

    private fun changeCurrentMedcardToCreated() {
        view?.setChangeMedcardLoaderVisibility(
            visible = true,
            onAnimationComplete = {
                compositeDisposable.add(
                    medcardsRepository.loadMedcardsFromServer()
                        .flatMap {
                            // Same filter as in onCreate, applied to the server list instead of
                            // the cache.
                            Single.just(
                                it.filter {
                                    when {
                                        receptionType && it.isAdult -> it.relationship.id == Relationship.ID_I
                                        receptionType && ageGroup == SelectMedcardPopup.AgeGroup.CHILD -> it.relationship.id == Relationship.ID_I || !it.isAdult
                                        ageGroup == SelectMedcardPopup.AgeGroup.CHILD -> !it.isAdult
                                        ageGroup == SelectMedcardPopup.AgeGroup.ADULT -> it.isAdult
                                        else -> true
                                    }
                                }
                            )
                        }
                        .map {
                            medcardsToPresModelMapper.map(it, createButtonSubTitle)
                        }
                        .retryWhen {
                            // Each error is delayed by one second and then resubscribes, so the
                            // load repeats until it succeeds or the disposable is cleared.
                            it.delay(1, TimeUnit.SECONDS)
                        }
                        .compose(composer.single())
                        .subscribe(
                            { presModels ->
                                view?.setChangeMedcardLoaderVisibility(false)
                                // Shows the new list without selecting any card.
                                view?.refreshMedcards(presModels)
                            },
                            {

                            }
                        )
                )
            }
        )

    }
}
