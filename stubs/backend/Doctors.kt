/*
 * Part of the backend replacement (see BackendServer.kt): the catalogue's specializations,
 * clinics, doctors (experts among them) and their reviews; each user's liked doctors, expert
 * requests, basket, orders and the orders the assistant offers them. A doctor's slots are made
 * from the catalogue's times for the next days; a slot an order holds is taken and no longer offered.
 */
package backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class Doctors(private val server: BackendServer) {
    class Slot(
        val id: Long, val doctorId: Long, val receptionTypeId: Long, val clinicId: Long?,
        val date: LocalDate, val from: LocalTime, val length: Int, val price: Int,
    )

    /** What a user put in the basket: a doctor's slot, or a duty doctor of a specialization. */
    class Basket(val slot: Slot?, val specializationId: Long, val medcardId: Long?, val priceBase: Int) {
        var percent = 0
        val priceDiscount get() = priceBase * (100 - percent) / 100
    }

    private val catalogue get() = server.catalogue
    /** User/orders lists these orders, and user/order/{id} opens them, beside the catalogue's consultations (101…) and the
     * analyses orders (1…, Clinics.kt), so their ids start apart from both. */
    private val orderIds = AtomicLong(2000)
    private val favorites = ConcurrentHashMap<Long, MutableSet<Long>>()
    private val baskets = ConcurrentHashMap<Long, Basket>()

    /** Orders the assistant offered to pay (offer()), by id, with the user's id: basket/pay books them once paid. */
    private val offers = ConcurrentHashMap<Long, Pair<Long, Basket>>()

    /** Each user's orders, newest last: id, status, slotId, doctorId, specializationId, receptionTypeId, medcardId, price. */
    val orders = ConcurrentHashMap<Long, MutableList<JsonObject>>()

    /** Experts each user asked for. */
    val expertRequests = ConcurrentHashMap<Long, MutableList<Long>>()

    val slots: List<Slot> = LocalDate.now().let { today ->
        val ids = AtomicLong()
        doctors().flatMap { doctor ->
            val clinics = doctor.getAsJsonArray("clinicIds").map { it.asLong }
            doctor.getAsJsonObject("prices").entrySet().flatMap { (type, price) ->
                (0L until catalogue.settings.get("slotDays").asLong).flatMap { day ->
                    doctor.getAsJsonArray("slotTimes").flatMap { time ->
                        (if (type == "2") clinics else listOf(null)).map { clinic ->
                            Slot(ids.incrementAndGet(), doctor.get("id").asLong, type.toLong(), clinic, today.plusDays(day),
                                LocalTime.parse(time.asString), doctor.get("slotLength").asInt, price.asInt)
                        }
                    }
                }
            }
        }
    }

    init {
        server.route("GET", "specializations", Access.APP) { call ->
            val type = call.query("receptionTypeId")?.toLong()
            catalogue.list("specializations").map { it.asJsonObject }
                .filter { type == null || it.getAsJsonArray("receptionTypes").any { t -> t.asJsonObject.get("receptionTypeId").asLong == type } }
                .map { mapOf("id" to it.get("id"), "name" to it.get("name"), "photo" to it.get("photo")) }
        }
        server.route("GET", "reference/specializations", Access.APP) { call ->
            listOf(specialization(call.query("id")?.toLongOrNull()).deepCopy().apply { remove("receptionTypes") })
        }
        server.route("GET", "specialization/{id}", Access.APP) { call -> specialization(call.pathLong("id")).get("receptionTypes") }
        server.route("GET", "specializations-duty", Access.APP) { catalogue.list("dutySpecializations") }
        server.route("GET", "clinics/filter", Access.APP) { catalogue.settings.get("doctorsFilter") }
        server.route("GET", "assistant-help", Access.APP) { catalogue.settings.get("helpFindingCard") }
        server.route("GET", "doctors", Access.APP) { call ->
            found(call, "specialization_id", "reception_type_id").map { listItem(it, call.user) }
        }
        server.route("GET", "expert-doctors", Access.APP) { call ->
            found(call, "specializationId", "receptionTypeId").filter { it.has("expert") }.map { expertItem(it) }
        }
        server.route("GET", "doctors-by-fullname", Access.APP) { call ->
            doctors().flatMap { doctor ->
                doctor.getAsJsonArray("specializations").map { spec -> searchItem(doctor, spec.asLong, freeSlots(doctor.get("id").asLong).firstOrNull(), call.user) }
            }
        }
        server.route("GET", "doctors/{id}", Access.APP) { call -> details(doctor(call.pathLong("id")), call.user) }
        server.route("GET", "doctors/{id}/review", Access.APP) { call -> doctor(call.pathLong("id")).get("reviews") }
        server.route("POST", "favorite-doctor/add", Access.USER) { call ->
            favoritesOf(call.requireUser()) += doctor(call.long("doctorId")).get("id").asLong; null
        }
        server.route("POST", "favorite-doctor/del", Access.USER) { call ->
            favoritesOf(call.requireUser()) -= doctor(call.long("doctorId")).get("id").asLong; null
        }
        server.route("POST", "expert-request", Access.USER) { call ->
            val doctor = doctor(call.query("expert-doctor-id")?.toLongOrNull())
            if (!doctor.has("expert")) throw ApiError(400, 140, "Врач не эксперт")
            expertRequests.computeIfAbsent(call.requireUser().id) { mutableListOf() } += doctor.get("id").asLong
            null
        }
        server.route("POST", "doctors/{doctorId}/reception-types", Access.APP) { call ->
            receptionTypes(doctor(call.pathLong("doctorId")), call.optString("reception_type_id")?.toLong(), call.optString("clinic_id")?.toLong())
        }
        server.route("GET", "doctors/{id}/calendar", Access.APP) { call ->
            offered(call).map { it.date.toString() }.distinct()
        }
        server.route("GET", "doctors/{id}/slots", Access.APP) { call ->
            val date = LocalDate.parse(call.query("date") ?: throw ApiError(400, 100, "date is required"))
            offered(call).filter { it.date == date }.map(::slotJson)
        }
        server.route("POST", "basket/clean", Access.USER) { call -> baskets.remove(call.requireUser().id); null }
        server.route("POST", "basket/add-slot", Access.USER) { call ->
            val user = call.requireUser()
            val slot = slots.firstOrNull { it.id == call.long("slot_id") } ?: throw ApiError(404, 404, "No such slot")
            val doctor = doctor(slot.doctorId)
            val specializationId = call.long("specialization_id")
            if (doctor.getAsJsonArray("specializations").none { it.asLong == specializationId } || slot.receptionTypeId != call.long("reception_type_id")) {
                throw ApiError(400, 100, "The slot isn't of this specialization and reception type")
            }
            if (slot.id in takenSlots()) throw ApiError(400, 2000, "Это время уже занято")
            val medcard = currentMedcard(user)
            checkAge(doctor.get("ageGroup").asString, medcard)
            basket(user, Basket(slot, specializationId, medcard.get("id").asLong, slot.price))
        }
        server.route("POST", "basket/add-slot/duty", Access.USER) { call ->
            val user = call.requireUser()
            val duty = catalogue.byId("dutySpecializations", call.long("specialization_id")) ?: throw ApiError(404, 404, "No such specialization")
            val medcard = call.optString("medcard_id")?.let { user.medcards[it.toLong()] ?: throw ApiError(404, 404, "No such medcard") }
                ?: currentMedcard(user)
            checkAge(if (duty.get("isAdult").asBoolean) "adult" else "child", medcard)
            basket(user, Basket(null, duty.get("id").asLong, medcard.get("id").asLong, duty.get("retailPrice").asInt))
        }
        server.route("POST", "orders/discount-coupon/check", Access.USER) { call ->
            val valid = coupon(call.string("code")) != null
            mapOf("isValid" to valid, "message" to if (valid) null else WRONG_COUPON)
        }
        server.route("POST", "orders/discount-coupon", Access.USER) { call ->
            val basket = baskets[call.requireUser().id] ?: throw ApiError(400, 150, "The basket is empty")
            basket.percent = (coupon(call.string("code")) ?: throw ApiError(400, 151, WRONG_COUPON)).get("percent").asInt
            null
        }
        server.route("GET", "orders/confirm-info", Access.USER) { call ->
            if (call.query("orderId") == null) confirmInfo(call.requireUser()) else confirmInfo(call.requireUser(), offeredOrder(call).second)
        }
        server.route("GET", "basket/auto-pay", Access.USER) { call -> autoPay(call.requireUser()) }
        server.route("GET", "basket/pay", Access.USER) { call ->
            val (id, basket) = offeredOrder(call)
            autoPay(call.requireUser(), basket, id).also { offers.remove(id) }
        }
    }

    private fun doctors() = catalogue.list("doctors").map { it.asJsonObject }

    fun doctor(id: Long?): JsonObject = id?.let { catalogue.byId("doctors", it) } ?: throw ApiError(404, 404, "No such doctor")

    fun specialization(id: Long?): JsonObject = id?.let { catalogue.byId("specializations", it) }
        ?: throw ApiError(404, 404, "No such specialization")

    fun receptionTypeName(id: Long) = catalogue.settings.getAsJsonObject("receptionTypeNames").get(id.toString()).asString

    fun fullName(doctor: JsonObject) = listOf("lastName", "firstName", "middleName").joinToString(" ") { doctor.get(it).asString }

    private fun price(value: Int) = "$value ₽"

    fun favoritesOf(user: User) = favorites.computeIfAbsent(user.id) { ConcurrentHashMap.newKeySet() }

    private fun isFavorite(user: User?, doctor: JsonObject) = user != null && doctor.get("id").asLong in favoritesOf(user)

    private fun takenSlots(): Set<Long> = orders.values.flatten().filter { it.get("status").asString != "cancelled" }
        .mapNotNull { it.get("slotId")?.takeUnless { id -> id.isJsonNull }?.asLong }.toSet()

    fun freeSlots(doctorId: Long): List<Slot> = takenSlots().let { taken -> slots.filter { it.doctorId == doctorId && it.id !in taken } }

    /** The doctor's free slots of the specialization and reception type asked for, at the clinic if one is named. */
    private fun offered(call: Call): List<Slot> {
        val doctor = doctor(call.pathLong("id"))
        val specializationId = call.query("specialization_id")?.toLongOrNull()
        if (doctor.getAsJsonArray("specializations").none { it.asLong == specializationId }) throw ApiError(404, 404, "No such specialization")
        val type = call.query("reception_type_id")?.toLongOrNull() ?: throw ApiError(400, 100, "reception_type_id is required")
        val clinic = call.query("clinic_id")?.toLong()
        return freeSlots(doctor.get("id").asLong).filter { it.receptionTypeId == type && (clinic == null || it.clinicId == clinic) }
    }

    /** The doctors the list's filter asks for; the two list calls name the specialization and reception type differently. */
    private fun found(call: Call, specializationKey: String, typeKey: String): List<JsonObject> {
        val search = call.query("search")?.trim().orEmpty()
        val specialization = call.query(specializationKey)?.toLong()
        val type = call.query(typeKey)?.toLong()
        val clinic = call.query("clinic_id")?.toLong()
        val minPrice = call.query("min_price")?.toInt()
        val maxPrice = call.query("max_price")?.toInt()
        val date = call.query("date")?.let(LocalDate::parse)
        val start = call.query("start_time")?.let(LocalTime::parse)
        val end = call.query("end_time")?.let(LocalTime::parse)
        val minYears = call.query("experience_id")?.toLong()?.let { id ->
            catalogue.settings.getAsJsonObject("doctorsFilter").getAsJsonArray("experienceList").map { it.asJsonObject }
                .first { it.get("id").asLong == id }.get("minYears").asInt
        }
        val degrees = call.queryList("degrees").map(String::toLong)
        val categories = call.queryList("categories").map(String::toLong)
        return doctors().filter { doctor ->
            val free = freeSlots(doctor.get("id").asLong).filter {
                (type == null || it.receptionTypeId == type) && (clinic == null || it.clinicId == clinic) &&
                    (minPrice == null || it.price >= minPrice) && (maxPrice == null || it.price <= maxPrice) &&
                    (date == null || it.date == date) && (start == null || it.from >= start) && (end == null || it.from < end)
            }
            fullName(doctor).contains(search, ignoreCase = true) && free.isNotEmpty() &&
                (specialization == null || doctor.getAsJsonArray("specializations").any { it.asLong == specialization }) &&
                (minYears == null || doctor.get("experience").asInt >= minYears) &&
                doctor.getAsJsonArray("degrees").map { it.asLong }.containsAll(degrees) &&
                doctor.getAsJsonArray("categories").map { it.asLong }.containsAll(categories)
        }
    }

    /** A doctor of [specializationId] as the search lists read it (DoctorSearchItem), with its next free [slot]. */
    fun searchItem(doctor: JsonObject, specializationId: Long, slot: Slot?, user: User?) = mapOf(
        "doctorId" to doctor.get("id"), "photo" to doctor.get("photo"), "fullName" to fullName(doctor),
        "estimation" to doctor.get("estimation"), "isFavorite" to isFavorite(user, doctor),
        "specializationId" to specializationId, "specializationName" to specialization(specializationId).get("name"),
        "nextSlot" to slot?.let(::slotJson), "experience" to doctor.get("experience"),
        "receptionTypes" to doctor.getAsJsonObject("prices").keySet().joinToString(", ") { receptionTypeName(it.toLong()) },
    )

    /** The doctor's reception types (of [type], at [clinic] if named) with their nearest free slot (DoctorAppointmentInfo). */
    fun receptionTypes(doctor: JsonObject, type: Long?, clinic: Long?) =
        freeSlots(doctor.get("id").asLong).filter { (type == null || it.receptionTypeId == type) && (clinic == null || it.clinicId == clinic) }
            .groupBy { it.receptionTypeId to it.clinicId }.values.map { it.first() }.map { slot ->
                val place = slot.clinicId?.let { catalogue.byId("clinics", it) }
                mapOf(
                    "id" to (slot.clinicId ?: 0L), "receptionTypeId" to slot.receptionTypeId,
                    "nearestSlot" to "${slot.date.format(DATE)} ${slot.from}:00",
                    "name" to (place?.get("name")?.asString ?: receptionTypeName(slot.receptionTypeId)),
                    "icon" to place?.get("icon"), "address" to (place?.get("address")?.asString ?: ""),
                    "rating" to (place?.get("rating")?.asFloat ?: 0f), "price" to price(slot.price), "metro" to place?.get("metro"),
                )
            }

    private fun slotJson(slot: Slot) = mapOf(
        "id" to slot.id, "slotDate" to slot.date.toString(), "slotTimeFrom" to slot.from.toString(),
        "slotTimeTo" to slot.from.plusMinutes(slot.length.toLong()).toString(), "slotLength" to slot.length,
        "isFree" to (slot.id !in takenSlots()), "price" to price(slot.price), "receptionTypeId" to slot.receptionTypeId,
        "receptionTypeName" to receptionTypeName(slot.receptionTypeId), "priceValue" to slot.price,
    )

    private fun specializationsOf(doctor: JsonObject) = doctor.getAsJsonArray("specializations").map { specialization(it.asLong) }

    private fun listItem(doctor: JsonObject, user: User?): Map<String, Any?> {
        val id = doctor.get("id").asLong
        return mapOf(
            "id" to id, "photo" to doctor.get("photo"), "firstName" to doctor.get("firstName"), "middleName" to doctor.get("middleName"),
            "lastName" to doctor.get("lastName"), "isFavorite" to isFavorite(user, doctor), "certificates" to emptyList<Any>(),
            "education" to mapOf("specializations" to specializationsOf(doctor).map {
                mapOf("id" to it.get("id"), "name" to it.get("name"), "price" to price(doctor.getAsJsonObject("prices").entrySet().minOf { p -> p.value.asInt }))
            }),
            "description" to doctor.get("description"), "nextSlot" to freeSlots(id).firstOrNull()?.let(::slotJson),
            "estimation" to doctor.get("estimation"), "doctorReviewCount" to doctor.getAsJsonArray("reviews").size(),
            "experience" to doctor.get("experience"), "ageGroupRestriction" to null,
            "specializations" to specializationsOf(doctor).map { mapOf("id" to it.get("id"), "name" to it.get("name")) },
        )
    }

    private fun expertItem(doctor: JsonObject) = mapOf(
        "id" to doctor.get("id"), "photo" to doctor.get("photo"), "firstName" to doctor.get("firstName"),
        "middleName" to doctor.get("middleName"), "lastName" to doctor.get("lastName"),
        "specializations" to specializationsOf(doctor).map { mapOf("id" to it.get("id"), "name" to it.get("name")) },
        "experience" to doctor.get("experience"), "estimation" to doctor.get("estimation"),
        "priceExpert" to doctor.getAsJsonObject("expert").get("priceExpert"),
    )

    /** A doctor's page; an expert's page reads the same answer. */
    private fun details(doctor: JsonObject, user: User?) = mapOf(
        "id" to doctor.get("id"), "firstName" to doctor.get("firstName"), "middleName" to doctor.get("middleName"),
        "lastName" to doctor.get("lastName"), "fullName" to fullName(doctor), "photo" to doctor.get("photo"),
        "experience" to doctor.get("experience"), "description" to doctor.get("description"),
        "ageGroup" to doctor.get("ageGroupName"), "ageGroupRestriction" to null, "clinicalInterests" to doctor.get("clinicalInterests"),
        "refresherCourse" to null, "additionalInfo" to null, "doctorReviewCount" to doctor.getAsJsonArray("reviews").size(),
        "estimation" to doctor.get("estimation"), "isFavorite" to isFavorite(user, doctor), "education" to emptyList<Any>(),
        "diplomasCertificates" to emptyList<Any>(), "categories" to emptyList<Any>(), "degrees" to emptyList<Any>(),
        "specializations" to specializationsOf(doctor).map { mapOf("id" to it.get("id"), "name" to it.get("name"), "ageGroup" to doctor.get("ageGroupName")) },
        "descriptionExpert" to doctor.getAsJsonObject("expert")?.get("descriptionExpert"),
        "priceExpert" to doctor.getAsJsonObject("expert")?.get("priceExpert"),
    )

    fun currentMedcard(user: User): JsonObject = user.medcards.values.firstOrNull { it.get("current")?.asBoolean == true }
        ?: throw ApiError(400, 1038, "Выберите медкарту")

    /** An adult's doctor takes an adult's medcard, a children's doctor a child's. */
    private fun checkAge(ageGroup: String, medcard: JsonObject) {
        val adult = Medcards.isAdult(medcard)
        if (ageGroup == "adult" && !adult) throw ApiError(400, 1038, "Врач принимает только взрослых")
        if (ageGroup == "child" && adult) throw ApiError(400, 1039, "Врач принимает только детей")
    }

    private fun basket(user: User, basket: Basket): Map<String, Any> {
        baskets[user.id] = basket
        return mapOf("priceBase" to basket.priceBase, "priceDiscount" to basket.priceDiscount, "isFree" to (basket.priceDiscount == 0))
    }

    private fun coupon(code: String) = catalogue.list("discountCoupons").map { it.asJsonObject }.firstOrNull { it.get("code").asString == code.trim() }

    private fun userBasket(user: User) = baskets[user.id] ?: throw ApiError(400, 150, "The basket is empty")

    /** What the order of [basket] (the user's basket unless another is named) will be. */
    fun confirmInfo(user: User, basket: Basket = userBasket(user)): Map<String, Any?> {
        val medcard = user.medcards[basket.medcardId] ?: throw ApiError(404, 404, "No such medcard")
        val slot = basket.slot
        val doctor = slot?.let { doctor(it.doctorId) }
        val specializationName = if (slot == null) catalogue.byId("dutySpecializations", basket.specializationId)!!.get("name")
        else specialization(basket.specializationId).get("name")
        val start = slot?.let { it.date to it.from } ?: (LocalDate.now() to LocalTime.now().withSecond(0).withNano(0))
        return mapOf(
            "from" to mapOf(
                "userId" to medcard.get("id"), "name" to listOf("lastName", "name").joinToString(" ") { medcard.get(it)?.asString.orEmpty() },
                "relationShip" to medcard.getAsJsonObject("relationship").get("name"), "photo" to null,
            ),
            "to" to mapOf(
                "doctorTimeSlot" to mapOf(
                    "slotId" to (slot?.id ?: 0L), "slotDate" to start.first.toString(), "slotTimeFrom" to start.second.toString(),
                    "slotTimeTo" to start.second.plusMinutes((slot?.length ?: 15).toLong()).toString(), "slotLength" to (slot?.length ?: 15),
                ),
                "specialization" to specializationName, "doctor" to (doctor?.let(::fullName) ?: ""),
                "photo" to doctor?.get("photo"), "additionalInfo" to null, "showTimeSlot" to (slot != null), "userAgreement" to true,
            ),
            "clinic" to slot?.clinicId?.let { catalogue.byId("clinics", it) },
            "pay" to mapOf("cardNumber" to null, "cardType" to null, "amount" to price(basket.priceDiscount), "oldAmount" to price(basket.priceBase), "icon" to null),
            "payInfo" to null,
        )
    }

    /** The calling user's order offered to pay (orderId), with its id. */
    private fun offeredOrder(call: Call): Pair<Long, Basket> {
        val id = call.query("orderId")?.toLongOrNull() ?: throw ApiError(400, 100, "orderId is required")
        val offer = offers[id]?.takeIf { it.first == call.requireUser().id } ?: throw ApiError(404, 404, "No such order")
        return id to offer.second
    }

    /**
     * The assistant's answer to the user's [request] for a doctor (Chat.kt): the first free slot in a clinic that fits it
     * (its specialization, clinic and doctor if named, its day and hours), for the user's current medcard, offered as an
     * order to pay; the order's id, or null when no slot fits.
     */
    fun offer(user: User, request: JsonObject): Long? {
        val specializationId = request.get("specializationId").asLong
        val clinicId = request.get("clinicId").asString.toLongOrNull()?.takeIf { it != 0L }
        val name = request.get("doctor")?.asString?.trim().orEmpty()
        val date = LocalDate.parse(request.get("date").asString)
        val (from, to) = runCatching { LocalTime.parse(request.get("timeFrom").asString) to LocalTime.parse(request.get("timeTo").asString) }
            .getOrNull() ?: return null
        val taken = takenSlots()
        val specializations = { slot: Slot -> doctor(slot.doctorId).getAsJsonArray("specializations").map { it.asLong } }
        val slot = slots.firstOrNull { slot ->
            slot.clinicId != null && (clinicId == null || slot.clinicId == clinicId) && slot.id !in taken && slot.date == date &&
                slot.from >= from && slot.from < to && fullName(doctor(slot.doctorId)).contains(name, ignoreCase = true) &&
                specializations(slot).let { it.isNotEmpty() && (specializationId == 0L || specializationId in it) }
        } ?: return null
        val specialization = specializationId.takeIf { it != 0L } ?: specializations(slot).first()
        return orderIds.incrementAndGet().also { offers[it] = user.id to Basket(slot, specialization, currentMedcard(user).get("id").asLong, slot.price) }
    }

    /**
     * Books the basket (the user's unless another is named; as order [id] if offered) once paid: a price is charged to the
     * user's current card (Payments.kt); unpaid, it stays in the basket.
     */
    fun autoPay(user: User, basket: Basket = userBasket(user), id: Long? = null): Map<String, Any?> {
        val slot = basket.slot
        if (slot != null && slot.id in takenSlots()) throw ApiError(400, 2000, "Это время уже занято")
        if (basket.priceDiscount > 0 && !server.payments.charge(user.id, basket.priceDiscount)) throw ApiError(402, 160, "Заказ не оплачен")
        val order = JsonObject().apply {
            addProperty("id", id ?: orderIds.incrementAndGet())
            addProperty("status", "booked")
            addProperty("slotId", slot?.id)
            addProperty("doctorId", slot?.doctorId)
            addProperty("specializationId", basket.specializationId)
            addProperty("receptionTypeId", slot?.receptionTypeId)
            addProperty("clinicId", slot?.clinicId)
            addProperty("medcardId", basket.medcardId)
            addProperty("duty", slot == null)
            addProperty("price", basket.priceDiscount)
        }
        orders.computeIfAbsent(user.id) { mutableListOf() } += order
        baskets.remove(user.id, basket)
        val start = slot ?: Slot(0, 0, 1, null, LocalDate.now(), LocalTime.now().withSecond(0).withNano(0), 15, 0)
        return mapOf(
            "documentPublicId" to catalogue.settings.get("orderDocumentId").asString, "orderId" to order.get("id").asLong,
            "slot" to slotJson(start), "doctor" to slot?.let { fullName(doctor(it.doctorId)) },
            "clinic" to slot?.clinicId?.let { catalogue.byId("clinics", it) },
        )
    }

    companion object {
        private val DATE = java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")
        const val WRONG_COUPON = "Промокод не найден"
    }
}
