package ru.velnevan.app.ui.main.shop

import android.content.Intent
import android.graphics.Color
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import backend.Shop
import com.suke.widget.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.base.dialogs.items_popup.ItemsPopup
import ru.velnevan.app.ui.activate_product.ActivateProductScreen
import ru.velnevan.app.ui.create_medcard.CreateMedcardScreen
import ru.velnevan.app.ui.documents.DocumentsScreen
import ru.velnevan.app.ui.documents.details.DocumentDetailsScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.main.shop.product_specialists.ProductSpecialistsScreen
import ru.velnevan.app.ui.main.shop.productcard.ProductCardScreen
import ru.velnevan.app.ui.product.ProductScreen
import ru.velnevan.app.ui.product_bought_popup.ProductBoughtPopup
import ru.velnevan.app.ui.product_document.ProductDocumentsScreen
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import ru.velnevan.app.ui.select_medcards_for_product.SelectMedcardsForProductScreen
import ru.velnevan.app.views.EditTextWithTitleDrView

/**
 * The shop and the user's products. Against the backend replacement: the demo user holds "Doctor
 * online 24/7" (9 600 ₽, for one adult and one child) and has one medcard, their own; the promo
 * code KIDS-7F3K activates "Pediatrician online"; the coupon HEALTH50 takes half off; the payment
 * gateway's stand-in answers unpaid unless the test marks the user paid.
 */
@RunWith(RobolectricTestRunner::class)
class ShopTest {

    private val host = AppHost.loggedIn()
    private val user get() = host.server.accounts.user("79000000001")
    private val payments get() = host.server.payments

    @After
    fun tearDown() = host.close()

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
        host.server.catalogue.byId("products", 1)!!.apply { addProperty("htmlDescription", get("htmlDescription").asString.repeat(14)) }
        host.view<View>(R.id.tShop).performClick()
        host.runUntil { "Doctor online 24/7" in host.texts() }
        // A category shows its products; tapped again, it shows them all.
        host.runUntil { host.clickRow("Чекапы") }
        host.runUntil { "Check-up online" in host.texts() && "Doctor online 24/7" !in host.texts() }
        host.clickRow("Чекапы")
        host.runUntil { "Doctor online 24/7" in host.texts() }
        host.clickRow("Doctor online 24/7")
        host.runUntil { host.screen is ProductCardScreen && "Консультации терапевта онлайн круглосуточно" in host.texts() }
        // The back arrow shows over the open header: its tint is not transparent.
        assertNotEquals(0, Color.alpha(ImageViewCompat.getImageTintList(host.view<ImageView>(R.id.bBack))!!.defaultColor))
        // The legal line reads in order, the offer its link.
        assertTrue("By tapping Buy you accept the terms of the offer" in host.texts())
        // Collapsed and scrolled to its end, the title is white on the strip and the legal line clear of the price panel.
        host.collapseAndScrollToEnd()
        assertEquals(Color.WHITE, host.view<TextView>(R.id.tvToolbarTitle).currentTextColor)
        assertTrue(host.endsAbove(host.view(R.id.tvOfferAndProgram), host.view(R.id.vgLayoutBottom)))
        // The specialists row says what it opens.
        assertEquals(listOf("Specialists"), host.texts(host.view(R.id.bSpecialists)))
        host.view<View>(R.id.bSpecialists).performClick()
        host.runUntil { host.screen is ProductSpecialistsScreen && "Терапевт" in host.texts() }
        host.view<View>(R.id.bBack).performClick()
        host.runUntil { host.screen is ProductCardScreen }
        // The offer link lists the product's offer and program, and each opens.
        val legal = host.view<TextView>(R.id.tvOfferAndProgram)
        (legal.text as Spanned).getSpans(0, legal.text.length, ClickableSpan::class.java).single().onClick(legal)
        host.runUntil { host.screen is DocumentsScreen && host.texts().containsAll(listOf("Публичная оферта", "Программа обслуживания")) }
        host.clickRow("Программа обслуживания")
        host.runUntil { host.screen is DocumentDetailsScreen && "Консультации терапевта в чате и по видео в любое время суток." in host.texts().joinToString("\n") }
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

    /**
     * Ticks the medcard titled [title] (the first listed if none), as a tap on its switch does, and goes on; [addingASon]
     * adds a son's medcard once it is ticked, and the list reloads with nothing ticked before it is ticked again.
     */
    private fun chooseTheMedcard(title: String? = null, addingASon: Boolean = false) {
        host.runUntil { host.screen is SelectMedcardsForProductScreen && host.screen!!.requireView().findViewById<View>(R.id.sbSelected) != null && (title == null || title in host.texts()) }
        assertFalse(host.view<View>(R.id.bNext).isEnabled) // nothing is chosen yet
        val row = title?.let { host.lists().flatMap { list -> (0 until list.childCount).map(list::getChildAt) }.first { title in host.texts(it) } }
        (row ?: host.screen!!.requireView()).findViewById<SwitchButton>(R.id.sbSelected).toggle(false)
        host.runUntil { host.view<View>(R.id.bNext).isEnabled }
        if (addingASon) {
            addASonsMedcard()
            return chooseTheMedcard(title)
        }
        host.view<View>(R.id.bNext).performClick()
    }

    /** On the medcards step, + → the medcard of Мирон, a son born today, chosen on the pickers' drums. */
    private fun addASonsMedcard() {
        host.view<View>(R.id.bAdd).performClick()
        host.runUntil { host.screen is CreateMedcardScreen }
        host.pick(R.id.tvBirthday)
        host.pick(R.id.tvGender, "Мужской")
        host.pick(R.id.tvRelationship, "Сын")
        listOf(R.id.etName to "Мирон", R.id.etSurname to "Демидов", R.id.etAddress to "Москва").forEach { (id, text) -> host.view<EditTextWithTitleDrView>(id).input.setText(text) }
        host.view<View>(R.id.bReady).performClick()
        host.runUntil { host.clickRow("Create the medcard") }
        host.runUntil { host.screen is SelectMedcardsForProductScreen && "Мирон Демидов" in host.texts() }
    }

    /** Shop → the first product's Buy (Doctor online 24/7) → the medcard (a son's added on the way if [addingASon]) → the bank card step, priced. */
    private fun buyUpToTheCard(addingASon: Boolean = false) {
        host.view<View>(R.id.tShop).performClick()
        host.runUntil { "Doctor online 24/7" in host.texts() }
        host.runUntil { host.clickRow("Buy") }
        chooseTheMedcard(addingASon = addingASon)
        host.runUntil { host.screen is SelectBankCardScreen && "9 600 ₽" in host.texts() && host.view<View>(R.id.bNext).isEnabled }
    }

    @Test
    fun aProductIsBoughtForTheChosenMedcardWithACouponOnlyWhenPaid() {
        val card = payments.bind(user.id)
        val medcard = user.medcards.keys.single()
        buyUpToTheCard(addingASon = true)
        // The gateway answers unpaid: the app shows the backend's answer, nothing is bought.
        host.view<View>(R.id.bNext).performClick()
        host.runUntil { host.errorShown()?.contains(Shop.NOT_PAID) == true }
        assertEquals(listOf(1L), host.server.shop.ownedBy(user).map { it.productId })

        payments.paidUsers += user.id
        buyUpToTheCard()
        host.applyHalfOffCoupon()
        host.runUntil { host.screen is SelectBankCardScreen && "4 800 ₽" in host.texts() }
        host.view<View>(R.id.bNext).performClick()
        host.runUntil { host.screen is ProductBoughtPopup && "Doctor online 24/7" in host.texts() }
        val bought = host.server.shop.ownedBy(user).last()
        assertEquals(1L to listOf(medcard), bought.productId to bought.emc)
        val paid = payments.payments.values.single { it.paid }
        assertEquals(4800 to card.id, paid.amount to paid.cardId)
    }

    @Test
    fun aMedcardIsAttachedToTheUsersProduct() {
        val medcard = user.medcards.keys.single()
        // The own medcard is attached already; the user adds a son's.
        host.server.shop.ownedBy(user).single().emc += medcard
        user.medcards[900L] = user.medcards.getValue(medcard).deepCopy().apply {
            addProperty("id", 900L); addProperty("name", "Иван"); addProperty("lastName", "Демидов"); addProperty("birthday", LocalDate.now().toString()); addProperty("current", false)
            add("relationship", host.server.catalogue.byId("relationships", 2))
        }
        openProfile("Doctor online 24/7")
        host.clickRow("Doctor online 24/7")
        host.runUntil { host.screen is ProductScreen && "Консультации терапевта онлайн круглосуточно" in host.texts() }
        host.view<View>(R.id.bShare).performClick()
        host.runUntil { host.screen is ItemsPopup && host.clickRow("Share the service") }
        chooseTheMedcard("Иван Демидов")
        host.runUntil { host.server.shop.ownedBy(user).single().emc == listOf(medcard, 900L) }
    }
}
