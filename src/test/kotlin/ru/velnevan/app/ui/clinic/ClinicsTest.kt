/*
 * Drives the clinics list, its search, the clinic info popup, the filter and the doctors screens
 * through the UI against the backend replacement. `host` is assigned only in `openClinicsList`,
 * which every test calls first. The texts on screen, read through `host.texts()`, are checked
 * after each step. The list stays limited to one specialization, so a clinic of another kind is
 * absent even before any search.
 */
package ru.velnevan.app.ui.clinic

import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.ui.clinic_filter.ClinicFilterScreen
import ru.velnevan.app.ui.clinic_info.ClinicInfoPopup
import ru.velnevan.app.ui.create_appeal.CreateAppealScreen
import ru.velnevan.app.ui.doctors.DoctorsScreenWidgets
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.views.SearchInputClinicView

@RunWith(RobolectricTestRunner::class)
class ClinicsTest {
    private lateinit var host: AppHost

    @After
    fun tearDown() = host.close()


    /** The main screen's clinics card, for the demo user's own medcard, opens the clinics of its specialization. */
    private fun openClinicsList() {
        host = AppHost.loggedIn()
        host.openHomeCard("Клиники")
        host.runUntil { host.clickRow("Анна Демидова") }
        host.runUntil { host.screen is ClinicsScreen }
        host.view<View>(R.id.bList).performClick()
        host.runUntil { "Клиника на Арбате" in host.texts() }
    }

    @Test
    fun listOfTheSpecializationFilteredBySearchThenAClinicsInfo() {
        openClinicsList()
        assertTrue("Семейная клиника Сокол" in host.texts())
        // This clinic exists on the backend but belongs to another specialization, so the list
        // leaves it out.
        assertFalse("Детский центр Марьино" in host.texts())

        // Search is typed into the custom view's inner input. "сокол" keeps only the Сокол clinic,
        // and a query that matches nothing shows the empty-results view.
        host.view<SearchInputClinicView>(R.id.etSearch).input.setText("сокол")
        host.runUntil { "Клиника на Арбате" !in host.texts() }
        assertTrue("Семейная клиника Сокол" in host.texts())
        host.view<SearchInputClinicView>(R.id.etSearch).input.setText("нет такой")
        host.runUntil { host.view<View>(R.id.tvEmptySearchResults).isShown }

        // What a tap on the clinic's map marker does.
        GlobalContext.get().get<ScreensManager>().showScreen(ClinicInfoPopup.newInstance(2))
        host.runUntil { host.screen is ClinicInfoPopup && "Москва, Ленинградский пр., 74" in host.texts() }
        assertTrue("Семейная клиника Сокол" in host.texts())
        // No doctor works there: the user is offered an appeal instead.
        host.view<View>(R.id.bAvailabilityDoctors).performClick()
        host.runUntil { host.screen is CreateAppealScreen }
    }

    @Test
    fun theFilterShowsTheBackendsRanges() {
        openClinicsList()
        host.view<View>(R.id.bFilter).performClick()
        host.runUntil { host.screen is ClinicFilterScreen && host.view<TextView>(R.id.tvFilterPrice).hint?.isNotEmpty() == true }
        assertEquals("0 ₽ - 5000 ₽", host.view<TextView>(R.id.tvFilterPrice).hint.toString())
    }

    /** A clinic's doctors, then a specialization's online doctors: those are not kept to the clinic seen before. */
    @Test
    fun aClinicsDoctorsThenASpecializationsOnlineDoctors() {
        openClinicsList()
        host.runUntil { host.clickRow("Клиника на Арбате") }
        host.runUntil { host.screen is DoctorsScreenWidgets }
        // Presses back until the main screen is on top: `also` presses and returns false so
        // polling goes on, and `||` stops the presses once MainScreen shows.
        host.runUntil { host.screen is MainScreen || false.also { host.activity.onBackPressedDispatcher.onBackPressed() } }
        host.openHomeCard("Узкие специалисты")
        host.runUntil { host.clickRow("Терапевт") }
        host.runUntil { host.clickRow("Онлайн") }
        // The doctor's name is matched with its embedded line break, as the list renders it.
        host.runUntil { host.screen is DoctorsScreenWidgets && "Орлов \nАлексей Игоревич" in host.texts() }
    }
}
