/*
 * In-memory holder for the flow; starts null and keeps whatever is assigned.
 */
package ru.velnevan.app.models.services.registration_flow

class RegistrationFlowNavigatorImpl: RegistrationFlowNavigator {

    override var flow: RegistrationFlow? = null
}
