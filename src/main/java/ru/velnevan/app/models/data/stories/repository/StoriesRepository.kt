/*
 * Declares how stories are loaded from the server, kept in a cache, and marked as read.
 */
package ru.velnevan.app.models.data.stories.repository

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.models.data.shop.Stories

interface StoriesRepository {

    /**
     * Emits Unit with no story id, so subscribers learn only that some story was read.
     */
    val storyReadSubject: PublishSubject<Unit>

    fun loadStoriesFromServer(): Single<List<Stories>>

    fun getStoriesFromCache(): List<Stories>
    fun saveStoriesInCache(value: List<Stories>)
    fun clearStoriesFromCache()
    fun setReadStory(id: Int): Completable
}
