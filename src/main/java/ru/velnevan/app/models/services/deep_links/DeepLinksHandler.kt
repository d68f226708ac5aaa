/*
 * Declares one operation that acts on a deep link string.
 */
package ru.velnevan.app.models.services.deep_links

interface DeepLinksHandler {
    fun handlerDeepLink(deepLink: String)
}
