/*
 * Holds support phones in an in-memory list that only loadSupportPhones fills, from the DocApi
 * partners-contacts call. getPhonesFromCache hands out a snapshot of that list, so it stays empty
 * until a load succeeds.
 */
package ru.velnevan.app.models.data.support_phones.repository

import io.reactivex.Completable
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.support_phones.SupportPhone

class SupportPhonesRepositoryImpl(
    private val docApi: DocApi
) : SupportPhonesRepository {

    private val cachedPhones = mutableListOf<SupportPhone>()

    override fun getPhonesFromCache(): List<SupportPhone> = cachedPhones.toList()

    override fun loadSupportPhones(): Completable {
        return docApi.getPartnersContacts().flatMapCompletable { response ->
            val phones = response.data
            if (response.success && phones != null) {
                // Clearing before adding replaces the whole list, so repeated loads never
                // duplicate entries.
                cachedPhones.clear()
                cachedPhones.addAll(phones)
                Completable.complete()
            } else {
                // A false success flag or null data emits an error and leaves the previous cache
                // untouched.
                Completable.error(Throwable("Request failed"))
            }
        }
    }
}
