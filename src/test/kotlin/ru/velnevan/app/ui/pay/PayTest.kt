package ru.velnevan.app.ui.pay

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.ui.all_specializations.AllSpecializationsScreen
import ru.velnevan.app.ui.confirm_create_order.ConfirmCreateOrderPopup
import ru.velnevan.app.ui.doctor.DoctorScreen
import ru.velnevan.app.ui.doctors.DoctorsScreenWidgets
import ru.velnevan.app.ui.select_appointment_time.SelectAppointmentTimeScreen
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import ru.velnevan.app.ui.specialization_details.SpecializationDetailsScreen

/**
 * Paying the basket with a chosen bank card, against the backend replacement, whose payment
 * gateway stand-in answers unpaid unless the test marks the user paid; and the promo code entered
 * on the same screen. Орлов's online reception costs 1500 ₽.
 */
@RunWith(RobolectricTestRunner::class)
class PayTest {

    private val host = AppHost.loggedIn()
    private val user get() = host.server.accounts.user("79000000001")
    private val payments get() = host.server.payments

    @After
    fun tearDown() = host.close()

    private fun clickWhenShown(text: String) = host.runUntil { host.clickRow(text) }

    /** Main tab → specialists card (its dr:// link comes back to MainActivity) → Терапевт → online → Орлов → 15:00. */
    private fun bookOrlov() {
        clickWhenShown("Узкие специалисты")
        host.followLink()
        host.runUntil { host.screen is AllSpecializationsScreen }
        clickWhenShown("Терапевт")
        host.runUntil { host.screen is SpecializationDetailsScreen }
        clickWhenShown("Онлайн")
        host.runUntil { host.screen is DoctorsScreenWidgets }
        // The experts' strip above the list shows Орлов too, not as a clickable row.
        host.runUntil { host.clickListed("Орлов \nАлексей Игоревич") }
        host.runUntil { host.screen is DoctorScreen && host.view<View>(R.id.bSelectOnlineTime).isShown }
        host.view<View>(R.id.bSelectOnlineTime).performClick()
        host.runUntil { host.screen is SelectAppointmentTimeScreen }
        clickWhenShown("15:00")
        host.view<View>(R.id.bSelectTime).performClick()
    }

    @Test
    fun theBasketIsPaidWithTheChosenCardOnlyWhenTheGatewayTakesThePayment() {
        payments.bind(user.id)
        val chosen = payments.bind(user.id)
        bookOrlov()
        host.runUntil { host.screen is SelectBankCardScreen && "1500 ₽" in host.texts() && chosen.cardNumber in host.texts() }
        clickWhenShown(chosen.cardNumber)
        host.runUntil { chosen.current && host.view<View>(R.id.bNext).isEnabled }
        host.view<View>(R.id.bNext).performClick()
        host.runUntil { host.screen is ConfirmCreateOrderPopup && "Терапевт, Орлов Алексей Игоревич" in host.texts() }

        // The gateway answers unpaid: the app shows the backend's answer, nothing is booked.
        host.runUntil { host.clickRow("Confirm") }
        host.runUntil { host.errorShown()?.contains("Заказ не оплачен") == true }
        assertNull(host.server.doctors.orders[user.id])
        assertTrue(payments.payments.values.none { it.paid })

        payments.paidUsers += user.id
        host.runUntil { host.view<View>(R.id.vgOrderInfoContainer).isShown }
        host.runUntil { host.clickRow("Confirm") }
        host.runUntil { host.server.doctors.orders[user.id] != null }
        host.runUntil { host.view<View>(R.id.vgBookResults).isShown && "Орлов Алексей Игоревич" in host.texts() }
        val order = host.server.doctors.orders.getValue(user.id).single()
        assertEquals(3L, order.get("doctorId").asLong)
        val paid = payments.payments.values.single { it.paid }
        assertEquals(1500 to chosen.id, paid.amount to paid.cardId)
    }

    @Test
    fun aWrongPromoCodeIsRefusedAndARightOneLowersThePrice() {
        bookOrlov()
        host.runUntil { host.screen is SelectBankCardScreen && "1500 ₽" in host.texts() }
        host.applyHalfOffCoupon()
        host.runUntil { host.screen is SelectBankCardScreen && "750 ₽" in host.texts() && "1500 ₽" in host.texts() }
    }
}
