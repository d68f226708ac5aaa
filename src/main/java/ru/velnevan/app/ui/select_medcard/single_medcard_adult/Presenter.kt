/*
 * Builds the list of cached medcards whose relationship id equals Relationship.ID_I, maps each to
 * a clickable widget, and makes the tapped card current through the service while a loader
 * replaces the list. It also listens for created-card events. On each event it reloads cards from
 * the server, takes the first one whose id was not cached in onCreate, and makes that card
 * current. Both paths call onMedcardChanged on success and show an error dialog on failure. All
 * subscriptions go into compositeDisposable.
 */
package ru.velnevan.app.ui.select_medcard.single_medcard_adult

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.relationships.Relationship
import ru.velnevan.app.models.services.create_medcard.CreateMedcardService
import ru.velnevan.app.models.services.make_medcard_current.MakeMedcardCurrentService
import ru.velnevan.app.ui.select_medcard.MedcardsToPresModelMapper
import ru.velnevan.app.widgets.medcard.MedcardItemWidget

class Presenter(view: View) : MvpPresenter<View>(view), KoinComponent {
  private val medcardsRepository: MedcardsRepository by inject()
  private val makeMedcardCurrentService: MakeMedcardCurrentService by inject()
  private val dialogsManager: DialogsManager by inject()
  private val createMedcardService: CreateMedcardService by inject()

  private val medcardsToPresModelMapper = MedcardsToPresModelMapper()

  var onMedcardChanged: (() -> Unit)? = null

  private val showedMedcards = mutableListOf<Medcard>()
  /**
   * Holds ids of every cached card, not only the listed ones, taken once in onCreate; later server
   * loads are compared against this snapshot.
   */
  private val knownMedcardIds = mutableSetOf<Long>()

  override fun onCreate() {
    subscribeOnMedcardCreated()

    knownMedcardIds.addAll(medcardsRepository.getMedcardsFromCache().map { it.id })
    showedMedcards.addAll(
      medcardsRepository.getMedcardsFromCache().filter {
        // Only cards whose relationship id is 1 are listed.
        it.relationship.id == Relationship.ID_I
      }
    )

    view?.refreshMedcards(mapData(showedMedcards))
  }

  private fun mapData(medcards: List<Medcard>): List<WidgetItem> =
    mutableListOf<WidgetItem>().apply {
      // isLast is true only for the final index, e.g. index 2 of three cards.
      medcards.forEachIndexed { index: Int, medcardModel ->
        val presentationModel = medcardsToPresModelMapper.mapToMedcard(
          medcardModel,
          isLast = index == medcards.size - 1
        ).apply {
          onClick = { onMedcardSelected(it.id) }
        }
        add(MedcardItemWidget(presentationModel))
      }
    }

  private fun onMedcardSelected(id: Long) {
    // The request starts only from the animation-complete callback, so the loader is already on
    // screen when the service is called.
    view?.setChangeMedcardLoaderVisibility(visible = true) {
      compositeDisposable.add(
        makeMedcardCurrentService
          .changeCurrentMedcard(id)
          .compose(composer.completable())
          .doFinally { view?.setChangeMedcardLoaderVisibility(visible = false) }
          .subscribe(
            { onMedcardChanged?.invoke() },
            { e -> dialogsManager.showMessageError(e, StringCodes.ERROR_REQUEST) }
          )
      )
    }
  }

  private fun subscribeOnMedcardCreated() {
    // The subscription lives in compositeDisposable, so events arrive only while that container is
    // active.
    compositeDisposable.add(
      createMedcardService.onMedcardCreatedSubject
        .compose(composer.observable())
        .subscribe { changeCurrentMedcardToCreated() }
    )
  }

  private fun changeCurrentMedcardToCreated() {
    view?.setChangeMedcardLoaderVisibility(visible = true) {
      // If every loaded card was already cached when the popup opened, first throws
      // NoSuchElementException and the error branch runs.
      compositeDisposable.add(
        medcardsRepository.loadMedcardsFromServer()
          .map { newMedcards ->
            // Новая карта - первая из загруженных, которой не было при открытии
            newMedcards.first { it.id !in knownMedcardIds }
          }
          .flatMapCompletable { newMedcard ->
            makeMedcardCurrentService.changeCurrentMedcard(newMedcard.id)
          }
          .compose(composer.completable())
          .doFinally { view?.setChangeMedcardLoaderVisibility(visible = false) }
          .subscribe(
            { onMedcardChanged?.invoke() },
            { e ->
              val cachedMedcards = medcardsRepository.getMedcardsFromCache().filter {
                // Rebuilds the list from what the cache holds now, using the same filter as
                // onCreate; showedMedcards is left as it was.
                it.relationship.id == Relationship.ID_I
              }
              view?.refreshMedcards(mapData(cachedMedcards))
              dialogsManager.showMessageError(e, StringCodes.ERROR_REQUEST)
            }
          )
      )
    }
  }

}
