package ru.velnevan.app.models.services.main_screen_content

import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent

class MainScreenContentServiceImpl : MainScreenContentService,
    MainScreenContentObservable,
    KoinComponent {

    /**
     * The initial SIGN_UP value is never emitted, because the initializer bypasses the setter.
     */
    override var currentMenu: MainScreenContentObservable.MenuData =
        MainScreenContentObservable.MenuData(MainScreenContentService.Menu.SIGN_UP)
        /**
         * Every assignment emits, so reassigning the same value still notifies subscribers.
         */
        private set(value) {
            field = value
            onMainScreenMenuChangedSubject.onNext(value)
        }

    override val onMainScreenMenuChangedSubject: PublishSubject<MainScreenContentObservable.MenuData> =
        PublishSubject.create()


    override fun openMenu(menu: MainScreenContentService.Menu, force: Boolean, args: Any?) {
        // The same menu with new args is also skipped without force.
        if (currentMenu.menu == menu && !force) return
        currentMenu = MainScreenContentObservable.MenuData(menu, args)
    }
}
