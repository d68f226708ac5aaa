/*
 * The screen either shows Loading or Content holding one mapped ProductPresModel.
 */
package ru.velnevan.app.ui.main.shop.productcard

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: ProductPresModel) : ScreenState()
}
