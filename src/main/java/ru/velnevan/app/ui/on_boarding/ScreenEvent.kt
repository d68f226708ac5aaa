package ru.velnevan.app.ui.on_boarding

/**
 * Presentation: события, поступающие изнутри View-модели наружу для экрана.
 */
sealed class ScreenEvent {
    class Navigate(val direction: Direction) : ScreenEvent() {
        enum class Direction {
            ESIA_REGISTRATION, LOGIN_PHONE, MAIN
        }
    }

    /**
     * Target page index for the banner pager, scrolled smoothly.
     */
    class ScrollBanners(val position: Int) : ScreenEvent()
}
