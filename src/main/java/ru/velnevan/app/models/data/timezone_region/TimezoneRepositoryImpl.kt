/*
 * Serves timezones from DocApi and keeps the fetched list and the current selection in memory, so
 * later calls skip the network. getAll fills the list cache. getCurrentTimezone and
 * setCurrentTimezone store the current value and push it to the change subject. setCurrentTimezone
 * looks the id up in the cached list, so getAll must have succeeded before it is called.
 */
package ru.velnevan.app.models.data.timezone_region

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostTimezoneRequestBody

class TimezoneRepositoryImpl(
        private val docApi: DocApi
) : TimezoneRepository {

    /**
     * Filled only by a successful getAll and emptied by clearCache, which leaves current
     * untouched.
     */
    private val cachedRegions = mutableListOf<Timezone>()
    private var current: Timezone? = null
    /**
     * A PublishSubject delivers only later emissions, so a subscriber misses any value set before
     * it subscribed.
     */
    private val onTimezoneChanged = PublishSubject.create<Timezone>()

    override fun getOnTimezoneChanged() = onTimezoneChanged

    override fun getAll(): Single<List<Timezone>> {
        // If the server returns an empty list, the cache stays empty and the next call fetches
        // again.
        return if (cachedRegions.isEmpty()) {
            docApi.getTimezones()
                    .flatMap { response ->
                        val timezones = response.data
                        if (response.success && timezones != null) {
                            cachedRegions.clear()
                            cachedRegions.addAll(timezones)
                            Single.just(timezones)
                        } else {
                            // An unsuccessful response or null data becomes an error, and the
                            // cache keeps its previous contents.
                            Single.error(Throwable("Request failed"))
                        }
                    }
        } else {
            Single.just(cachedRegions)
        }
    }

    override fun getCurrentTimezone(): Single<Timezone> {
        return if (current == null) {
            docApi.getTimezoneUser()
                    .flatMap { response ->
                        val timezone = response.data
                        if (response.success && timezone != null) {
                            current = response.data
                            // Emits on the first load as well, so listeners also receive the
                            // initial value.
                            onTimezoneChanged.onNext(current!!)
                            Single.just(timezone)
                        } else {
                            Single.error(Throwable("Request failed"))
                        }
                    }
        } else {
            Single.just(current)
        }
    }

    override fun clearCache() {
        cachedRegions.clear()
    }

    override fun setCurrentTimezone(id: Long): Completable {
        return docApi.postTimezone(PostTimezoneRequestBody(id))
                .flatMapCompletable { response ->
                    if (response.success) {
                        // single throws if the id is missing from cachedRegions or appears more
                        // than once, which fails this Completable after the server has already
                        // accepted the change.
                        current = cachedRegions.single { it.id == id  }
                        onTimezoneChanged.onNext(current!!)
                        Completable.complete()
                    } else {
                        Completable.error(Throwable("Request failed"))
                    }
                }
    }
}
