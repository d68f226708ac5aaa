/*
 * Contract for turning a raw authorization answer into saved login state.
 */
package ru.velnevan.app.models.services.registration

interface EsiaRegistrationService {

    fun tryAuthorize(answer: String): Boolean
}
