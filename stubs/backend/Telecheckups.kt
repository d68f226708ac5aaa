/*
 * Part of the backend replacement (see BackendServer.kt): telecheckups. Each check-up product a
 * user holds (Shop.kt; a product with "steps") is a telecheckup whose id is the product's order id;
 * its steps follow the product's "steps" in data.json, one at a time: a questionnaire whose
 * answers are checked against its questions, a research step done at a laboratory of the
 * catalogue (Clinics.kt's "laboratories") that does all its analyses, and a consultation.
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
        // The consultation step: none ordered yet, so the user chooses a doctor.
        server.route("GET", "telecheckups/steps/{id}/consultation/order/list", Access.USER) { call ->
            val step = step(call, "consultation")
            mapOf("description" to step.template.get("description").asString, "consultation" to JsonArray(), "isCanChooseDoctor" to true)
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
        val current = steps.firstOrNull { it.status == CURRENT }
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
