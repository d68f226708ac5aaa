/*
 * Fetches and caches the clinic list, tracks the selected clinic and switches it on the server.
 * getAll and getCurrentPartner both fill cachedClinics from the same request; changePartner looks
 * the id up in that cache, so one of them must have succeeded first. After a switch or theme
 * refresh, support phones and colors are reloaded in order, then onPartnerChanged receives the
 * current partner. clearLocalCache drops both cache and selection so the next calls go to the
 * network.
 */
package ru.velnevan.app.models.data.partner.repository

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.api.doc.requests.PostClinicRequestBody
import ru.velnevan.app.models.data.partner.Partner
import ru.velnevan.app.models.data.support_phones.repository.SupportPhonesRepository
import ru.velnevan.app.models.data.theme.repository.ThemeRepository

class PartnerRepositoryImpl(
    private val docApi: DocApi,
) : PartnerRepository, KoinComponent {

    /**
     * Null means not yet known; getCurrentPartner then requests the list instead of answering from
     * memory.
     */
    private var current: Partner? = null

    private val supportPhonesRepository: SupportPhonesRepository by inject()
    private val themeRepository: ThemeRepository by inject()

    /**
     * Shared by getAll, getCurrentPartner and changePartner; emptiness is the only signal that a
     * request is needed.
     */
    private val cachedClinics: MutableList<Partner> = mutableListOf()
    override val onPartnerChanged: PublishSubject<Partner> = PublishSubject.create<Partner>()

    override fun getAll(): Single<List<Partner>> {
        // A non-empty cache is returned without any request, so new server data is only seen after
        // clearLocalCache.
        return if (cachedClinics.isEmpty()) {
            docApi.getClinic()
                .flatMap {
                    if (it.success && it.data != null) {
                        cachedClinics.clear()
                        cachedClinics.addAll(it.data)
                        Single.just(it.data)
                    } else {
                        Single.error(Throwable("Request failed"))
                    }
                }
        } else {
            Single.just(cachedClinics)
        }
    }

    override fun getCurrentPartner(): Single<Partner> {
        // Copied to a local val so the null check and the returned value refer to the same object.
        val current = this.current
        return if (current == null) {
            docApi.getClinic()
                .flatMap {
                    if (it.success && it.data != null) {
                        cachedClinics.clear()
                        cachedClinics.addAll(it.data)
                        // single throws unless exactly one clinic has current set, for example
                        // zero or two flagged clinics; inside flatMap that throw becomes an error
                        // of the returned Single.
                        val selectedClinic = it.data.single { it.current }
                        this.current = selectedClinic

                        // Subscribers are told about the selection found on the first load, not
                        // only on explicit changes.
                        selectedClinic?.let {
                            onPartnerChanged.onNext(it)
                        }

                        Single.just(selectedClinic)
                    } else {
                        Single.error(Throwable("Request failed"))
                    }
                }
        } else {
            Single.just(current)
        }
    }

    override fun changePartner(id: Long): Completable {
        return docApi.postClinic(PostClinicRequestBody(id))
            .flatMapCompletable {
                if (it.success) {
                    // single throws if the id is not in cachedClinics, turning the Completable
                    // into an error even though the server already accepted the change.
                    this.current = cachedClinics.single { it.id == id }
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Request failed"))
                }
            }
            .andThen(supportPhonesRepository.loadSupportPhones())
            .andThen {
                // This lambda runs only after support phones finished loading, so the old theme is
                // cleared just before new colors are fetched.
                themeRepository.clearCache()
                it.onComplete()
            }
            .andThen(themeRepository.loadAndSaveColors())
            .andThen {
                // Emitted last, so subscribers react only after phones and colors are reloaded;
                // any earlier failure skips it.
                this.current?.let { current -> onPartnerChanged.onNext(current) }
                it.onComplete()
            }
    }

    override fun changePartnerTheme(): Completable {
        // Same reload sequence as changePartner, without posting a new clinic or touching current.
        return supportPhonesRepository.loadSupportPhones()
            .andThen {
                themeRepository.clearCache()
                it.onComplete()
            }
            .andThen(themeRepository.loadAndSaveColors())
            .andThen {
                this.current?.let { current -> onPartnerChanged.onNext(current) }
                it.onComplete()
            }
    }

    override fun clearLocalCache() {
        // Both must be reset together; clearing only one would let getAll or getCurrentPartner
        // answer from stale data.
        current = null
        cachedClinics.clear()
    }
}
