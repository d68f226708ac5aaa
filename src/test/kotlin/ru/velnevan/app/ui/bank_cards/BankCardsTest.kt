package ru.velnevan.app.ui.bank_cards

import android.view.View
import android.webkit.WebView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.base.dialogs.items_popup.ItemsPopup
import ru.velnevan.app.ui.bind_bank_card.BindBankCardScreen

/**
 * The profile's bank cards, against the backend replacement: a card is bound on the payment
 * gateway stand-in's page, which binds one only when the test marks the user paid. Robolectric's
 * WebView loads nothing: the test opens the page the screen asked for, following its redirect, and
 * tells the screen's WebViewClient of each page as the WebView would.
 */
@RunWith(RobolectricTestRunner::class)
class BankCardsTest {

    private val host = AppHost.loggedIn()
    private val user get() = host.server.accounts.user("79000000001")
    private val cards get() = host.server.payments.cardsOf(user.id)

    @After
    fun tearDown() = host.close()

    /** Add → the gateway's page → back to the list. */
    private fun bindACard() {
        host.view<View>(R.id.bAddBankCard).performClick()
        host.runUntil { host.screen is BindBankCardScreen && shadowOf(host.view<WebView>(R.id.webView)).lastLoadedUrl != null }
        val webView = host.view<WebView>(R.id.webView)
        val page = shadowOf(webView).lastLoadedUrl
        val back = OkHttpClient().newCall(Request.Builder().url(page).build()).execute().use { it.request.url.toString() }
        listOf(page, back).forEach { shadowOf(webView).webViewClient.onPageStarted(webView, it, null) }
        host.runUntil { host.screen is BankCardsScreen }
    }

    @Test
    fun aCardIsBoundOnlyWhenTheGatewayTakesItAndIsDeleted() {
        host.view<View>(R.id.tProfile).performClick()
        host.runUntil { host.activity.findViewById<View>(R.id.vgBankCards)?.isShown == true }
        host.activity.findViewById<View>(R.id.vgBankCards).performClick()
        host.runUntil { host.screen is BankCardsScreen }

        bindACard()
        assertTrue(cards.isEmpty())

        host.server.payments.paidUsers += user.id
        bindACard()
        val card = cards.single()
        host.runUntil { card.cardNumber in host.texts() }
        // The reload after binding draws its last card as the first load does, with no divider under it.
        assertFalse(host.view<View>(R.id.vDivider).isShown)

        host.clickRow(card.cardNumber)
        host.runUntil { host.screen is ItemsPopup && host.clickRow("Delete the card") }
        host.runUntil { host.screen is BankCardsScreen && card.cardNumber !in host.texts() }
        assertEquals(emptyList<Any>(), cards)
    }
}
