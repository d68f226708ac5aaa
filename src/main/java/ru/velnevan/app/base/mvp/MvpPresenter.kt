package ru.velnevan.app.base.mvp

import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.utils.Composer

/**
 * Base of the screens' presenters. The fragment that owns the presenter drives its lifecycle
 * (MvpFragment, MvpBottomSheetFragment); onDestroy disposes the subscriptions and lets the view go,
 * so a result that arrives later finds no view.
 */
abstract class MvpPresenter<V>(view: V) : KoinComponent {

    // A field without accessors, so the getView() below can stand beside it.
    @JvmField
    protected var view: V? = view

    protected val composer: Composer by inject()
    protected val screensManager: ScreensManager by inject()
    protected val compositeDisposable = CompositeDisposable()

    protected fun getView(): V? = view

    /**
     * Runs the block on the view, if there still is one.
     */
    protected fun runOnView(block: V.() -> Unit) {
        view?.block()
    }

    /**
     * Closes the top screen, which is this presenter's: a bottom sheet slides down first.
     */
    fun closeScreen() {
        screensManager.closeTopScreen()
    }

    open fun onCreate() {}

    open fun onStart() {}

    open fun onResume() {}

    open fun onDestroy() {
        compositeDisposable.clear()
        view = null
    }
}
