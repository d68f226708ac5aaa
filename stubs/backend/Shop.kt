/*
 * Part of the backend replacement (see BackendServer.kt): the shop's categories and products
 * (data.json "productCategories", "products"), and the products each user holds: the catalogue's
 * "userProducts" of the user's phone, those a promo code with a "productId" activates, and those
 * bought (with a discount coupon of "discountCoupons", if any), each with the medcards attached
 * to it, within the product's numbers of adults' and children's medcards. A purchase is charged
 * through Payments.kt's stand-in of the gateway, which answers unpaid: it is refused then.
 */
package backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class Shop(private val server: BackendServer) {
    /** A product a user holds: its order, since when, and the medcards it serves. */
    class Owned(val orderId: Long, val productId: Long, val dateStart: LocalDate, val emc: MutableList<Long> = mutableListOf())

    private val catalogue get() = server.catalogue
    private val orderIds = AtomicLong(1000)
    private val owned = ConcurrentHashMap<Long, MutableList<Owned>>()

    init {
        server.route("GET", "products", Access.USER) { call ->
            ownedBy(call.requireUser()).map { mapOf("id" to it.productId, "orderId" to it.orderId, "name" to product(it.productId).get("name").asString) }
        }
        server.route("GET", "products/{id}/{orderId}", Access.USER) { call ->
            val user = call.requireUser()
            val orderId = call.pathLong("orderId")
            val productId = call.pathLong("id")
            // Without an order (0) it is the shop's card of the product, the user's own if they hold it.
            val order = ownedBy(user).firstOrNull { it.productId == productId && (orderId == 0L || it.orderId == orderId) }
            if (order == null && orderId != 0L) throw ApiError(404, 404, "No such product")
            details(product(productId), order, user)
        }
        server.route("GET", "shop/products/categories", Access.APP) { catalogue.list("productCategories") }
        server.route("GET", "shop/products", Access.APP) { call ->
            val category = call.query("category_id")?.toLong()
            catalogue.list("products").map { it.asJsonObject }
                .filter { category == null || it.getAsJsonArray("categoryIds").any { id -> id.asLong == category } }
                .map { product ->
                    val base = product.get("priceBase").asInt
                    val retail = product.get("priceRetail").asInt
                    mapOf(
                        "id" to product.get("id").asLong, "imageUrl" to product.get("imageUrl").asString,
                        "title" to product.get("name").asString, "description" to product.get("description").asString,
                        "price" to mapOf("value" to retail, "currencySign" to CURRENCY),
                        "oldPrice" to if (base != retail) mapOf("value" to base, "currencySign" to CURRENCY) else null,
                        "categories" to product.getAsJsonArray("categoryIds").map { catalogue.byId("productCategories", it.asLong)!! }
                            .map { mapOf("id" to it.get("id").asLong, "title" to it.get("title").asString) },
                        "badge" to product.get("badge"),
                    )
                }
        }
        server.route("POST", "shop/products/buy/info", Access.USER) { call ->
            val product = product(call.long("productId"))
            val base = product.get("priceRetail").asInt
            val price = discounted(base, call.optString("promoCode"))
            mapOf("oldPrice" to mapOf("value" to base, "currencySign" to CURRENCY), "price" to mapOf("value" to price, "currencySign" to CURRENCY))
        }
        server.route("POST", "shop/products/discount-coupon/check", Access.USER) { call ->
            product(call.long("productId"))
            val valid = coupon(call.string("code")) != null
            mapOf("isValid" to valid, "message" to if (valid) null else Doctors.WRONG_COUPON)
        }
        server.route("POST", "shop/products/buy", Access.USER) { call ->
            val user = call.requireUser()
            val product = product(call.long("productId"))
            val emc = medcardsFor(user, product, call.body.getAsJsonArray("emcIdList")?.map { it.asLong }.orEmpty())
            val price = discounted(product.get("priceRetail").asInt, call.optString("promoCode"))
            // Charged to the card chosen (the current one if none); the gateway's stand-in answers unpaid unless test code marked the user paid.
            if (price > 0 && !server.payments.charge(user.id, price, call.optString("bankCardId")?.toLong())) throw ApiError(402, 180, NOT_PAID)
            val order = Owned(orderIds.incrementAndGet(), product.get("id").asLong, LocalDate.now(), emc.toMutableList())
            ownedBy(user) += order
            details(product, order, user)
        }
        server.route("GET", "shop/products/{id}/emc", Access.USER) { call ->
            val user = call.requireUser()
            // A telecheckup's id is its product's order id; else the id is the shop's product.
            val order = ownedBy(user).firstOrNull { it.orderId == call.pathLong("id") }
            emcInfo(user, product(order?.productId ?: call.pathLong("id")), order)
        }
        server.route("GET", "shop/products/{id}/emc/for-update", Access.USER) { call ->
            val user = call.requireUser()
            val order = order(user, call.pathLong("id"))
            emcInfo(user, product(order.productId), order)
        }
        server.route("POST", "shop/products/{id}/emc", Access.USER) { call ->
            val user = call.requireUser()
            val order = order(user, call.pathLong("id"))
            val product = product(order.productId)
            // The medcards sent are added to those attached already.
            val emc = medcardsFor(user, product, order.emc + (call.body.getAsJsonArray("emcIdList")?.map { it.asLong } ?: throw ApiError(400, 100, "emcIdList is required")))
            order.emc.clear()
            order.emc += emc
            details(product, order, user)
        }
    }

    /** The user's products: the catalogue's for the user's phone at first. */
    fun ownedBy(user: User): MutableList<Owned> = owned.computeIfAbsent(user.id) {
        java.util.Collections.synchronizedList(catalogue.list("userProducts").map { it.asJsonObject }
            .filter { user.phone != null && it.get("phone").asString.filter(Char::isDigit) == user.phone }
            .mapTo(mutableListOf()) { Owned(it.get("orderId").asLong, it.get("id").asLong, LocalDate.parse(it.get("dateStart").asString)) })
    }

    /** A promo code that names a product gives it to the user who activates it. */
    fun activate(user: User, promoCode: JsonObject) {
        val productId = promoCode.get("productId")?.asLong ?: return
        ownedBy(user) += Owned(orderIds.incrementAndGet(), product(productId).get("id").asLong, LocalDate.now())
    }

    private fun order(user: User, orderId: Long): Owned = ownedBy(user).firstOrNull { it.orderId == orderId } ?: throw ApiError(404, 404, "No such order")

    private fun coupon(code: String): JsonObject? =
        catalogue.list("discountCoupons").map { it.asJsonObject }.firstOrNull { it.get("code").asString.equals(code.trim(), ignoreCase = true) }

    /** The price with the coupon's discount; a coupon that isn't one is refused. */
    private fun discounted(price: Int, code: String?): Int {
        if (code.isNullOrBlank()) return price
        val percent = (coupon(code) ?: throw ApiError(400, 151, Doctors.WRONG_COUPON)).get("percent").asInt
        return price * (100 - percent) / 100
    }

    /** The user's medcards chosen for the product, within its numbers of adults' and children's medcards. */
    private fun medcardsFor(user: User, product: JsonObject, ids: List<Long>): List<Long> {
        val medcards = ids.distinct().map { user.medcards[it] ?: throw ApiError(404, 404, "No such medcard") }
        if (medcards.count { Medcards.isAdult(it) } > product.get("adultEmc").asInt ||
            medcards.count { !Medcards.isAdult(it) } > product.get("childEmc").asInt) {
            throw ApiError(400, 181, "Слишком много медкарт для этой услуги")
        }
        return medcards.map { it.get("id").asLong }
    }

    private fun emcInfo(user: User, product: JsonObject, order: Owned?) = mapOf(
        "note" to "Взрослых: ${product.get("adultEmc").asInt}, детей: ${product.get("childEmc").asInt}",
        "availableAdultEmc" to product.get("adultEmc").asInt, "availableChildEmc" to product.get("childEmc").asInt,
        "emc" to user.medcards.values.sortedBy { it.get("id").asLong }.map { medcard ->
            medcard.deepCopy().apply {
                addProperty("isAdult", Medcards.isAdult(medcard))
                addProperty("isAdded", order?.emc?.contains(medcard.get("id").asLong) == true)
            }
        },
    )

    private fun product(id: Long): JsonObject = catalogue.byId("products", id) ?: throw ApiError(404, 404, "No such product")

    private fun price(value: Int) = "%,d".format(value).replace(',', ' ') + " " + CURRENCY

    /** The product as the app's Product reads it; [order] is the user's when it is theirs. */
    private fun details(product: JsonObject, order: Owned?, user: User): Map<String, Any?> {
        val base = product.get("priceBase").asInt
        val retail = product.get("priceRetail").asInt
        val start = order?.dateStart ?: LocalDate.now()
        val finish = start.plusDays(product.get("duration").asLong)
        val services = product.getAsJsonArray("services").map { it.asJsonObject }.map {
            mapOf("info" to it.get("info").asString, "available" to it.get("available").asInt, "used" to 0)
        }
        return mapOf(
            "id" to product.get("id").asLong, "orderId" to (order?.orderId ?: 0L), "partnerId" to product.get("partnerId").asLong,
            "IsMyProduct" to (order != null), "name" to product.get("name").asString, "nameFull" to product.get("nameFull").asString,
            "imageUrl" to product.get("imageUrl").asString, "description" to product.get("description").asString,
            "htmlDescription" to product.get("htmlDescription").asString, "badge" to product.get("badge"),
            "priceData" to mapOf(
                "priceBase" to base, "priceRetail" to retail, "price" to retail, "discount" to (base - retail),
                "currency" to mapOf("symbol" to CURRENCY),
            ),
            "price" to price(base), "priceWithDiscount" to price(retail),
            "dateStart" to start.toString(), "dateFinish" to finish.toString(), "duration" to product.get("duration").asInt,
            "services" to services,
            "servicesDescriptions" to services.map {
                mapOf("productName" to product.get("name").asString, "service" to it, "dateStart" to start.toString(), "dateFinish" to finish.toString())
            },
            "specializations" to product.getAsJsonArray("specializationIds").map { catalogue.byId("specializations", it.asLong)!! }
                .map { mapOf("id" to it.get("id").asLong, "name" to it.get("name").asString, "photo" to it.get("photo").asString) },
            "doctors" to product.getAsJsonArray("doctorIds").map { catalogue.byId("doctors", it.asLong)!! }.mapNotNull { doctor ->
                val id = doctor.get("id").asLong
                val slot = server.doctors.freeSlots(id).firstOrNull() ?: return@mapNotNull null
                mapOf(
                    "id" to id, "photo" to doctor.get("photo").asString,
                    "fio" to listOf("lastName", "firstName", "middleName").joinToString(" ") { doctor.get(it).asString },
                    "estimation" to doctor.get("estimation").asFloat, "isFavorite" to (id in server.doctors.favoritesOf(user)),
                    "price" to price(slot.price), "nearestSlot" to slot.date.atTime(slot.from).format(SLOT_TIME),
                )
            },
            "typeId" to product.get("typeId").asInt, "roleAssistant" to false,
            "documents" to product.get("documents"),
        )
    }

    companion object {
        const val CURRENCY = "₽"
        const val NOT_PAID = "Оплата не прошла"
        private val SLOT_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")
    }
}
