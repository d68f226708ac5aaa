/*
 * Part of the backend replacement (see BackendServer.kt): telecheckups. Each check-up product a
 * user holds (Shop.kt; a product with "steps") is a telecheckup whose id is the product's order id;
 * its steps follow the product's "steps" in data.json, one at a time: a questionnaire whose
 * answers are checked against its questions, a research step done at a laboratory of the
 * catalogue (Clinics.kt's "laboratories") that does all its analyses, and a consultation ordered
 * with a doctor of the step's specialization, in a free slot of Doctors.kt, which the order takes.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

class Telecheckups(private val server: BackendServer) {
    /** One step of a user's telecheckup, made from the product's step [template]. */
    class Step(val id: Long, val telecheckupId: Long, val template: JsonObject, var status: String) {
        var answers: List<JsonObject> = emptyList()
        var laboratoryId: Long? = null
        var orderId: Long? = null
        val type: String get() = template.get("type").asString
    }

    private val catalogue get() = server.catalogue

    /** Each user's telecheckups' steps, by telecheckup id. */
    private val telecheckups = ConcurrentHashMap<Long, MutableMap<Long, List<Step>>>()

    init {
        server.route("GET", "telecheckups", Access.USER) { call -> list(call.requireUser(), completed = false) }
        server.route("GET", "telecheckups/completed", Access.USER) { call -> list(call.requireUser(), completed = true) }
        server.route("GET", "telecheckup/{id}/steps", Access.USER) { call ->
            val steps = of(call.requireUser())[call.pathLong("id")] ?: throw ApiError(404, 404, "No such telecheckup")
            steps.map(::stepJson)
        }
        server.route("GET", "telecheckups/steps/{id}/questionnaire/question-list", Access.USER) { call ->
            val step = step(call, "questionnaire")
            val questions = questions(step)
            if (call.query("version2") == "true") mapOf("description" to step.template.get("description")?.asString, "questions" to questions)
            else questions
        }
        server.route("POST", "telecheckups/steps/{id}/questionnaire/question-list/answers", Access.USER) { call ->
            val step = current(step(call, "questionnaire"))
            val answers = call.body.getAsJsonArray("list")?.map { it.asJsonObject } ?: throw ApiError(400, 100, "list is required")
            for (question in step.template.getAsJsonArray("questions").map { it.asJsonObject }) {
                val given = answers.firstOrNull { it.get("id").asLong == question.get("id").asLong }
                    ?.getAsJsonArray("answerList")?.map { it.asString.trim() }?.filter { it.isNotEmpty() }.orEmpty()
                val title = question.get("title").asString
                if (question.get("required").asBoolean && given.isEmpty()) throw ApiError(400, 160, "$title: ответ обязателен")
                val items = question.getAsJsonArray("itemList")?.map { it.asString }.orEmpty()
                if (question.get("type").asString == "radio" && given.size > 1) throw ApiError(400, 161, "$title: один ответ")
                if (question.get("type").asString != "text" && !question.get("freeAnswer").asBoolean && !items.containsAll(given)) {
                    throw ApiError(400, 162, "$title: нет такого ответа")
                }
            }
            step.answers = answers
            complete(call.requireUser(), step)
            null
        }
        server.route("GET", "telecheckups/steps/{id}/research", Access.USER) { call ->
            val step = step(call, "research")
            mapOf(
                "description" to step.template.get("description")?.asString,
                "analysisPrepareInfo" to catalogue.settings.get("analysisPrepareInfo").asString,
                "researches" to analyses(step).map { mapOf("id" to it.get("id").asLong, "title" to it.get("name").asString) },
                "analysesFiles" to JsonArray(), "guaranteeLetter" to null,
                "laboratory" to step.laboratoryId?.let { laboratory(catalogue.byId("laboratories", it)!!) },
            )
        }
        server.route("POST", "telecheckups/steps/{id}/research/laboratory-list", Access.USER) { call ->
            val step = step(call, "research")
            laboratoriesFor(step).map(::laboratory)
        }
        server.route("POST", "telecheckups/steps/{id}/research", Access.USER) { call ->
            val step = current(step(call, "research"))
            val id = call.long("laboratoryId")
            if (laboratoriesFor(step).none { it.get("id").asLong == id }) throw ApiError(400, 163, "Лаборатория не делает эти анализы")
            step.laboratoryId = id
            complete(call.requireUser(), step)
            null
        }
        // The consultation step: the user chooses a doctor of the step's specialization and one of
        // the doctor's free slots (Doctors.kt) of the step's reception type; the product pays for it.
        server.route("GET", "telecheckups/steps/{id}/consultation/order/list", Access.USER) { call ->
            val step = step(call, "consultation")
            val user = call.requireUser()
            val order = step.orderId?.let { id -> server.doctors.orders[user.id]?.firstOrNull { it.get("id").asLong == id } }
            mapOf("description" to step.template.get("description").asString, "consultation" to listOfNotNull(order?.let { consultation(user, it) }), "isCanChooseDoctor" to true)
        }
        server.route("GET", "telecheckups/steps/{id}/consultation/doctor-list", Access.USER) { call ->
            val step = step(call, "consultation")
            val specializationId = step.template.get("specializationId").asLong
            catalogue.list("doctors").map { it.asJsonObject }
                .filter { doctor -> doctor.getAsJsonArray("specializations").any { it.asLong == specializationId } }
                .mapNotNull { doctor ->
                    val slot = server.doctors.freeSlots(doctor.get("id").asLong).firstOrNull { it.receptionTypeId == receptionTypeId(step) }
                    slot?.let { server.doctors.searchItem(doctor, specializationId, it, call.user) }
                }
        }
        server.route("POST", "telecheckups/steps/{id}/consultation/doctor/{doctorId}", Access.USER) { call ->
            val step = step(call, "consultation")
            val doctor = server.doctors.doctor(call.pathLong("doctorId"))
            checkSpecialization(step, call.long("specialization_id"), doctor)
            server.doctors.receptionTypes(doctor, receptionTypeId(step), null)
        }
        server.route("POST", "telecheckups/steps/{id}/consultation/order/confirm", Access.USER) { call ->
            val step = step(call, "consultation")
            server.doctors.confirmInfo(call.requireUser(), basket(call, step))
        }
        server.route("POST", "telecheckups/steps/{id}/consultation/order", Access.USER) { call ->
            val step = current(step(call, "consultation"))
            val user = call.requireUser()
            val booked = server.doctors.autoPay(user, basket(call, step))
            step.orderId = booked["orderId"] as Long
            complete(user, step)
            booked
        }
    }

    /** The user's telecheckups: one for each check-up product they hold. */
    fun of(user: User): MutableMap<Long, List<Step>> {
        val mine = telecheckups.computeIfAbsent(user.id) { ConcurrentHashMap() }
        server.shop.ownedBy(user).toList().forEach { owned ->
            val steps = catalogue.byId("products", owned.productId)?.getAsJsonArray("steps") ?: return@forEach
            mine.computeIfAbsent(owned.orderId) { id ->
                steps.mapIndexed { index, template ->
                    Step(id * 100 + index + 1, id, template.asJsonObject, if (index == 0) CURRENT else NEXT)
                }
            }
        }
        return mine
    }

    private fun step(call: Call, type: String): Step {
        val id = call.pathLong("id")
        return of(call.requireUser()).values.flatten().firstOrNull { it.id == id && it.type == type } ?: throw ApiError(404, 404, "No such step")
    }

    private fun current(step: Step): Step = step.also { if (it.status != CURRENT) throw ApiError(400, 164, "Этот шаг сейчас недоступен") }

    /** Completes the step; the next one becomes current. */
    private fun complete(user: User, step: Step) {
        val steps = of(user).getValue(step.telecheckupId)
        step.status = COMPLETE
        steps.getOrNull(steps.indexOf(step) + 1)?.status = CURRENT
    }

    private fun questions(step: Step) = step.template.getAsJsonArray("questions").map { it.asJsonObject }.map { question ->
        question.deepCopy().apply {
            if (!has("itemList")) add("itemList", JsonArray())
            val answer = step.answers.firstOrNull { it.get("id").asLong == question.get("id").asLong }
            add("answerList", answer?.getAsJsonArray("answerList") ?: JsonArray())
        }
    }

    private fun receptionTypeId(step: Step) = step.template.get("receptionTypeId").asLong

    private fun checkSpecialization(step: Step, specializationId: Long, doctor: JsonObject) {
        if (specializationId != step.template.get("specializationId").asLong || doctor.getAsJsonArray("specializations").none { it.asLong == specializationId }) {
            throw ApiError(400, 100, "Врач не ведёт этот шаг")
        }
    }

    /** The consultation the request names: a free slot of the step's doctor, paid for by the product. */
    private fun basket(call: Call, step: Step): Doctors.Basket {
        val slot = server.doctors.slots.firstOrNull { it.id == call.long("slot_id") } ?: throw ApiError(404, 404, "No such slot")
        if (slot.receptionTypeId != receptionTypeId(step) || call.long("reception_type_id") != slot.receptionTypeId) throw ApiError(400, 100, "Другой вид приёма")
        checkSpecialization(step, call.long("specialization_id"), server.doctors.doctor(slot.doctorId))
        if (server.doctors.freeSlots(slot.doctorId).none { it.id == slot.id }) throw ApiError(400, 2000, "Это время уже занято")
        val medcard = server.doctors.currentMedcard(call.requireUser())
        return Doctors.Basket(slot, call.long("specialization_id"), medcard.get("id").asLong, 0)
    }

    /** The step's ordered consultation as the step's list reads it (Consultation). */
    private fun consultation(user: User, order: JsonObject): Map<String, Any?> {
        val slot = server.doctors.slots.first { it.id == order.get("slotId").asLong }
        val doctor = server.doctors.doctor(slot.doctorId)
        val specialization = server.doctors.specialization(order.get("specializationId").asLong)
        val medcard = user.medcards[order.get("medcardId").asLong]
        return mapOf(
            "id" to order.get("id").asLong, "slotDate" to slot.date.toString(), "slotTimeFrom" to slot.from.toString(),
            "slotTimeTo" to slot.from.plusMinutes(slot.length.toLong()).toString(), "slotLength" to slot.length,
            "slotSpecialization" to mapOf("id" to specialization.get("id").asLong, "name" to specialization.get("name").asString, "photo" to specialization.get("photo")),
            "doctor" to mapOf("id" to slot.doctorId, "fullName" to server.doctors.fullName(doctor), "photo" to doctor.get("photo"),
                "specializations" to listOf(specialization.get("name").asString)),
            "orderId" to order.get("id").asLong, "documentPublicId" to catalogue.settings.get("orderDocumentId").asString,
            "userIdsAccepted" to true, "roomId" to "room-${order.get("id").asLong}", "chatId" to order.get("id").asLong, "status" to "new",
            "emc" to mapOf("id" to medcard?.get("id"), "name" to medcard?.get("name"), "middleName" to medcard?.get("middleName"),
                "lastName" to medcard?.get("lastName"), "photo" to medcard?.get("photo")),
            "type" to "consultation", "color" to null, "isAssistant" to false, "doctorFake" to false, "canNotClosed" to false,
        )
    }

    private fun analyses(step: Step) = step.template.getAsJsonArray("analysisIds").map { catalogue.byId("analyses", it.asLong)!! }

    /** The laboratories that do every analysis of the step. */
    private fun laboratoriesFor(step: Step) = catalogue.list("laboratories").map { it.asJsonObject }.filter { laboratory ->
        analyses(step).all { it.getAsJsonObject("prices").has(laboratory.get("id").asString) }
    }

    private fun laboratory(laboratory: JsonObject) = mapOf(
        "id" to laboratory.get("id").asLong, "name" to laboratory.get("name").asString, "icon" to laboratory.get("picture").asString,
        "address" to laboratory.get("address").asString, "metro" to laboratory.get("stations"), "workingTime" to laboratory.get("workTime").asString,
        "latitude" to laboratory.get("latitude").asDouble, "longitude" to laboratory.get("longitude").asDouble,
    )

    private fun stepJson(step: Step) = mapOf(
        "id" to step.id, "title" to step.template.get("title").asString, "completeStatus" to step.status,
        "imageUrl" to step.template.get("imageUrl")?.asString, "type" to step.type,
        "disabledText" to step.template.get("disabledText").asString,
    )

    private fun list(user: User, completed: Boolean) = of(user).mapNotNull { (id, steps) ->
        val done = steps.all { it.status == COMPLETE }
        if (done != completed) return@mapNotNull null
        val product = catalogue.byId("products", server.shop.ownedBy(user).first { it.orderId == id }.productId)!!
        // Before any step opens, the first step yet to come stands as the current one.
        val current = steps.firstOrNull { it.status == CURRENT } ?: steps.firstOrNull { it.status == NEXT }
        mapOf(
            "id" to id, "title" to product.get("name").asString, "description" to product.get("description").asString,
            "countSteps" to steps.size, "currentStepInList" to current?.let { steps.indexOf(it) + 1 },
            "categories" to listOf(mapOf("name" to product.get("telecheckupCategory").asString)),
            "currentStep" to current?.let(::stepJson), "type" to current?.type,
            "completeStatus" to if (done) COMPLETE else CURRENT, "category" to product.get("telecheckupCategory").asString,
        )
    }

    companion object {
        private const val COMPLETE = "complete"
        private const val CURRENT = "current"
        private const val NEXT = "next"
    }
}
