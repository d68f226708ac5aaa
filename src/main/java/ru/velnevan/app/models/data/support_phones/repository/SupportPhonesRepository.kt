/*
 * Contract for reading cached support phones at once and for refreshing them through an Rx
 * Completable.
 */
package ru.velnevan.app.models.data.support_phones.repository

import io.reactivex.Completable
import ru.velnevan.app.models.data.support_phones.SupportPhone

interface SupportPhonesRepository {

    fun getPhonesFromCache(): List<SupportPhone>
    fun loadSupportPhones(): Completable
}
