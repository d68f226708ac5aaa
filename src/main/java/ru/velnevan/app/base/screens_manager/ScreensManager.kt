package ru.velnevan.app.base.screens_manager

import androidx.fragment.app.Fragment

interface ScreensManager {
    /** Показать [PinCodeWall]. */
    fun showPinCodeWall(screen: Fragment)

    /** Спрятать [PinCodeWall]. */
    fun hidePinCodeWall()

    /** Заменить весь стек на данный экран. */
    fun resetStackAndShowScreen(screen: Fragment)

    /**
     * Показать произвольный экран.
     * @param showScreenSettings Параметры показа экрана.
     * @param tag Произвольный тэг. Также можно использовать для замены фрагмента в стеке по тэгу.
     */
    fun showScreen(screen: Fragment, showScreenSettings: ShowScreenSettings = ShowScreenSettings(), tag: String? = null)

    fun closeTopScreen()

    fun back()

    fun closeScreenWithTag(tag: String)

    /**
     * Pops screens until the top one is exactly screenClass (subclasses do not match); inclusive
     * also removes that one. If none matches, the container is emptied.
     */
    fun closeUntil(screenClass: Class<*>, inclusive: Boolean = false, needTransition: Boolean = true)

    fun popFragment(tag: String)

    fun findFragmentByTag(tag: String): Fragment?

    fun getBackStackEntryCount(): Int

    /**
     * True only when a fragment with this tag exists and is visible.
     */
    fun verifyShowScreen(value: String): Boolean
}
