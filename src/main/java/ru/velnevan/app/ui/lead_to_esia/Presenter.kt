/*
 * Handles the lead action by opening ESIA through the injected StartActivitiesManager and then
 * closing the popup.
 */
package ru.velnevan.app.ui.lead_to_esia

import org.koin.core.component.inject
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.services.activities.StartActivitiesManager

class Presenter(view: View) : MvpPresenter<View>(view) {

  private val startActivitiesManager: StartActivitiesManager by inject()

  fun leadToEsia() {
    startActivitiesManager.openEsia()
    closeScreen()
  }
}
