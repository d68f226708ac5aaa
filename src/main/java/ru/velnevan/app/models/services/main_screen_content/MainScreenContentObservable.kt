package ru.velnevan.app.models.services.main_screen_content

import io.reactivex.subjects.PublishSubject

interface MainScreenContentObservable {
    /**
     * PublishSubject replays nothing, so late subscribers should read currentMenu first.
     */
    val onMainScreenMenuChangedSubject: PublishSubject<MenuData>
    val currentMenu: MenuData

    data class MenuData(
        val menu: MainScreenContentService.Menu,
        val args: Any? = null,
    )
}
