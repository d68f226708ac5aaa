/*
 * Part of the backend replacement (see BackendServer.kt): a plain stand-in for the payment
 * gateway, which can't be had here. It takes no money: every payment answers unpaid, unless test
 * code has marked the user's payments paid. It also keeps each user's bank cards (none at first).
 */
package backend

class Payments(server: BackendServer) {
    /** Users whose payments test code has marked paid. */
    val paidUsers: MutableSet<Long> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** Each user's bound bank cards, as the app reads them. */
    private val cards = mutableMapOf<Long, MutableList<Map<String, Any>>>()

    init {
        server.route("GET", "bank/cards", Access.USER) { call -> cards[call.requireUser().id].orEmpty() }
    }

    /** Asks the gateway for [amount]; true when it is paid. */
    fun charge(userId: Long, amount: Int): Boolean = amount >= 0 && userId in paidUsers
}
