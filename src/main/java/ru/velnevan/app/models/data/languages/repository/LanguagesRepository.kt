/*
 * Loads the language list from the server as a Completable, and reads the stored copy without a
 * request.
 */
package ru.velnevan.app.models.data.languages.repository

import io.reactivex.Completable
import ru.velnevan.app.models.data.languages.Language

interface LanguagesRepository {

    fun loadLanguagesFromServer(): Completable
    fun getFromCache(): List<Language>
}
