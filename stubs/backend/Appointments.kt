/*
 * Part of the backend replacement (see BackendServer.kt): cancelling a user's appointment and the
 * reason given for it, and an order's document as a PDF. An appointment is one of the user's
 * orders (Doctors.kt; a cancelled one frees its slot) or of the catalogue's consultations
 * (Medcards.kt serves those as cancelled once cancelled here). Reasons are the catalogue's
 * "cancellationReasons", or one the user writes.
 */
package backend

import com.google.gson.JsonObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class Appointments(private val server: BackendServer) {
    private val catalogue get() = server.catalogue

    /** The catalogue's consultations each user cancelled, with the reason given (null until one is). */
    val cancelled = ConcurrentHashMap<Long, MutableMap<Long, String?>>()

    init {
        server.route("GET", "orders/cancel-reason-list", Access.APP) { catalogue.list("cancellationReasons") }
        server.route("POST", "orders/cancel", Access.USER) { call ->
            val user = call.requireUser()
            val id = call.long("orderId")
            val order = server.doctors.orders[user.id]?.firstOrNull { it.get("id").asLong == id }
            if (order != null) {
                if (order.get("status").asString == CANCELLED) throw ApiError(400, 170, NOT_CANCELLABLE)
                order.addProperty("status", CANCELLED)
            } else {
                val consultation = consultation(user, id)
                if (consultation.get("status").asString !in CANCELLABLE) throw ApiError(400, 170, NOT_CANCELLABLE)
                cancelledOf(user)[id] = null
            }
            null
        }
        server.route("POST", "orders/{id}/cancel-reason", Access.USER) { call ->
            val user = call.requireUser()
            val id = call.pathLong("id")
            val reason = call.string("cancel_reason").trim().ifEmpty { throw ApiError(400, 171, "Укажите причину отмены") }
            val order = server.doctors.orders[user.id]?.firstOrNull { it.get("id").asLong == id }
            when {
                order != null && order.get("status").asString == CANCELLED -> order.addProperty("cancelReason", reason)
                id in cancelledOf(user) -> cancelledOf(user)[id] = reason
                else -> throw ApiError(400, 172, "Приём не отменён")
            }
            null
        }
        server.route("GET", "document-agreements/{publicId}/pdf", Access.APP) { call ->
            val document = catalogue.list("documents").map { it.asJsonObject }.firstOrNull { it.get("publicId").asString == call.path("publicId") }
                ?: throw ApiError(404, 404, "No such document")
            val pdf = document.get("pdf")?.takeUnless { it.isJsonNull }?.asString ?: throw ApiError(404, 404, "The document has no PDF")
            mapOf(
                "fileName" to document.get("name").asString, "html" to document.get("html").asString,
                "pdfBase64" to catalogue.base64(pdf), "attachment" to null,
            )
        }
    }

    fun cancelledOf(user: User): MutableMap<Long, String?> = cancelled.computeIfAbsent(user.id) { Collections.synchronizedMap(mutableMapOf()) }

    /** A catalogue consultation as the user's state has it: cancelled once cancelled here. */
    fun stateOf(user: User, consultation: JsonObject): JsonObject =
        if (consultation.get("id").asLong in cancelled[user.id].orEmpty()) consultation.deepCopy().apply { addProperty("status", "canceled") }
        else consultation

    private fun consultation(user: User, id: Long): JsonObject = catalogue.list("consultations").map { it.asJsonObject }
        .firstOrNull { it.get("id").asLong == id && user.phone != null && it.get("phone").asString.filter(Char::isDigit) == user.phone }
        ?.let { stateOf(user, it) } ?: throw ApiError(404, 404, "No such order")

    companion object {
        private const val CANCELLED = "cancelled"
        private const val NOT_CANCELLABLE = "Приём уже нельзя отменить"
        private val CANCELLABLE = listOf("new", "waiting", "connected")
    }
}
