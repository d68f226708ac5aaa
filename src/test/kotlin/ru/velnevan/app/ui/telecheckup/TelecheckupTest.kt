package ru.velnevan.app.ui.telecheckup

import android.view.View
import backend.BackendServer
import backend.Shop
import java.time.LocalDate
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.ui.confirm_create_order.ConfirmCreateOrderPopup
import ru.velnevan.app.ui.dialogs.basic.BasicDialogFragment
import ru.velnevan.app.ui.doctor.DoctorScreen
import ru.velnevan.app.ui.labaratory.LaboratoryScreen
import ru.velnevan.app.ui.labaratory.details.LaboratoryDetailsPopup
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.main.my_notes.complete_screen.CompleteConsultationScreen
import ru.velnevan.app.ui.search_doctors.SearchDoctorsByNameScreen
import ru.velnevan.app.ui.select_appointment_time.SelectAppointmentTimeScreen
import ru.velnevan.app.ui.telecheckup.steps.questionnaire.form.TelecheckupFormScreen
import ru.velnevan.app.views.telecheckup.TextInputFormItemView

/**
 * A telecheckup's steps. Against the backend replacement: the demo user holds "Check-up online"
 * (order 502): a questionnaire, analyses 11 and 21 (only Хеликс does both) and a consultation with
 * a therapist online (Соколов or Орлов).
 */
@RunWith(RobolectricTestRunner::class)
class TelecheckupTest {

    /** The demo user holds a check-up, as bought, before logging in. */
    private val host = AppHost.loggedIn(BackendServer().start().apply {
        shop.ownedBy(accounts.user("79000000001")) += Shop.Owned(502, 2, LocalDate.now())
    })
    private val user get() = host.server.accounts.user("79000000001")
    private val steps get() = host.server.telecheckups.of(user).getValue(502L)

    @After
    fun tearDown() = host.close()

    /** My notes → the telecheckup → its questionnaire step → the form. */
    private fun openForm() {
        host.view<View>(R.id.tMyNotes).performClick()
        clickListed("Check-up online")
        host.runUntil { host.screen is TelecheckupScreen && action()?.isShown == true }
        action()!!.performClick()
        host.runUntil { host.screen is TelecheckupFormScreen && "Хорошо" in host.texts() }
    }

    /** The step's action button, once its step is shown (the analyses' list has buttons of that id too). */
    private fun action(): View? = host.screen?.view?.run { findViewById<View>(R.id.vgActionButtonWrapper) ?: this }?.findViewById(R.id.bAction)

    private fun clickListed(text: String) = host.runUntil { host.clickListed(text) }

    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun theQuestionnaireIsSentAndTheLaboratoryChosen() {
        openForm()
        host.clickRow("Хорошо")
        find(host.screen!!.requireView(), TextInputFormItemView::class.java)!!.getInput()!!.setText("Никаких")
        host.view<View>(R.id.bSend).performClick()
        host.runUntil { host.screen is TelecheckupScreen && steps[1].status == "current" }
        assertEquals(listOf("Хорошо"), steps[0].answers.first { it.get("id").asLong == 1L }.getAsJsonArray("answerList").map { it.asString })

        host.runUntil { action()?.isShown == true && "Choose a laboratory" in host.texts() }
        action()!!.performClick()
        host.runUntil { host.screen is LaboratoryScreen }
        // The map, which never loads here, as without Play services, takes the tab, its zoom
        // and the laboratories' markers without a crash.
        host.view<View>(R.id.bMap).performClick()
        host.view<View>(R.id.bZoomIn).performClick()
        host.view<View>(R.id.bZoomOut).performClick()
        val markersAsked = System.nanoTime() + 2_000_000_000
        host.runUntil { System.nanoTime() > markersAsked }
        host.view<View>(R.id.bList).performClick()
        clickListed("Лаборатория Хеликс")
        host.runUntil { host.screen is LaboratoryDetailsPopup }
        host.view<View>(R.id.bSelect).performClick()
        host.runUntil { steps[2].status == "current" }
        assertEquals(1L, steps[1].laboratoryId)
    }

    /** The messages of the dialogs shown. */
    private fun dialogTexts() = host.activity.supportFragmentManager.fragments.filterIsInstance<BasicDialogFragment>()
        .flatMap { dialog -> dialog.view?.let { host.texts(it) }.orEmpty() }

    @Test
    fun aRequiredAnswerLeftEmptyIsRefused() {
        openForm()
        // Sent with the text left blank, the server refuses it with its message; the step stays current.
        host.clickRow("Хорошо")
        find(host.screen!!.requireView(), TextInputFormItemView::class.java)!!.getInput()!!.setText(" ")
        host.view<View>(R.id.bSend).performClick()
        host.runUntil { "Какие лекарства вы принимаете?: ответ обязателен" in dialogTexts() }
        assertEquals("current", steps[0].status)
        // Emptied, the app itself no longer lets it be sent.
        find(host.screen!!.requireView(), TextInputFormItemView::class.java)!!.getInput()!!.setText("")
        assertFalse(host.view<View>(R.id.bSend).isEnabled)
    }

    @Test
    fun theConsultationIsOrderedWithADoctorAndTheTelecheckupIsCompleted() {
        // The questionnaire and the analyses are done.
        steps.forEachIndexed { index, step -> step.status = if (index < 2) "complete" else "current" }
        host.view<View>(R.id.tMyNotes).performClick()
        clickListed("Check-up online")
        host.runUntil { host.screen is TelecheckupScreen && action()?.isShown == true && "Choose a doctor" in host.texts() }
        action()!!.performClick()
        host.runUntil { host.screen is SearchDoctorsByNameScreen && "Орлов Алексей Игоревич" in host.texts() }
        assertTrue(host.texts().any { it.startsWith("Стаж 20 ") }) // Орлов's years of experience
        clickListed("Соколов Иван Петрович")
        host.runUntil { host.screen is DoctorScreen && host.view<View>(R.id.bSelectOnlineTime).isShown }
        host.view<View>(R.id.bSelectOnlineTime).performClick()
        host.runUntil { host.screen is SelectAppointmentTimeScreen && host.clickRow("10:30") }
        host.view<View>(R.id.bSelectTime).performClick()
        host.runUntil { host.screen is ConfirmCreateOrderPopup && "Терапевт, Соколов Иван Петрович" in host.texts() }
        host.runUntil { host.clickRow("Confirm") }
        host.runUntil { host.view<View>(R.id.vgBookResults).isShown }
        // The slot is taken; the step, the last, is done.
        val order = host.server.doctors.orders.getValue(user.id).single()
        assertEquals(1L, order.get("doctorId").asLong)
        assertTrue(host.server.doctors.freeSlots(1).none { it.id == order.get("slotId").asLong })
        assertEquals(listOf("complete", "complete", "complete"), steps.map { it.status })

        host.view<View>(R.id.bBookResultsOk).performClick()
        host.runUntil { host.screen is MainScreen }
        // My notes, opened again, loads its lists anew.
        host.view<View>(R.id.tShop).performClick()
        host.view<View>(R.id.tMyNotes).performClick()
        host.runUntil { host.activity.findViewById<TabLayout>(R.id.tabLayout)?.isShown == true }
        host.view<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        host.runUntil { completedList()?.let { "Check-up online" in host.texts(it) } == true }
    }

    @Test
    fun aCheckupWithNoStepOpenYetShowsItsFirstStepAsUnavailable() {
        steps.forEach { it.status = "next" }
        host.view<View>(R.id.tMyNotes).performClick()
        clickListed("Check-up online")
        host.runUntil { host.screen is TelecheckupScreen && "Анкета откроется после оплаты" in host.texts() }
    }

    /** My notes' completed list. */
    private fun completedList(): View? = host.fragments().filterIsInstance<CompleteConsultationScreen>().firstOrNull()?.view
}
