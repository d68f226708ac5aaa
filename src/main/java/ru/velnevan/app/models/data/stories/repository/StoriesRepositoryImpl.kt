/*
 * Fetches stories through DocApi and keeps the latest successful result in an in-memory list. It
 * also reports viewed stories to the server. A successful load clears the cache and then refills
 * it. A successful view call emits on storyReadSubject so that subscribers can react.
 */
package ru.velnevan.app.models.data.stories.repository

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.shop.Stories

class StoriesRepositoryImpl(private val docApi: DocApi) : StoriesRepository {
    override fun setReadStory(id: Int): Completable {
        // Completes only when the response has success set; otherwise the Completable fails with a
        // generic error.
        return docApi.postStoriesIdViewed(id)
            .flatMapCompletable { response ->
                if (response.success) {
                    // Emits before the returned Completable completes, so subscribers hear of the
                    // read before the caller's onComplete.
                    storyReadSubject.onNext(Unit)
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }
    }

    /**
     * A PublishSubject delivers only to current subscribers; anything emitted before a
     * subscription is lost to that subscriber.
     */
    override val storyReadSubject = PublishSubject.create<Unit>()
    private val cachedStories = mutableListOf<Stories>()

    override fun loadStoriesFromServer(): Single<List<Stories>> {
        return docApi.getStories()
            .flatMap { response ->
                val content = response.data
                if (response.success && content != null) {
                    // Clearing first matters because saveStoriesInCache appends; without it, each
                    // reload would duplicate every story.
                    clearStoriesFromCache()
                    saveStoriesInCache(content)
                    Single.just(content)
                } else {
                    // A null data field fails the load even when success is true, and the cache is
                    // left unchanged.
                    Single.error(Throwable("Request failed"))
                }
            }
    }

    override fun clearStoriesFromCache() {
        cachedStories.clear()
    }

    override fun saveStoriesInCache(value: List<Stories>) {
        cachedStories.addAll(value)
    }

    /**
     * Returns a copy, so callers cannot change the cache; it stays empty until a load succeeds.
     */
    override fun getStoriesFromCache() = cachedStories.toList()
}
