/*
 * Screen state is either Loading or Content, which wraps a ContentPresModel.
 */
package ru.velnevan.app.ui.main.shop

sealed class ScreenState {

    object Loading : ScreenState()

    class Content(val item: ContentPresModel) : ScreenState()
}
