/*
 * Exercises the doctor flows of a signed-in app against the host's backend replacement:
 * specialists by specialization, a doctor's card with likes and reviews, search by name, booking a
 * slot, an expert request and a duty-doctor appeal. Navigation starts at a sign-up tab card
 * through openCard, and openTherapists and openTherapist build on it in that order. Each check
 * looks either at the shown texts and views or straight into host.server, whose favorites, orders,
 * slots and expert requests record what the app sent.
 */
package ru.velnevan.app.ui.doctors

import android.graphics.Color
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.ui.all_specializations.AllSpecializationsScreen
import ru.velnevan.app.ui.confirm_create_order.ConfirmCreateOrderPopup
import ru.velnevan.app.ui.consultation_details.ConsultationDetailsScreen
import ru.velnevan.app.ui.doctor.DoctorScreen
import ru.velnevan.app.ui.doctor_expert.DoctorExpertScreen
import ru.velnevan.app.ui.doctor_reviews.DoctorReviewsScreen
import ru.velnevan.app.ui.documents.DocumentsScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.select_medcard.single_medcard_adult.SelectAdultMedcardPopup
import ru.velnevan.app.ui.select_appointment_time.SelectAppointmentTimeScreen
import ru.velnevan.app.ui.specialization_details.SpecializationDetailsScreen
import ru.velnevan.app.views.SearchInputDrView

@RunWith(RobolectricTestRunner::class)
class DoctorsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own signed-in host, which
     * tearDown closes again.
     */
    private val host = AppHost.loggedIn()
    /**
     * A getter, so the account is looked up on the current host's server each time it is read.
     */
    private val user get() = host.server.accounts.user("79000000001")

    @After
    fun tearDown() = host.close()

    private fun texts() = host.texts()

    /** Clicks a card of the sign-up tab; its dr:// link opens as a browser tab, which comes back to MainActivity. */
    private fun openCard(title: String) {
        host.runUntil { host.clickRow(title) }
        host.followLink()
    }

    /**
     * Retries on each run of the host until clickRow reports that a row with the text was there
     * and was clicked.
     */
    private fun clickWhenShown(text: String) = host.runUntil { host.clickRow(text) }

    /** Main tab → specialists card → Терапевт → online reception → the doctors list. */
    private fun openTherapists() {
        openCard("Узкие специалисты")
        host.runUntil { host.screen is AllSpecializationsScreen }
        clickWhenShown("Терапевт")
        host.runUntil { host.screen is SpecializationDetailsScreen && "Онлайн" in texts() }
        clickWhenShown("Онлайн")
        host.runUntil { host.screen is DoctorsScreenWidgets }
    }

    private fun openTherapist() {
        openTherapists()
        host.runUntil { host.clickListed("Соколов \nИван Петрович") }
        // The card counts as loaded once the rating block is shown and the review text, which
        // belongs to the reviews screen, is absent.
        host.runUntil { host.screen is DoctorScreen && "Внимательный врач" !in texts() && host.view<View>(R.id.vgRating).isShown }
    }

    @Test
    fun findADoctorReadReviewsAndLikeHim() {
        openTherapist()
        // His age group shows; he has no age restriction, so none shows.
        assertTrue("Взрослые" in texts())
        assertFalse(host.view<View>(R.id.vgAgeGroupRestriction).isShown)
        host.view<View>(R.id.bLike).performClick()
        // Each click toggles the like: the first adds doctor 1 to the user's favorites on the
        // server, and the second removes him again.
        host.runUntil { 1L in host.server.doctors.favoritesOf(user) }
        host.view<View>(R.id.bLike).performClick()
        host.runUntil { 1L !in host.server.doctors.favoritesOf(user) }

        host.view<View>(R.id.vgRating).performClick()
        host.runUntil { host.screen is DoctorReviewsScreen && "Внимательный врач" in texts() }
        assertFalse(host.view<View>(R.id.vgFullScreenLoader).isShown)
    }

    @Test
    fun searchByNameKeepsOnlyTheMatchingDoctors() {
        openTherapists()
        // The doctor may sit below the visible part of the list. While his name is not shown, each
        // check scrolls every list down by 100 px and yields false, so the host runs again with
        // the new scroll.
        host.runUntil { "Соколов \nИван Петрович" in texts() || false.also { host.lists().forEach { it.scrollBy(0, 100) } } }
        assertEquals("Search doctors by name", host.view<SearchInputDrView>(R.id.etSearch).input.hint.toString())
        // The query matches only the second doctor's surname, so the first doctor's row must go
        // while the second one's stays.
        host.view<SearchInputDrView>(R.id.etSearch).input.setText("орл")
        host.runUntil { "Соколов \nИван Петрович" !in texts() }
        assertTrue("Орлов \nАлексей Игоревич" in texts())
    }

    @Test
    fun bookAFreeSlotWhichIsThenTaken() {
        openTherapist()
        host.view<View>(R.id.bSelectOnlineTime).performClick()
        host.runUntil { host.screen is SelectAppointmentTimeScreen }
        clickWhenShown("10:00")
        // An online consultation's slots say how long it lasts.
        assertTrue(host.view<TextView>(R.id.tvConsultationLength).run { isShown && text.isNotBlank() })
        host.view<View>(R.id.bSelectTime).performClick()
        // Task by task, so the order confirmation is caught as it opens, while its order loads: Confirm isn't there yet.
        host.runUntil(tick = host::oneTask) {
            host.screen is ConfirmCreateOrderPopup
        }
        assertTrue(host.view<View>(R.id.pbLoader).isShown)
        assertFalse(host.view<View>(R.id.bCreateOrderYes).isShown)
        host.runUntil { "Терапевт, Соколов Иван Петрович" in texts() }
        // The booking's agreements, read before confirming.
        host.runUntil { host.clickListed("I give my informed consent to the medical consultation") }
        host.runUntil { host.screen is DocumentsScreen && "Информированное согласие на телемедицинскую консультацию" in texts() }
        host.view<View>(R.id.bBack).performClick()
        host.runUntil { host.screen is ConfirmCreateOrderPopup }
        host.runUntil { host.clickRow("Confirm") }
        // orders maps a user's id to the orders the server received, and its entry appears with
        // the first order.
        host.runUntil { host.server.doctors.orders[user.id] != null }
        host.runUntil { host.view<View>(R.id.vgBookResults).isShown && "Соколов Иван Петрович" in texts() }
        // single() fails the test unless exactly one order was made, and that order's slotId leads
        // back to the slot that was booked.
        val order = host.server.doctors.orders.getValue(user.id).single()
        val slot = host.server.doctors.slots.first { it.id == order.get("slotId").asLong }
        assertEquals(1L, slot.doctorId)
        assertEquals("10:00", slot.from.toString())
        // Once booked, the slot is no longer among doctor 1's free slots.
        assertTrue(host.server.doctors.freeSlots(1L).none { it.id == slot.id })
        // Go to My notes: the booking is planned there, and its details open.
        host.view<View>(R.id.bBookResultsOk).performClick()
        host.runUntil { host.screen is MainScreen && host.clickListed("Соколов Иван Петрович") }
        host.runUntil { host.screen is ConsultationDetailsScreen && "Соколов Иван\nПетрович" in texts() }
    }

    @Test
    fun sendAnExpertRequest() {
        // A description of 30 lines, longer than the screen.
        val lines = List(30) { "Разберёт сложный случай по документам" }
        // Doctor 3's catalogue entry gets a description whose lines are joined by <br>. The screen
        // must show these as line breaks, which is why the expected text joins the same lines with
        // \n.
        host.server.catalogue.byId("doctors", 3)!!.getAsJsonObject("expert").addProperty("descriptionExpert", lines.joinToString("<br>"))
        val description = lines.joinToString("\n")
        openTherapists()
        host.runUntil { "Орлов \nАлексей Игоревич" in texts() }
        host.view<View>(R.id.bMore).performClick()
        // The whole description must be shown, and by then the content loader must be gone.
        host.runUntil { host.screen is DoctorExpertScreen && description in texts() }
        assertFalse(host.view<View>(R.id.pbContent).isShown)
        // Collapsed and scrolled to its end, the title and price are white on the strip and the description ends above Book.
        host.collapseAndScrollToEnd()
        host.runUntil { host.view<View>(R.id.tvToolbarTitle).isShown }
        listOf(R.id.tvToolbarTitle, R.id.tvToolbarPrice).forEach { assertEquals(Color.WHITE, host.view<TextView>(it).currentTextColor) }
        assertTrue(host.endsAbove(host.view(R.id.tvDescription), host.view(R.id.layoutBottom)))
        host.view<View>(R.id.bSubmit).performClick()
        // The server must hold exactly one expert request from the user, for doctor 3.
        host.runUntil { host.server.doctors.expertRequests[user.id] == listOf(3L) }
    }

    @Test
    fun dutyDoctorAppealIsConfirmed() {
        openCard("Дежурный врач")
        host.runUntil { host.screen is SelectAdultMedcardPopup }
        clickWhenShown("Анна Демидова")
        host.runUntil { host.screen is ConfirmCreateOrderPopup && "Дежурный терапевт" in texts() }
        host.runUntil { host.clickRow("Confirm") }
        host.runUntil { host.server.doctors.orders[user.id] != null }
        val order = host.server.doctors.orders.getValue(user.id).single()
        // The duty appeal is stored as an order flagged duty, for specialization 1.
        assertTrue(order.get("duty").asBoolean)
        assertEquals(1L, order.get("specializationId").asLong)
    }
}
