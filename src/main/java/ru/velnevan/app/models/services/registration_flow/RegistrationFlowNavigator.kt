/*
 * Holds the current registration flow, or null when none is set.
 */
package ru.velnevan.app.models.services.registration_flow

interface RegistrationFlowNavigator {

    var flow: RegistrationFlow?
}
