/*
 * Launches external activities for ESIA, a phone dialer, a browser and a map.
 */
package ru.velnevan.app.models.services.activities

interface StartActivitiesManager {

    fun openEsia()

    fun openPhoneApp(phone: String)

    fun openBrowser(url: String)

    fun showLocationOnMap(latitude: Double, longitude: Double)
}
