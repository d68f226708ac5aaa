/*
 * Drives a sex-selection drum. Cached options are shown at once, then the list is reloaded from
 * the server and shown with an animated reveal. The selected index comes from scroll callbacks.
 * saveClicked only marks the choice and closes the screen; onDestroy then passes the cached option
 * at that index to onSexSelected. So the callback fires only when the screen is closed through
 * save.
 */
package ru.velnevan.app.ui.create_medcard.sex

import org.koin.core.component.inject
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.sex.Sex
import ru.velnevan.app.models.data.sex.SexRepository
import java.util.concurrent.TimeUnit

class Presenter(view: View) : MvpPresenter<View>(view) {

    //region Dependencies

    private val sexRepository: SexRepository by inject()

    //endregion Dependencies

    //region Fields

    private val sexToPresModelMapper = SexToPresModelMapper()

    /**
     * Index into the cached sex list. It stays 0, the first option, until the user scrolls.
     */
    private var mSelectedPosition = 0
    private var mSaveAfterClosed = false

    var onSexSelected: (Sex) -> Unit = {}

    //endregion Fields

    //region Lifecycle

    override fun onCreate() {
        tryGetSexFromCache()
        loadSexFromServer()
    }

    override fun onDestroy() {
        if (mSaveAfterClosed) {
            // Reads from the cache rather than the view, so the index must line up with the list
            // the drum showed.
            onSexSelected.invoke(sexRepository.getSexFromCache()[mSelectedPosition])
        }
        super.onDestroy()
    }

    //endregion Lifecycle

    //region Other

    fun onSexSelectionChanged(position: Int) {
        mSelectedPosition = position
    }

    fun saveClicked() {
        mSaveAfterClosed = true
        closeScreen()
    }

    //endregion Other

    //region Private methods

    private fun tryGetSexFromCache() {
        // An empty cache skips the refresh and leaves the loader up until the server responds.
        sexRepository.getSexFromCache().takeIf { it.isNotEmpty() }
            ?.let { sex -> sexToPresModelMapper.map(sex) }
            ?.apply {
                view?.refreshDrumItems(this)
                view?.showContent(false)
            }
    }

    private fun loadSexFromServer() {
        compositeDisposable.add(
            sexRepository.loadSexFromServer()
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .map { sex -> sexToPresModelMapper.map(sex) }
                .compose(composer.single())
                .subscribe(
                    {
                        view?.refreshDrumItems(it)
                        view?.showContent(true)
                    }, {}
                )
        )
    }

    //endregion Private methods
}
