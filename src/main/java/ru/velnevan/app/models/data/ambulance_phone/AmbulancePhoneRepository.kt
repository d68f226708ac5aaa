/*
 * Declares a single source of the ambulance phone number as text.
 */
package ru.velnevan.app.models.data.ambulance_phone

interface AmbulancePhoneRepository {
    fun getAmbulancePhone(): String
}
