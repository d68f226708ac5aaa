/*
 * Keeps one mutable ClinicFilterSettings object and two PublishSubjects that tell subscribers when
 * it changes. Callers edit the settings directly, then call applyFilter or a reset so that
 * observers re-read them. Filter ranges come from DocApi and are kept in memory after the first
 * successful response. Because the subjects are PublishSubjects, only subscribers already attached
 * receive a given signal.
 */
package ru.velnevan.app.models.data.clinic_filter.repository

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ru.velnevan.app.api.ApiProvider
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterRanges
import ru.velnevan.app.models.data.clinic_filter.ClinicFilterSettings

class ClinicFilterRepositoryImpl : ClinicFilterRepository, KoinComponent {

    /**
     * Stays null until a fetch succeeds; a failed request leaves it null, so the next call tries
     * again.
     */
    private var filterRanges: ClinicFilterRanges? = null

    private val docApi: DocApi = get<ApiProvider>().docApi

    override val onClinicFilterSettingsChangedSubject = PublishSubject.create<Unit>()
    override val onFilterAppliedSubject = PublishSubject.create<Unit>()
    override val filterSettings = ClinicFilterSettings()

    /**
     * Returns the cached ranges without a network call when they are present. A response with
     * success false or null data becomes an error Single. Calls made before the first request
     * finishes each start their own request, because the cache is set only inside flatMap.
     */
    override fun getFilterRanges(): Single<ClinicFilterRanges> {
        val curFilterRanges = filterRanges
        return if (curFilterRanges == null) {
            docApi.getClinicFilterSettings().flatMap { response ->
                if (response.success && response.data != null) {
                    val resultFilterRanges: ClinicFilterRanges = response.data
                    this.filterRanges = resultFilterRanges
                    Single.just(resultFilterRanges)
                } else {
                    Single.error(Throwable("Request failed"))
                }
            }
        } else {
            Single.just(curFilterRanges)
        }
    }

    /**
     * Emits the settings-changed signal before the applied signal, so a listener on both sees the
     * change first.
     */
    override fun applyFilter() {
        onClinicFilterSettingsChangedSubject.onNext(Unit)
        onFilterAppliedSubject.onNext(Unit)
    }

    override fun resetClinicFilterSettings() {
        filterSettings.nearest = false
        filterSettings.minPrice = null
        filterSettings.maxPrice = null
        filterSettings.date = null
        filterSettings.startTime = null
        filterSettings.endTime = null
        filterSettings.experience = null
        filterSettings.degrees.clear()
        filterSettings.categories.clear()

        onClinicFilterSettingsChangedSubject.onNext(Unit)
    }

    /**
     * Does everything resetClinicFilterSettings does, and also clears specializationId,
     * appointmentTypeId and clinicId.
     */
    override fun resetAllSettings() {
        filterSettings.specializationId = null
        filterSettings.appointmentTypeId = null
        filterSettings.clinicId = null
        filterSettings.nearest = false
        filterSettings.minPrice = null
        filterSettings.maxPrice = null
        filterSettings.date = null
        filterSettings.startTime = null
        filterSettings.endTime = null
        filterSettings.experience = null
        filterSettings.degrees.clear()
        filterSettings.categories.clear()

        onClinicFilterSettingsChangedSubject.onNext(Unit)
    }

    /**
     * Ignores nearest, specializationId, appointmentTypeId and clinicId, so this returns false
     * after resetClinicFilterSettings even if those are still set.
     */
    override fun hasFilterSettings(): Boolean {
        return filterSettings.minPrice != null ||
                filterSettings.maxPrice != null ||
                filterSettings.date != null ||
                filterSettings.startTime != null ||
                filterSettings.endTime != null ||
                filterSettings.experience != null ||
                filterSettings.degrees.isNotEmpty() ||
                filterSettings.categories.isNotEmpty()
    }
}
