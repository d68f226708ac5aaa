/*
 * Contract for reading, saving and clearing the user's chosen locale code.
 */
package ru.velnevan.app.models.data.locale.repository

interface LocaleRepository {
    fun getSelectedLocale(): String
    fun changeSelectedLocale(code: String)
    fun deleteSelectedLocale()
}
