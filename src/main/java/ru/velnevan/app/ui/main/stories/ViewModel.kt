/*
 * Marks a story as read through the repository, using the shared io-to-main composer, and ignores
 * both completion and any error.
 */
package ru.velnevan.app.ui.main.stories

import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.stories.repository.StoriesRepository

class ViewModel(
    private val storiesRepository: StoriesRepository
) : RxViewModel() {

    fun setReadStory(id: Int) {
        launchRx {
            storiesRepository.setReadStory(id)
                .compose(ioToMainComposer.completable())
                .subscribe({}, {})
        }
    }
}
