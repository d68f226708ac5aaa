/*
 * Returns the same fixed number on every call, with no lookup or state.
 */
package ru.velnevan.app.models.data.ambulance_phone

class AmbulancePhoneRepositoryImpl : AmbulancePhoneRepository {
    override fun getAmbulancePhone(): String = "112"
}
