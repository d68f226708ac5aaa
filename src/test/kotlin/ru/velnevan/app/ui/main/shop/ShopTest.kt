package ru.velnevan.app.ui.main.shop

import android.content.Intent
import android.view.View
import android.widget.ImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.ui.activate_product.ActivateProductScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.main.shop.product_specialists.ProductSpecialistsScreen
import ru.velnevan.app.ui.main.shop.productcard.ProductCardScreen
import ru.velnevan.app.ui.product.ProductScreen
import ru.velnevan.app.ui.product_document.ProductDocumentsScreen
import ru.velnevan.app.views.EditTextWithTitleDrView

/**
 * The shop and the user's products. Against the backend replacement: the demo user holds "Doctor
 * online 24/7"; the promo code KIDS-7F3K activates "Pediatrician online".
 */
@RunWith(RobolectricTestRunner::class)
class ShopTest {

    private val host = AppHost.loggedIn()
    private val user get() = host.server.accounts.user("79000000001")

    @After
    fun tearDown() {
        host.close()
        stopKoin()
    }

    private fun openProfile(shown: String) {
        host.view<View>(R.id.tProfile).performClick()
        host.runUntil { shown in host.texts() }
    }

    /** Profile → activate a service by code → the code typed and checked. */
    private fun enterCode(code: String) {
        openProfile("Activate a service by code")
        host.runUntil { host.clickRow("Activate a service by code") }
        host.runUntil { host.screen is ActivateProductScreen }
        host.view<EditTextWithTitleDrView>(R.id.etPromoCode).input.setText(code)
        host.runUntil { host.view<View>(R.id.ivCheckPromoCodeResult).isShown }
    }

    @Test
    fun theShopListsProductsByCategoryAndACardShowsItsSpecialists() {
        host.view<View>(R.id.tShop).performClick()
        host.runUntil { "Doctor online 24/7" in host.texts() }
        // A category shows its products; tapped again, it shows them all.
        host.runUntil { host.clickRow("Чекапы") }
        host.runUntil { "Check-up online" in host.texts() && "Doctor online 24/7" !in host.texts() }
        host.clickRow("Чекапы")
        host.runUntil { "Doctor online 24/7" in host.texts() }
        host.clickRow("Doctor online 24/7")
        host.runUntil { host.screen is ProductCardScreen && "Консультации терапевта онлайн круглосуточно" in host.texts() }
        host.view<View>(R.id.bSpecialists).performClick()
        host.runUntil { host.screen is ProductSpecialistsScreen && "Терапевт" in host.texts() }
    }

    @Test
    fun aProductIsActivatedByItsCode() {
        enterCode("KIDS-7F3K")
        host.runUntil { host.view<View>(R.id.bNext).isEnabled }
        host.view<View>(R.id.bNext).performClick()
        host.runUntil { host.screen is MainScreen && "Pediatrician online" in host.texts() }
        assertEquals(listOf(1L, 3L), host.server.shop.ownedBy(user).map { it.productId })
    }

    @Test
    fun aWrongCodeIsRefused() {
        enterCode("KIDS-0000")
        assertEquals(R.drawable.ic_error, shadowOf(host.view<ImageView>(R.id.ivCheckPromoCodeResult).drawable).createdFromResId)
        assertFalse(host.view<View>(R.id.bNext).isEnabled)
        assertEquals(listOf(1L), host.server.shop.ownedBy(user).map { it.productId })
    }

    @Test
    fun aUsersProductShowsItsDocuments() {
        openProfile("Doctor online 24/7")
        host.clickRow("Doctor online 24/7")
        host.runUntil { host.screen is ProductScreen && "Консультации терапевта онлайн круглосуточно" in host.texts() }
        host.view<View>(R.id.vcDocument).performClick()
        host.runUntil { host.screen is ProductDocumentsScreen && host.texts().containsAll(listOf("Оферта", "Программа обслуживания")) }
        host.clickRow("Программа обслуживания")
        val opened = generateSequence { shadowOf(host.activity).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("https://${host.server.host}/files/program-doctor-online.pdf", opened.dataString)
    }
}
