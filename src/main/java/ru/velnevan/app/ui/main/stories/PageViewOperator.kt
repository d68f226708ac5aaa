package ru.velnevan.app.ui.main.stories

/**
 * What a story page asks of the screen that holds the pages.
 */
interface PageViewOperator {
    fun backPageView()
    fun nextPageView()
    fun checkLastStory()
    fun onStoryActionClicked(url: String)
    fun onReadStory(id: Int)
    fun closeStories()
}
