/*
 * Runs the region picker: cached regions appear at once without animation, then the server list
 * replaces them and reveals the content animated. The chosen region reaches onRegionSelected only
 * when the screen is destroyed after a save.
 */
package ru.velnevan.app.ui.select_region

import java.util.concurrent.TimeUnit

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.regions.Region
import ru.velnevan.app.models.data.regions.RegionsRepository

class Presenter(view: View) : MvpPresenter<View?>(view), KoinComponent {

    //#region Fields
    private val regionsRepository: RegionsRepository by inject()
    var onRegionSelected: (region: Region) -> Unit = {}
    //#endregion

    //#region Fields privates
    private val regionsToPresModelMapper = RegionsToPresModelMapper()
    /**
     * Set only by saveClicked; closing any other way leaves it false, so onDestroy calls no
     * callback.
     */
    private var saveAfterClosed = false
    /**
     * Index into regionsRepository.getRegionsFromCache(). It stays 0, the first region, if the list is
     * never scrolled.
     */
    private var selectedPosition = 0
    //#endregion

    //#region Lifecycle
    override fun onCreate() {
        tryGetRegionsFromCache()
        loadRegionsFromServer()
    }

    override fun onDestroy() {
        if (saveAfterClosed) {
            // Takes the region from the repository cache by selectedPosition, not from the list
            // mapped for the view.
            onRegionSelected.invoke(regionsRepository.getRegionsFromCache()[selectedPosition])
        }
        super.onDestroy()
    }
    //#endregion

    //#region Public functions
    fun onRegionSelectionChanged(position: Int) {
        selectedPosition = position
    }

    fun saveClicked() {
        saveAfterClosed = true
        closeScreen()
    }
    //#endregion

    //#region Private functions
    private fun tryGetRegionsFromCache() {
        // An empty cache becomes null, so the view is left untouched and the loader stays until
        // the server answers.
        regionsRepository.getRegionsFromCache()
                .ifEmpty { null }
                ?.map(regionsToPresModelMapper::map)
                ?.also { view?.refreshRegions(it); view?.showContent(false) }
    }

    private fun loadRegionsFromServer() {
        // Each error is resubscribed after one second with no limit, and the empty error handler
        // drops failures.
        compositeDisposable.add(regionsRepository.loadRegionsFromServer()
                .retryWhen { it.delay(1, TimeUnit.SECONDS) }
                .map { it.map(regionsToPresModelMapper::map) }
                .compose(composer.single())
                .subscribe({ view?.refreshRegions(it); view?.showContent(true) }, {}))
    }
    //#endregion
}
