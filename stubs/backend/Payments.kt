/*
 * Part of the backend replacement (see BackendServer.kt): a plain stand-in for the payment
 * gateway, which can't be had here. It takes no money: every payment answers unpaid and binding a
 * card binds none, unless test code has marked the user's payments paid (paidUsers). It keeps each
 * user's bank cards (none at first) and every payment asked for. A payment with a saved card
 * (charge) settles at once; one on the gateway's page (binding a card, or start()) settles when the
 * app's WebView opens the page, which then sends the WebView back to the app's back URL.
 */
package backend

import okhttp3.mockwebserver.MockResponse
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class Payments(private val server: BackendServer) {
    /** A bound bank card, as the app reads it (BankCard). */
    class Card(val id: Long, val cardNumber: String, val cardType: String, var current: Boolean, val icon: String? = null)

    /** A payment asked of the gateway: [paid] once it took [amount] (from [cardId], if a saved card paid); [onPaid] runs then. */
    class Payment(val id: Long, val userId: Long, val amount: Int, val cardId: Long?, val onPaid: () -> Unit) {
        @Volatile var paid = false
    }

    /** Users whose payments test code has marked paid. */
    val paidUsers: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    /** Every payment asked for, by id. */
    val payments = ConcurrentHashMap<Long, Payment>()

    private val ids = AtomicLong()
    private val cards = ConcurrentHashMap<Long, MutableList<Card>>()

    /** Each user's last card binding, which bank/cards/check-add checks. */
    private val bindings = ConcurrentHashMap<Long, Payment>()

    init {
        server.route("GET", "bank/cards", Access.USER) { call -> cardsOf(call.requireUser().id) }
        server.route("POST", "bank/cards/current", Access.USER) { call ->
            val list = cardsOf(call.requireUser().id)
            val card = card(list, call.long("id"))
            list.forEach { it.current = it === card }
            null
        }
        server.route("DELETE", "bank/cards", Access.USER) { call ->
            val list = cardsOf(call.requireUser().id)
            list.remove(card(list, call.long("id")))
            null
        }
        server.route("GET", "bank/cards/bind", Access.USER) { call ->
            val userId = call.requireUser().id
            val payment = start(userId, 0) { bind(userId) }
            bindings[userId] = payment
            mapOf("redirect" to pageUrl(call, payment), "checkAddBandCard" to true)
        }
        server.route("GET", "bank/cards/check-add", Access.USER) { call ->
            val payment = bindings[call.requireUser().id] ?: throw ApiError(400, 180, "Карта не привязывалась")
            if (!payment.paid) throw ApiError(402, 181, CARD_NOT_BOUND)
            null
        }
        server.page("GET", PAGE) { request ->
            val payment = request.requestUrl?.queryParameter("payment")?.toLongOrNull()?.let(payments::get)
                ?: return@page MockResponse().setResponseCode(404)
            settle(payment)
            val back = "https://${request.getHeader("Host") ?: server.host}$BACK?payment=${payment.id}&paid=${payment.paid}"
            MockResponse().setResponseCode(302).setHeader("Location", back)
        }
        server.page("GET", BACK) { request ->
            val paid = request.requestUrl?.queryParameter("paid") == "true"
            MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><body><p>${if (paid) "Оплачено" else "Не оплачено"}</p></body></html>")
        }
    }

    /** The user's bound cards. */
    fun cardsOf(userId: Long): MutableList<Card> = cards.computeIfAbsent(userId) { CopyOnWriteArrayList() }

    /** Binds a card for the user, as the gateway's page does once paid; the first card becomes current. */
    fun bind(userId: Long): Card {
        val list = cardsOf(userId)
        val id = ids.incrementAndGet()
        return Card(id, "•••• %04d".format(4000 + id), "Visa", current = list.none { it.current }).also { list += it }
    }

    /** Charges [amount] to the user's card [cardId] (the current card if null); true when paid, which takes a card and paidUsers. */
    fun charge(userId: Long, amount: Int, cardId: Long? = null): Boolean {
        val card = cardsOf(userId).firstOrNull { if (cardId == null) it.current else it.id == cardId }
        val payment = Payment(ids.incrementAndGet(), userId, amount, card?.id) {}
        payments[payment.id] = payment
        payment.paid = amount >= 0 && card != null && userId in paidUsers
        return payment.paid
    }

    /** Starts a payment of [amount] on the gateway's page; [onPaid] runs if the page takes it. Its page: pageUrl(). */
    fun start(userId: Long, amount: Int, onPaid: () -> Unit): Payment =
        Payment(ids.incrementAndGet(), userId, amount, null, onPaid).also { payments[it.id] = it }

    /** The gateway's page for [payment], on the host the app called. */
    fun pageUrl(call: Call, payment: Payment) = "https://${call.request.getHeader("Host") ?: server.host}$PAGE?payment=${payment.id}"

    /** What the page does: takes the payment only for paidUsers, once. */
    private fun settle(payment: Payment) = synchronized(payment) {
        if (!payment.paid && payment.amount >= 0 && payment.userId in paidUsers) {
            payment.paid = true
            payment.onPaid()
        }
    }

    private fun card(list: List<Card>, id: Long) = list.firstOrNull { it.id == id } ?: throw ApiError(404, 404, "No such card")

    companion object {
        /** The gateway's page. */
        const val PAGE = "/gateway/pay"

        /** Where the page sends the app's WebView back: the path BindBankCardServiceDefinition waits for. */
        const val BACK = "/api/vi/yandex-money/payed"

        const val CARD_NOT_BOUND = "Карта не привязана"
    }
}
