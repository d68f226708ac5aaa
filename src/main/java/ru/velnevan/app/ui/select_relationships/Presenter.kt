/*
 * Backs the relationship picker. On creation it shows any cached relationships at once, then loads
 * the list for codeSex from the server and pushes the mapped drum items to the view. The view
 * reports the snapped index through onRegionSelectionChanged. saveClicked marks the choice for
 * saving and closes the screen. onDestroy then passes the cached relationship at that index to
 * onRelationshipSelected.
 */
package ru.velnevan.app.ui.select_relationships

import java.util.concurrent.TimeUnit

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.relationships.Relationship
import ru.velnevan.app.models.data.relationships.repository.RelationshipsRepository

class Presenter(
    view: View,
    private val codeSex: String?
) : MvpPresenter<View>(view), KoinComponent {

    private val relationshipsRepository: RelationshipsRepository by inject()

    var onRelationshipSelected: (Relationship) -> Unit = {}

    private var mSelectedPosition = 0

    private val relationshipsToPresModelMapper = RelationshipsToPresModelMapper()

    private var mSaveAfterClosed = false

    override fun onCreate() {
        // The cache is read first so a non-empty cache appears without animation, and the server
        // result then replaces the items.
        tryGetRelationshipsFromCache()
        loadRelationshipsFromServer()
    }

    override fun onDestroy() {
        if (mSaveAfterClosed)
            // The choice is read from the repository cache by index, so mSelectedPosition must
            // refer to positions in that cached list.
            onRelationshipSelected.invoke(relationshipsRepository.getRelationshipsFromCache()[mSelectedPosition])
        super.onDestroy()
    }

    fun onRegionSelectionChanged(position: Int) {
        // Holds a zero-based list index, already shifted down by one from the adapter position by
        // the popup.
        mSelectedPosition = position
    }

    fun saveClicked() {
        mSaveAfterClosed = true
        closeScreen()
    }

    private fun tryGetRelationshipsFromCache() {
        relationshipsRepository.getRelationshipsFromCache()
            .takeIf { it.isNotEmpty() }
            ?.let {
                val relationshipsPresModels = relationshipsToPresModelMapper.map(it)
                view?.refreshDrumItems(relationshipsPresModels)
                view?.showContent(false)
            }
    }

    private fun loadRelationshipsFromServer() {
        // Each failure resubscribes after a one-second delay with no retry limit, so a failed
        // request is repeated until it succeeds or the disposable is cleared.
        compositeDisposable.add(
            relationshipsRepository.loadRelationshipsFromServer(codeSex)
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .map { relationshipsToPresModelMapper.map(it) }
                .compose(composer.single())
                .subscribe(
                    {
                        view?.refreshDrumItems(it)
                        view?.showContent(true)
                    },
                    {
                    }
                )
        )
    }
}
