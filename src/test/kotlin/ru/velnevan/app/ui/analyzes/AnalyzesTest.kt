/*
 * Drives the analyses flow of the logged-in demo user through the stub backend: the groups and
 * their search, a group's analyses, the basket and its totals, the laboratories with their prices,
 * and payment through the gateway. The host is created in openGroups and closed by the After
 * method, so every test calls openGroups first. The helpers follow the order of the screens:
 * openGroups, then a group, then add for each analysis, then openLaboratories. Prices are read as
 * the text of tvPrice, with thousands written with a space, as in "1 000".
 */
package ru.velnevan.app.ui.analyzes

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import ru.velnevan.app.ui.analyses_details.AnalysisDetailsScreen
import ru.velnevan.app.ui.analyzes_basket.AnalyzesBasketScreen
import ru.velnevan.app.ui.groups_analyzes.GroupsAnalyzesScreen
import ru.velnevan.app.ui.lab_analyses.LaboratoriesAnalysesScreen
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import ru.velnevan.app.ui.confirm_create_order.ConfirmCreateOrderPopup
import ru.velnevan.app.ui.lab_analyses.laboratories_popup.LaboratoryInfoPopup
import ru.velnevan.app.base.screens_manager.ScreensManager
import org.koin.core.context.GlobalContext
import ru.velnevan.app.views.SearchInputDrView

@RunWith(RobolectricTestRunner::class)
class AnalyzesTest {
    private lateinit var host: AppHost

    @After
    fun tearDown() = host.close()


    /** The main screen's analyses card, for the demo user's own medcard, opens the groups of analyses. */
    private fun openGroups() {
        host = AppHost.loggedIn()
        host.openHomeCard("Анализы")
        host.runUntil { host.clickRow("Анна Демидова") }
        // Both the screen type and a known group title are required, so the groups have loaded and
        // the screen has not merely appeared.
        host.runUntil { host.screen is GroupsAnalyzesScreen && "Гормоны" in host.texts() }
    }

    private fun openGroup(name: String) {
        host.clickRow(name)
        // The wait relies on an analysis known to be in Общие анализы крови, the only group opened
        // through this helper.
        host.runUntil { host.screen is AnalyzesScreen && "Общий анализ мочи" in host.texts() }
    }

    /** The view [id] in the list row that shows [text]. */
    private fun inRow(text: String, id: Int, view: View = host.screen!!.requireView()): View? = when {
        view is TextView && view.text.toString() == text ->
            generateSequence(view as View) { it.parent as? View }.first { it.hasOnClickListeners() }.findViewById(id)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { inRow(text, id, view.getChildAt(it)) }
        else -> null
    }

    private fun price() = host.view<TextView>(R.id.tvPrice).text.toString()

    /** Adds the analysis [name] to the basket, whose total becomes [total]. */
    private fun add(name: String, total: String) {
        inRow(name, R.id.tvAddBasket)!!.performClick()
        // The new total is matched as a substring of tvPrice's text, which may hold more than the
        // number, such as the currency sign.
        host.runUntil { price().contains(total) }
    }

    /** From the analyses of a group: the basket, then the list of laboratories to choose from. */
    private fun openLaboratories(analysis: String = "Общий анализ крови") {
        host.view<View>(R.id.bBasket).performClick()
        host.runUntil { host.screen is AnalyzesBasketScreen && analysis in host.texts() }
        host.view<View>(R.id.tvSelectLab).performClick()
        host.runUntil { host.screen is LaboratoriesAnalysesScreen }
        // Tab 0 is selected before the wait, and the Хеликс name must then be shown.
        host.view<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        host.runUntil { "Лаборатория Хеликс" in host.texts() }
    }

    @Test
    fun groupsAnalysesOfAGroupDetailsAndSearch() {
        openGroups()
        // A name fragment filters the groups: with "гор" the blood group disappears, and an empty
        // query brings it back; both are checked only through the texts on screen.
        host.view<SearchInputDrView>(R.id.etSearch).input.setText("гор")
        host.runUntil { "Общие анализы крови" !in host.texts() }
        host.view<SearchInputDrView>(R.id.etSearch).input.setText("")
        host.runUntil { "Общие анализы крови" in host.texts() }
        openGroup("Общие анализы крови")
        // The thyroid hormone test is not in this group; the payment test reaches it through
        // Гормоны.
        assertFalse("Тиреотропный гормон (ТТГ)" in host.texts())

        host.view<SearchInputDrView>(R.id.etSearch).input.setText("мочи")
        host.runUntil { "Общий анализ крови" !in host.texts() }
        host.clickRow("Общий анализ мочи")
        // The details of the urine analysis show its laboratory, Гемотест, and its description.
        host.runUntil { host.screen is AnalysisDetailsScreen && "Лаборатория Гемотест" in host.texts() }
        assertTrue("Оценивает работу почек." in host.texts())
    }

    @Test
    fun theBasketTotalsItsAnalysesAndTheirBiomaterialsThenThePriceAtTheChosenLaboratoryAndAPromoCode() {
        openGroups()
        openGroup("Общие анализы крови")
        // The total goes 700, then 1 000 with the urine analysis, back to 700 after that analysis
        // is removed, and 1 000 again, so the urine analysis adds 300 to the basket.
        add("Общий анализ крови", "700")
        add("Общий анализ мочи", "1 000")
        inRow("Общий анализ мочи", R.id.tvDeleteBasket)!!.performClick()
        host.runUntil { price().contains("700") }
        add("Общий анализ мочи", "1 000")

        openLaboratories()
        // Хеликс: 500 + 300 and 250 for the blood; Гемотест: 450 + 350 and 250.
        assertTrue("1 050 ₽" in host.texts())
        host.clickRow("Лаборатория Хеликс")
        // The payment screen takes the same sum that the laboratory list showed for Хеликс.
        host.runUntil { host.screen is SelectBankCardScreen && price() == "1 050 ₽" }

        // A promo code is checked by the backend as it is typed; only a valid one can be accepted.
        host.applyHalfOffCoupon()
        host.runUntil { host.screen is SelectBankCardScreen && price() == "1 050 ₽" }
    }

    @Test
    fun laboratoriesSearchedByAddressThenALaboratorysPopup() {
        openGroups()
        openGroup("Общие анализы крови")
        add("Общий анализ крови", "700")
        openLaboratories()
        // An address fragment filters the laboratories, and here only Гемотест matches it.
        host.view<SearchInputDrView>(R.id.etSearch).input.setText("профсоюзная")
        host.runUntil { "Лаборатория Хеликс" !in host.texts() }
        assertTrue("Лаборатория Гемотест" in host.texts())

        // What a tap on the laboratory's map marker does.
        GlobalContext.get().get<ScreensManager>().showScreen(LaboratoryInfoPopup.newInstance(1))
        host.runUntil { host.screen is LaboratoryInfoPopup && "Лаборатория Хеликс" in host.texts() }
        host.runUntil { host.clickRow("Select") }
        // With only the blood analysis in the basket, Хеликс's 500 plus 250 for the blood gives
        // 750.
        host.runUntil { host.screen is SelectBankCardScreen && price() == "750 ₽" }
    }

    @Test
    fun theOrderIsMadeOnlyWhenTheGatewayTakesThePayment() {
        openGroups()
        // The demo account and a card bound to it are taken from the stub server, so the payment
        // made later can be checked against that card.
        val user = host.server.accounts.user("79000000001")
        val card = host.server.payments.bind(user.id)
        // An analysis that only Хеликс does: 700 and 250 for the blood.
        host.clickRow("Гормоны")
        host.runUntil { host.screen is AnalyzesScreen && "Тиреотропный гормон (ТТГ)" in host.texts() }
        add("Тиреотропный гормон (ТТГ)", "950")
        openLaboratories("Тиреотропный гормон (ТТГ)")
        assertFalse("Лаборатория Гемотест" in host.texts())
        host.clickRow("Лаборатория Хеликс")
        host.runUntil { host.screen is SelectBankCardScreen && host.view<View>(R.id.bNext).isEnabled }
        host.view<View>(R.id.bNext).performClick()
        // The confirmation data: the patient (the medcard chosen), the laboratory and the card.
        host.runUntil { host.screen is ConfirmCreateOrderPopup && "Демидова Анна" in host.texts() }

        // The gateway answers unpaid: the app shows the backend's answer, no order is made.
        host.runUntil { host.clickRow("Confirm") }
        host.runUntil { host.errorShown()?.contains("Заказ не оплачен") == true }
        // An unpaid answer leaves the stub server with no orders at all.
        assertTrue(host.server.clinics.orders.isEmpty())

        // Marks the user as paid in the stub gateway; this is the only change between the two
        // confirmations.
        host.server.payments.paidUsers += user.id
        host.runUntil { host.clickRow("Confirm") }
        host.runUntil { host.view<View>(R.id.vgLabResults).isShown }
        assertEquals("Лаборатория Хеликс", host.view<TextView>(R.id.tvLabName).text.toString())
        val order = host.server.clinics.orders.single()
        // Laboratory 1 is Хеликс, and 950 is the 700 plus 250 that the basket showed.
        assertEquals(1L to 950, order.laboratoryId to order.price)
        // Exactly one payment must be paid, and it used the bound card; single throws otherwise.
        assertEquals(card.id, host.server.payments.payments.values.single { it.paid }.cardId)
    }
}
