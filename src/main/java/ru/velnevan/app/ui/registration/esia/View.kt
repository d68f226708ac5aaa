/*
 * Display operations the ESIA registration presenter calls: page loading, web view, skip button,
 * loader.
 */
package ru.velnevan.app.ui.registration.esia

interface View {

    fun setWebViewVisibility(visible: Boolean)

    fun setSkipButtonVisibility(visible: Boolean)

    fun setLoadProfileDataLoaderVisible(visible: Boolean, onAnimationComplete: () -> Unit = {})

    fun showLoginPage(url: String)

}
