/*
 * Part of the backend replacement (see BackendServer.kt): clinics (their filter settings are served by Doctors.kt),
 * laboratories, the analyses catalogue (groups, analyses, their prices at each laboratory), each
 * user's analyses basket, and the analyses orders made from it. Catalogue data is in data.json
 * ("clinics", "laboratories", "analysisGroups", "analyses", "biomaterials");
 * a promo code is checked by Doctors.kt, whose coupons serve every order; baskets and orders live here, keyed by user.
 */
package backend

import com.google.gson.JsonObject
import java.time.LocalDate

class Clinics(private val server: BackendServer) {
    private val catalogue = server.catalogue

    /** Each user's basket: the ids of the analyses chosen, in the order added. */
    private val baskets = mutableMapOf<Long, MutableList<Long>>()

    /** The analyses orders made and paid, in order; test code reads them as the backend's state. */
    val orders = mutableListOf<Order>()

    class Order(val id: Int, val userId: Long, val medcardId: Long, val laboratoryId: Long, val analyses: List<Long>, val price: Int, val date: LocalDate = LocalDate.now())

    init {
        server.route("POST", "clinics", Access.APP) { call ->
            val specialization = call.optString("specialization")?.toLong()
            val box = listOf("topLeftLatitude", "topLeftLongitude", "bottomRightLatitude", "bottomRightLongitude")
                .map { call.optString(it)?.toDouble() }
            catalogue.list("clinics").map { it.asJsonObject }
                .filter { specialization == null || it.getAsJsonArray("specializations").any { id -> id.asLong == specialization } }
                .filter { inBox(it, box[0], box[1], box[2], box[3]) }
                .map { clinic -> clinic.deepCopy().apply { remove("specializations") } }
        }

        server.route("GET", "analyzes-groups", Access.APP) { catalogue.list("analysisGroups") }
        server.route("GET", "analyzes", Access.APP) { call ->
            val groupId = call.query("group-id")?.toLongOrNull() ?: throw ApiError(400, 100, "group-id is required")
            catalogue.byId("analysisGroups", groupId) ?: throw ApiError(404, 404, "No such group")
            analyses().filter { it.get("groupId").asLong == groupId }.map { listItem(it) }
        }
        server.route("GET", "analyzes/laboratories/map", Access.USER) { call ->
            val box = listOf("topLeftLatitude", "topLeftLongitude", "bottomRightLatitude", "bottomRightLongitude")
                .map { call.query(it)?.toDouble() }
            val basket = basket(call)
            // Only the laboratories that do every analysis in the basket.
            laboratories().filter { inBox(it, box[0], box[1], box[2], box[3]) && basket.all { id -> prices(analysis(id)).containsKey(it.get("id").asLong) } }
                .map { laboratory(it, if (basket.isEmpty()) null else total(basket, it.get("id").asLong)) }
        }

        server.route("GET", "analyzes/basket", Access.USER) { call -> basketAnswer(basket(call)) }
        server.route("GET", "analyzes/basket-short", Access.USER) { call -> basketAnswer(basket(call)) }
        server.route("POST", "analyzes/basket", Access.USER) { call ->
            val id = analysis(call.long("analyze_id")).get("id").asLong
            basket(call).apply { if (id !in this) add(id) }.let { basketAnswer(it) }
        }
        server.route("DELETE", "analyzes/basket", Access.USER) { call ->
            val basket = basket(call)
            if (!basket.remove(call.long("analyze_id"))) throw ApiError(404, 404, "No such analysis in the basket")
            basketAnswer(basket)
        }
        server.route("POST", "analyzes/basket/calculate", Access.USER) { call ->
            val price = total(nonEmptyBasket(call), laboratory(call).get("id").asLong)
            mapOf("currency" to CURRENCY, "finalPrice" to price, "finalPriceFormat" to format(price))
        }
        server.route("POST", "analyzes/payment/confirm-data", Access.USER) { call ->
            val laboratory = laboratory(call)
            order(call, null, laboratory, total(nonEmptyBasket(call), laboratory.get("id").asLong))
        }
        server.route("POST", "analyzes/payment", Access.USER) { call ->
            val laboratory = laboratory(call)
            val basket = nonEmptyBasket(call)
            val price = total(basket, laboratory.get("id").asLong)
            val userId = call.requireUser().id
            // The user's current card pays through the gateway; unpaid, no order is made and the basket stays.
            if (!server.payments.charge(userId, price)) throw ApiError(402, 190, "Заказ не оплачен")
            val order = Order(orders.size + 1, userId, medcard(call).get("id").asLong, laboratory.get("id").asLong, basket.toList(), price)
            orders += order
            basket.clear()
            order(call, order, laboratory, price)
        }
        // After the fixed analyzes/... paths, which the first matching route would otherwise take.
        server.route("GET", "analyzes/{id}", Access.APP) { call ->
            val analysis = analysis(call.pathLong("id"))
            mapOf(
                "id" to analysis.get("id").asLong,
                "name" to analysis.get("name").asString,
                "description" to analysis.get("description"),
                "biomaterial" to biomaterial(analysis).get("material").asString,
                "timeToDone" to analysis.get("timeToDone").asString,
                "priceFormat" to fromPrice(prices(analysis).values.minOrNull() ?: 0),
                "laboratories" to laboratories().filter { prices(analysis).containsKey(it.get("id").asLong) }
                    .map { laboratory(it, prices(analysis).getValue(it.get("id").asLong)) },
            )
        }
        server.route("GET", "analyzes/order/{id}", Access.USER) { call ->
            val order = orders.firstOrNull { it.id.toLong() == call.pathLong("id") && it.userId == call.requireUser().id }
                ?: throw ApiError(404, 404, "No such order")
            order(call, order, catalogue.byId("laboratories", order.laboratoryId)!!, order.price)
        }
    }

    private fun analyses() = catalogue.list("analyses").map { it.asJsonObject }

    private fun laboratories() = catalogue.list("laboratories").map { it.asJsonObject }

    private fun analysis(id: Long): JsonObject = catalogue.byId("analyses", id) ?: throw ApiError(404, 404, "No such analysis")

    private fun laboratory(call: Call): JsonObject =
        catalogue.byId("laboratories", call.long("laboratory_id")) ?: throw ApiError(404, 404, "No such laboratory")

    private fun biomaterial(analysis: JsonObject): JsonObject = catalogue.byId("biomaterials", analysis.get("biomaterialId").asLong)!!

    /** An analysis' price at each laboratory that does it, by laboratory id. */
    private fun prices(analysis: JsonObject): Map<Long, Int> =
        analysis.getAsJsonObject("prices").entrySet().associate { (lab, price) -> lab.toLong() to price.asInt }

    private fun basket(call: Call): MutableList<Long> = baskets.getOrPut(call.requireUser().id) { mutableListOf() }

    private fun nonEmptyBasket(call: Call): MutableList<Long> = basket(call).ifEmpty { throw ApiError(400, 100, "The basket is empty") }

    /** The biomaterials the chosen analyses need; each is taken once, whatever number of analyses use it. */
    private fun biomaterials(basket: List<Long>) = basket.map { biomaterial(analysis(it)) }.distinctBy { it.get("id").asLong }

    /** The basket's price at a laboratory: its analyses and the taking of each biomaterial. */
    private fun total(basket: List<Long>, laboratoryId: Long): Int =
        basket.sumOf { prices(analysis(it))[laboratoryId] ?: throw ApiError(400, 101, "The laboratory does not do ${analysis(it).get("name").asString}") } +
            biomaterials(basket).sumOf { it.get("price").asInt }

    /** Without a laboratory the basket costs at least its cheapest prices. */
    private fun basketAnswer(basket: List<Long>): Map<String, Any> {
        val items = basket.map { listItem(analysis(it)) } + biomaterials(basket).map {
            mapOf("id" to it.get("id").asLong, "name" to it.get("name").asString, "biomaterial" to true, "priceFormat" to format(it.get("price").asInt))
        }
        val total = basket.sumOf { prices(analysis(it)).values.min() } + biomaterials(basket).sumOf { it.get("price").asInt }
        return mapOf("items" to items, "totalPrice" to total, "totalPriceFormat" to fromPrice(total), "currency" to CURRENCY)
    }

    private fun listItem(analysis: JsonObject) = mapOf(
        "id" to analysis.get("id").asLong,
        "name" to analysis.get("name").asString,
        "timeToDone" to analysis.get("timeToDone").asString,
        "biomaterial" to false,
        "priceFormat" to fromPrice(prices(analysis).values.minOrNull() ?: 0),
    )

    private fun laboratory(laboratory: JsonObject, price: Int?): JsonObject = laboratory.deepCopy().apply {
        if (price != null) {
            addProperty("price", price.toString())
            addProperty("priceFormat", format(price))
            addProperty("currency", CURRENCY)
        }
    }

    /** The order's confirmation data, or the order made when [order] is given. */
    private fun order(call: Call, order: Order?, laboratory: JsonObject, price: Int): Map<String, Any?> {
        val analyses = order?.analyses ?: basket(call)
        val medcard = medcard(call, order?.medcardId)
        val card = server.payments.cardsOf(call.requireUser().id).firstOrNull { it.current }
        return mapOf(
            "orderId" to order?.id,
            "laboratory" to laboratory(laboratory, price),
            "researches" to analyses.map { mapOf("id" to it, "name" to analysis(it).get("name").asString) },
            "analysisPrepareInfo" to catalogue.settings.get("analysisPrepareInfo")?.asString,
            "price" to price,
            "priceFormat" to format(price),
            "emc" to mapOf(
                "id" to medcard.get("id").asLong, "photo" to null,
                "name" to listOf("lastName", "name").joinToString(" ") { medcard.get(it)?.asString.orEmpty() },
                "relationShip" to medcard.getAsJsonObject("relationship").get("name").asString,
            ),
            "pay" to mapOf(
                "cardNumber" to card?.cardNumber, "cardType" to card?.cardType, "icon" to card?.icon,
                "totalPrice" to price, "totalPriceFormat" to format(price), "currency" to CURRENCY,
            ),
        )
    }

    /** The patient: the order's medcard, or the user's current one, chosen before the analyses. */
    private fun medcard(call: Call, id: Long? = null): JsonObject = call.requireUser().medcards.values
        .firstOrNull { if (id == null) it.get("current")?.asBoolean == true else it.get("id").asLong == id }
        ?: throw ApiError(400, 1038, "Выберите медкарту")

    private fun inBox(place: JsonObject, top: Double?, left: Double?, bottom: Double?, right: Double?): Boolean {
        val lat = place.get("latitude").asDouble
        val lng = place.get("longitude").asDouble
        return (top == null || lat <= top) && (bottom == null || lat >= bottom) &&
            (left == null || lng >= left) && (right == null || lng <= right)
    }

    private fun format(price: Int) = "%,d".format(price).replace(',', ' ') + " " + CURRENCY

    private fun fromPrice(price: Int) = "от " + format(price)

    companion object {
        const val CURRENCY = "₽"
    }
}
