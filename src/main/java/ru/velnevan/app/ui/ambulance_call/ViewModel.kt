/*
 * Asks the activity manager to open the phone app with the number the repository returns for the
 * ambulance. It keeps no state of its own, so every call reads the number again.
 */
package ru.velnevan.app.ui.ambulance_call

import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.ambulance_phone.AmbulancePhoneRepository
import ru.velnevan.app.models.services.activities.StartActivitiesManager

class ViewModel(
        private val startActivitiesManager: StartActivitiesManager,
        private val ambulancePhoneRepository: AmbulancePhoneRepository
) : RxViewModel() {

    fun onCall() {
        startActivitiesManager.openPhoneApp(ambulancePhoneRepository.getAmbulancePhone())
    }
}
