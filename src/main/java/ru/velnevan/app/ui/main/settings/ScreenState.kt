/*
 * Loading carries no data, while Content holds the fully built ProfilePresModel.
 */
package ru.velnevan.app.ui.main.settings

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: ProfilePresModel) : ScreenState()
}
