/*
 * Part of the backend replacement (see BackendServer.kt): a user's medcards and consultations. A
 * registered user's own medcard (relationship 1, "I") follows the profile fields; the user adds
 * medcards of relatives, changes their photos (kept in memory and served under /uploads/), picks
 * the current one and deletes them. Consultations (user/orders) are the catalogue's "consultations"
 * of each account, on its own medcard, dated in days from today, and the doctors' slots the user
 * booked (Doctors.kt), on the medcard booked for; newest first, with their details and results, and
 * the user's analyses orders (Clinics.kt).
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.atomic.AtomicLong

class Medcards(private val server: BackendServer) {
    private val catalogue get() = server.catalogue

    init {
        server.route("GET", "medcard", Access.USER) { call ->
            call.requireUser().medcards.values.sortedBy { it.get("id").asLong }.map { view(call, it) }
        }
        server.route("GET", "medcard/{id}", Access.USER) { call -> view(call, medcard(call)) }
        server.route("POST", "medcard", Access.USER) { call ->
            if (call.body.has("id")) changePhoto(call, medcard(call, call.long("id"))) else create(call)
            null
        }
        server.route("POST", "medcard/current", Access.USER) { call ->
            val user = call.requireUser()
            val current = medcard(call, call.long("id"))
            user.medcards.values.forEach { it.addProperty("current", it === current) }
            null
        }
        server.route("DELETE", "medcard/{id}", Access.USER) { call ->
            val user = call.requireUser()
            val medcard = medcard(call)
            if (medcard.relationshipId() == OWN) throw ApiError(400, 140, "Свою медкарту удалить нельзя")
            user.medcards.remove(medcard.get("id").asLong)
            if (medcard.get("current").asBoolean) user.medcards.values.firstOrNull { it.relationshipId() == OWN }?.addProperty("current", true)
            null
        }
        server.route("GET", "relationships", Access.APP) { catalogue.list("relationships") }
        server.route("GET", "sex/list/", Access.APP) { catalogue.list("sex") }

        server.route("GET", "user/orders", Access.USER) { call ->
            val user = call.requireUser()
            val today = LocalDate.now()
            val emcId = call.query("emc_id")?.let { it.toLongOrNull() ?: throw ApiError(400, 100, "emc_id is not a number") }
            val show: (LocalDate, String) -> Boolean = when (call.query("show")) {
                null, "all" -> { _, _ -> true }
                "current" -> { d, _ -> d == today }
                "future" -> { d, _ -> d.isAfter(today) }
                "futureAndCurrent" -> { d, _ -> !d.isBefore(today) }
                "history" -> { d, _ -> d.isBefore(today) }
                "filled" -> { _, status -> status == "filled" }
                else -> throw ApiError(400, 100, "Unknown show filter")
            }
            // The user's analyses orders (Clinics.kt) are listed with the consultations, awaiting the user at the laboratory.
            (consultations(user).filter { show(date(it), it.get("status").asString) }.filter { emcId == null || emcId == medcardOf(user, it)?.get("id")?.asLong }
                .map { consultation(call, it, medcardOf(user, it)) } +
                server.clinics.orders.filter { it.userId == user.id && show(it.date, ANALYSES_STATUS) && (emcId == null || emcId == it.medcardId) }
                    .map { analysesOrder(call, it) })
                .sortedWith(compareByDescending<Map<String, Any?>> { it["slotDate"] as String }.thenByDescending { it["slotTimeFrom"] as String })
        }
        server.route("GET", "user/order/{id}", Access.USER) { call -> details(call, consultation(call)) }
        // The results as a document: the doctor's conclusion among the consultation's files.
        server.route("GET", "user/orders/{id}/pdf", Access.USER) { call ->
            val consultation = consultation(call)
            val file = consultation.getAsJsonArray("files")?.map { it.asJsonObject }?.firstOrNull { it.get("mime").asString == "application/pdf" }
                ?: throw ApiError(404, 404, "The consultation has no results document")
            mapOf(
                "fileName" to file.get("title").asString, "pdfBase64" to catalogue.base64(file.get("url").asString.removePrefix("/files/")),
                "html" to consultation.getAsJsonArray("results")?.joinToString("") { "<p>${it.asJsonObject.get("value").asString}</p>" }.orEmpty(),
                "attachment" to null,
            )
        }
        server.route("GET", "user/orders/{id}/result", Access.USER) { call ->
            val consultation = consultation(call)
            if (consultation.get("status").asString != "filled") throw ApiError(404, 404, "The consultation has no results yet")
            results(consultation)
        }
    }

    /** The user's medcard of the path's or the given id. */
    private fun medcard(call: Call, id: Long = call.pathLong("id")): JsonObject =
        call.requireUser().medcards[id] ?: throw ApiError(404, 404, "No such medcard")

    /** A medcard as the app reads it: its photo as this server's URL, and whether it is an adult's. */
    private fun view(call: Call, medcard: JsonObject): JsonObject = medcard.deepCopy().apply {
        get("photo")?.takeUnless { it.isJsonNull }?.let { addProperty("photo", "https://${call.request.getHeader("Host") ?: server.host}${it.asString}") }
        addProperty("isAdult", isAdult(medcard))
    }

    /** A new medcard of a relative, from the form's fields; the photo is optional. */
    private fun create(call: Call) {
        val user = call.requireUser()
        val surname = call.string("surname").trim().ifEmpty { throw ApiError(400, 120, "Фамилия: required") }
        val name = call.string("name").trim().ifEmpty { throw ApiError(400, 120, "Имя: required") }
        val sex = catalogue.list("sex").map { it.asJsonObject }.firstOrNull { it.get("code").asString == call.string("sexCode") }
            ?: throw ApiError(400, 121, "Пол: no such choice")
        val relationship = catalogue.byId("relationships", call.long("relationshipId"))
            ?: throw ApiError(400, 121, "Родство: no such choice")
        if (relationship.get("id").asLong == OWN) throw ApiError(400, 121, "Родство: no such choice")
        val birthday = runCatching { LocalDate.parse(call.string("dateOfBirth")) }.getOrNull()
            ?.takeUnless { it.isAfter(LocalDate.now()) } ?: throw ApiError(400, 122, "Дата рождения: wrong date")
        val medcard = JsonObject().apply {
            addProperty("id", ids.incrementAndGet())
            add("photo", JsonNull.INSTANCE)
            addProperty("name", name)
            addProperty("middleName", call.optString("patronymic")?.trim().orEmpty())
            addProperty("lastName", surname)
            addProperty("isLockConsultations", false)
            add("relationship", relationship)
            addProperty("birthday", birthday.toString())
            addProperty("current", false)
            addProperty("genderId", sex.get("id").asLong)
        }
        if (call.optString("file") != null) changePhoto(call, medcard)
        user.medcards[medcard.get("id").asLong] = medcard
    }

    /** Keeps the photo sent (Base64) and serves it under /uploads/. */
    private fun changePhoto(call: Call, medcard: JsonObject) {
        val bytes = runCatching { Base64.getDecoder().decode(call.string("file")) }.getOrNull()?.takeIf { it.isNotEmpty() }
            ?: throw ApiError(400, 123, "The photo is empty")
        val extension = call.optString("filename")?.substringAfterLast('.', "")?.lowercase().orEmpty().ifEmpty { "jpg" }
        val path = "/uploads/medcard-${medcard.get("id").asLong}-${photoIds.incrementAndGet()}.$extension"
        server.page("GET", path) {
            MockResponse().setHeader("Content-Type", if (extension == "png") "image/png" else "image/jpeg").setBody(Buffer().write(bytes))
        }
        medcard.addProperty("photo", path)
    }

    /** Whether the user accepted the consultation's document. */
    private fun accepted(user: User, consultation: JsonObject) =
        (consultation.get("documentPublicId").asString to consultation.get("id").asLong) in user.acceptedDocuments

    private fun ownMedcard(user: User): JsonObject? = user.medcards.values.firstOrNull { it.relationshipId() == OWN }

    /** The consultation's patient: the medcard it was booked for, else the user's own. */
    private fun medcardOf(user: User, consultation: JsonObject): JsonObject? =
        if (consultation.has("medcardId")) user.medcards[consultation.get("medcardId").asLong] else ownMedcard(user)

    /** The catalogue's consultations of the user's account, and the doctors' slots the user booked. */
    private fun consultations(user: User): List<JsonObject> = catalogue.list("consultations").map { it.asJsonObject }
        .filter { user.phone != null && it.get("phone").asString.filter(Char::isDigit) == user.phone }
        .map { server.appointments.stateOf(user, it) } +
        server.doctors.orders[user.id].orEmpty().filterNot { it.get("slotId").isJsonNull }.map(::booked)

    /** An order of a doctor's slot (Doctors.kt) as the catalogue has a consultation: paid, new until cancelled. */
    private fun booked(order: JsonObject): JsonObject {
        val slot = server.doctors.slots.first { it.id == order.get("slotId").asLong }
        val clinicIds = server.doctors.doctor(slot.doctorId).getAsJsonArray("clinicIds")
        return JsonObject().apply {
            addProperty("id", order.get("id").asLong)
            addProperty("status", if (order.get("status").asString == "cancelled") "canceled" else "new")
            addProperty("type", if (slot.clinicId == null) "consultation" else "clinic")
            addProperty("day", ChronoUnit.DAYS.between(LocalDate.now(), slot.date))
            addProperty("timeFrom", slot.from.toString())
            addProperty("timeTo", slot.from.plusMinutes(slot.length.toLong()).toString())
            addProperty("length", slot.length)
            addProperty("specializationId", order.get("specializationId").asLong)
            addProperty("doctorId", slot.doctorId)
            // An online consultation is held by the doctor's clinic (the catalogue's first for a doctor of none).
            addProperty("clinicId", slot.clinicId ?: (clinicIds.firstOrNull() ?: catalogue.list("clinics").first().asJsonObject.get("id")).asLong)
            addProperty("channel", if (slot.clinicId == null) "video" else null)
            addProperty("isPaid", true)
            addProperty("price", order.get("price").asInt)
            addProperty("receptionTypeId", slot.receptionTypeId)
            addProperty("receptionTypeName", server.doctors.receptionTypeName(slot.receptionTypeId))
            addProperty("documentPublicId", catalogue.settings.get("orderDocumentId").asString)
            addProperty("medcardId", order.get("medcardId").asLong)
        }
    }

    private fun consultation(call: Call): JsonObject = consultations(call.requireUser())
        .firstOrNull { it.get("id").asLong == call.pathLong("id") } ?: throw ApiError(404, 404, "No such consultation")

    private fun date(consultation: JsonObject): LocalDate = LocalDate.now().plusDays(consultation.get("day").asLong)

    private fun doctor(consultation: JsonObject): JsonObject =
        catalogue.byId("doctors", consultation.get("doctorId").asLong) ?: throw ApiError(500, 500, "No such doctor")

    private fun specialization(consultation: JsonObject): JsonObject =
        catalogue.byId("specializations", consultation.get("specializationId").asLong) ?: throw ApiError(500, 500, "No such specialization")

    private fun fullName(doctor: JsonObject) =
        listOf("lastName", "firstName", "middleName").mapNotNull { doctor.get(it)?.takeUnless { v -> v.isJsonNull }?.asString }.joinToString(" ")

    /** A consultation as the lists read it (Consultation). */
    private fun consultation(call: Call, consultation: JsonObject, own: JsonObject?): Map<String, Any?> {
        val doctor = doctor(consultation)
        val specialization = specialization(consultation)
        val emc = own?.let { view(call, it) }
        return mapOf(
            "id" to consultation.get("id").asLong,
            "slotDate" to date(consultation).toString(),
            "slotTimeFrom" to consultation.get("timeFrom").asString,
            "slotTimeTo" to consultation.get("timeTo").asString,
            "slotLength" to consultation.get("length").asInt,
            "slotSpecialization" to specialization,
            "doctor" to mapOf(
                "id" to doctor.get("id").asLong,
                "fullName" to fullName(doctor),
                "photo" to doctor.get("photo"),
                "specializations" to listOf(specialization.get("name").asString),
            ),
            "orderId" to consultation.get("id").asLong,
            "documentPublicId" to consultation.get("documentPublicId").asString,
            "userIdsAccepted" to accepted(call.requireUser(), consultation),
            "roomId" to "room-${consultation.get("id").asLong}",
            "chatId" to consultation.get("id").asLong,
            "status" to consultation.get("status").asString,
            "emc" to patient(emc),
            "type" to consultation.get("type").asString,
            "color" to COLORS[consultation.get("type").asString],
            "isAssistant" to false,
            "doctorFake" to false,
            "canNotClosed" to false,
        )
    }

    /** A medcard as a consultation names its patient. */
    private fun patient(emc: JsonObject?) = mapOf(
        "id" to emc?.get("id")?.asLong,
        "name" to emc?.get("name"),
        "middleName" to emc?.get("middleName"),
        "lastName" to emc?.get("lastName"),
        "photo" to emc?.get("photo"),
    )

    /** An analyses order (Clinics.kt) as the lists read a consultation: of type laboratory, with no doctor nor slot. */
    private fun analysesOrder(call: Call, order: Clinics.Order): Map<String, Any?> = mapOf(
        "id" to order.id.toLong(), "slotDate" to order.date.toString(), "slotTimeFrom" to "00:00", "slotTimeTo" to "00:00", "slotLength" to 0,
        "slotSpecialization" to mapOf("id" to 0L, "name" to "", "photo" to null),
        "doctor" to mapOf("id" to 0L, "fullName" to "", "photo" to null, "specializations" to emptyList<String>()),
        "orderId" to order.id.toLong(), "documentPublicId" to "", "userIdsAccepted" to true, "roomId" to "", "chatId" to 0L,
        "status" to ANALYSES_STATUS, "emc" to patient(call.requireUser().medcards[order.medcardId]?.let { view(call, it) }),
        "type" to "laboratory", "color" to COLORS["laboratory"], "isAssistant" to false, "doctorFake" to false, "canNotClosed" to false,
        "laboratory" to catalogue.byId("laboratories", order.laboratoryId),
    )

    /** A consultation's details (ConsultationDetails). */
    private fun details(call: Call, consultation: JsonObject): Map<String, Any?> {
        val doctor = doctor(consultation)
        val specialization = specialization(consultation)
        val emc = medcardOf(call.requireUser(), consultation)
        val clinic = catalogue.byId("clinics", consultation.get("clinicId").asLong) ?: throw ApiError(500, 500, "No such clinic")
        val status = consultation.get("status").asString
        return mapOf(
            "id" to consultation.get("id").asLong,
            "roomId" to "room-${consultation.get("id").asLong}",
            "chatId" to consultation.get("id").asLong,
            "isPaid" to consultation.get("isPaid").asBoolean,
            "isDuty" to (consultation.get("type").asString == "duty"),
            "channel" to consultation.get("channel"),
            "status" to status,
            "orderStatus" to if (consultation.get("isPaid").asBoolean) 2 else 1,
            "specializationId" to specialization.get("id").asLong,
            "specializationName" to specialization.get("name").asString,
            "slot" to mapOf(
                "id" to consultation.get("id").asLong,
                "slotDate" to date(consultation).toString(),
                "slotTimeFrom" to consultation.get("timeFrom").asString,
                "slotTimeTo" to consultation.get("timeTo").asString,
                "slotLength" to consultation.get("length").asInt,
                "isFree" to (consultation.get("price").asInt == 0),
                "price" to consultation.get("price").asInt.toString(),
                "receptionTypeId" to consultation.get("receptionTypeId").asLong,
                "receptionTypeName" to consultation.get("receptionTypeName").asString,
                "priceValue" to consultation.get("price").asInt,
            ),
            "doctor" to mapOf(
                "id" to doctor.get("id").asLong,
                "photo" to doctor.get("photo"),
                "firstName" to doctor.get("firstName"),
                "middleName" to doctor.get("middleName"),
                "lastName" to doctor.get("lastName"),
                "isFavorite" to false,
                "experience" to doctor.get("experience"),
            ),
            "emc" to mapOf("name" to emc?.get("name"), "middleName" to emc?.get("middleName"), "lastName" to emc?.get("lastName")),
            "clinic" to clinic,
            "documentPublicId" to consultation.get("documentPublicId").asString,
            "completeDate" to if (status in listOf("ended", "filled")) "${date(consultation).format(DAY)} ${consultation.get("timeTo").asString}:00" else null,
            "userIdsAccepted" to accepted(call.requireUser(), consultation),
            "canRepeatOrder" to (status in listOf("ended", "filled", "canceled")),
            "isAssistant" to false,
            "doctorFake" to false,
            "canNotClosed" to false,
        )
    }

    /** A filled consultation's results (ConsultationResults): the doctor's conclusion and recommendations. */
    private fun results(consultation: JsonObject): Map<String, Any?> {
        val doctor = doctor(consultation)
        return mapOf(
            "id" to consultation.get("id").asLong,
            "chatId" to consultation.get("id").asLong,
            "status" to consultation.get("status").asString,
            "specialization" to specialization(consultation),
            "slot" to mapOf(
                "date" to date(consultation).toString(),
                "timeFrom" to consultation.get("timeFrom").asString,
                "timeTo" to consultation.get("timeTo").asString,
                "receptionTypeId" to consultation.get("receptionTypeId").asLong,
            ),
            "doctor" to mapOf(
                "id" to doctor.get("id").asLong,
                "fio" to fullName(doctor),
                "photo" to doctor.get("photo"),
                "experience" to doctor.get("experience"),
            ),
            "recommendations" to consultation.get("recommendations"),
            "results" to consultation.get("results"),
            "canRepeatOrder" to true,
            "files" to (consultation.get("files") ?: JsonArray()),
            "comment" to consultation.get("comment"),
            "roleAssistant" to false,
        )
    }

    companion object {
        private const val OWN = 1L
        private const val ADULT_AGE = 18
        private val DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        private const val ANALYSES_STATUS = "analyzes_awaiting"

        /** The colour of each type of order, which the calendar marks its days with. */
        private val COLORS = mapOf("consultation" to "#1E88E5", "duty" to "#1E88E5", "clinic" to "#43A047", "laboratory" to "#FB8C00")
        private val ids = AtomicLong()
        private val photoIds = AtomicLong()

        /** A registered user's own medcard (relationship 1, "I") follows the profile fields; the first medcard is current. */
        /** Whether [medcard] is an adult's: no birthday, or one at least ADULT_AGE years ago. */
        fun isAdult(medcard: JsonObject): Boolean {
            val birthday = medcard.get("birthday")?.takeUnless { it.isJsonNull }?.let { LocalDate.parse(it.asString) }
            return birthday == null || Period.between(birthday, LocalDate.now()).years >= ADULT_AGE
        }

        fun saveOwn(catalogue: Catalogue, user: User) {
            val own = user.medcards.values.firstOrNull { it.relationshipId() == OWN }
            val medcard = own ?: JsonObject().apply {
                addProperty("id", ids.incrementAndGet())
                add("photo", JsonNull.INSTANCE)
                addProperty("isLockConsultations", false)
                add("relationship", catalogue.byId("relationships", OWN))
                addProperty("current", user.medcards.isEmpty())
            }
            medcard.addProperty("name", user.fields["name"])
            medcard.addProperty("middleName", user.fields["middleName"].orEmpty())
            medcard.addProperty("lastName", user.fields["secondName"])
            medcard.addProperty("birthday", user.fields["birthday"]?.let { runCatching { LocalDate.parse(it, DAY).toString() }.getOrNull() })
            medcard.addProperty("genderId", user.fields["gender"]?.toLongOrNull())
            user.medcards[medcard.get("id").asLong] = medcard
        }

        private fun JsonObject.relationshipId(): Long = getAsJsonObject("relationship").get("id").asLong
    }
}
