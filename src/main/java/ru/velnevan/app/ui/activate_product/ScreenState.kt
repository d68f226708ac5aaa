/*
 * The promo-code check state: Loading while the check runs, or Content holding its boolean result.
 */
package ru.velnevan.app.ui.activate_product

sealed class ScreenState {

    class Content(val item: Boolean) : ScreenState()

    object Loading : ScreenState()

}
