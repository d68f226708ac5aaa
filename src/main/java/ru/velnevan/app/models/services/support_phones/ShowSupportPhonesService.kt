/*
 * Single action that shows a selector of support phone numbers.
 */
package ru.velnevan.app.models.services.support_phones

interface ShowSupportPhonesService {
    fun showSupportPhonesSelector()
}
