/*
 * List item that holds the story previews shown on the sign-up screen.
 */
package ru.velnevan.app.ui.main.sign_up

import ru.velnevan.app.base.widgets.ItemData

class StoryData(val list: List<StoryPresModel>): ItemData
