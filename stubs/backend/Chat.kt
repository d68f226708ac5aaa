/*
 * Part of the backend replacement (see BackendServer.kt): the chats. Each consultation of a user has
 * its chat with the doctor (the chat's id is the consultation's); a user of the catalogue's
 * "chatAssistants" also has a chat with the assistant. The app takes a token for a chat
 * (chat/token), opens the chat's WebSocket (/wschat/ws/?token=&chatId=) and sends its messages
 * there; this server plays the other side: it stores each text, confirms it, marks it read and
 * answers with the next of the catalogue's replies ("chat": doctorReplies / assistantReplies).
 * Photos and files come over HTTP as Base64 and are served under /uploads/; files the user keeps
 * on the server (Files.kt) are attached by their ids. A new consultation's
 * chat starts with the smart chat: the questionnaire of the catalogue ("chat": questionnaire), one
 * question after another (those of type tsar answered in the chat itself, the others in the app's
 * popup), each answer checked against its question and shown in the chat; the
 * user may skip a question, step back, or refuse the whole questionnaire. Through the assistant the
 * user asks for a doctor: the server sums the request up for confirmation, then keeps it and
 * reports it in the assistant chat, and offers the order of a free slot that fits it for payment.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.net.URLConnection
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

class Chat(private val server: BackendServer) {
    /** One chat: its owner, the other side (doctor or assistant), its messages and open sockets. */
    class Room(val chatId: Long, val owner: User, val assistant: Boolean, val title: String, val other: JsonObject) {
        val messages = CopyOnWriteArrayList<JsonObject>()
        val sockets = CopyOnWriteArrayList<WebSocket>()
        var replies = 0

        /** The smart chat's current question (index into the questionnaire); null when none is open. */
        var question: Int? = null
        val answers = mutableMapOf<Long, String>()
    }

    private val catalogue get() = server.catalogue
    private val gson = Gson()
    private val ids = AtomicLong(1000)
    val rooms = ConcurrentHashMap<Long, Room>()
    private val tokens = ConcurrentHashMap<String, Room>()

    /** Requests for a doctor the users made through the assistant. */
    val doctorRequests = CopyOnWriteArrayList<JsonObject>()

    init {
        server.route("GET", "chat/token", Access.USER) { call ->
            val room = room(call, call.query("chatId"))
            val token = UUID.randomUUID().toString()
            tokens[token] = room
            mapOf("token" to token, "questionId" to room.question?.let { questionnaire()[it].get("id").asLong })
        }
        server.route("GET", "chat/message/get-list-paginated/2", Access.USER) { call ->
            val room = room(call, call.query("chatId"))
            val limit = call.query("limit")?.toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, 100, "limit is required")
            val from = call.query("messageIdFrom")
            val after = if (from == null) room.messages else room.messages.dropWhile { it.get("realMessageId").asString != from }.drop(1)
            listOf(info(room, after.take(limit)))
        }
        server.route("POST", "chat/message/photo", Access.USER) { call ->
            val room = room(call, call.string("chatId"))
            val messageId = call.string("messageId").ifBlank { throw ApiError(400, 100, "messageId is required") }
            val bytes = call.optString("base64")?.let { runCatching { Base64.getMimeDecoder().decode(it) }.getOrNull() }
                ?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, 141, "The file is empty")
            val name = call.optString("original_name")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, 100, "original_name is required")
            val url = upload(room, name, bytes)
            val mime = URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
            val file = mapOf("name" to name, "path" to url, "fileType" to mime, "thumbnail" to url)
            post(room, message(room, client = true, text = null, messageId = messageId, file = gson.toJsonTree(file)))
            null
        }
        server.route("POST", "user/files/chat/{chatId}/attach", Access.USER) { call ->
            val room = room(call, call.path("chatId"))
            val ids = call.body.getAsJsonArray("filesIds")?.map { it.asLong }.orEmpty().ifEmpty { throw ApiError(400, 100, "filesIds is required") }
            val files = ids.map { server.files.attachment(room.owner, it) ?: throw ApiError(404, 404, "No such file") }
            files.forEach { post(room, message(room, client = true, text = null, file = gson.toJsonTree(it))) }
            null
        }
        server.route("GET", "chat/smart/refuseSession", Access.USER) { call ->
            val room = room(call, call.query("chatId"))
            val current = room.question?.let { questionnaire()[it] } ?: throw ApiError(400, 150, "The questionnaire is over")
            if (call.query("questionId") != current.get("id").asString) throw ApiError(400, 151, "Not the current question")
            room.question = null
            null
        }
        server.route("POST", "chat/smart/question", Access.USER) { call -> smartQuestion(call) }
        server.route("GET", "assistant/chatData", Access.USER) { call ->
            val entry = assistantEntry(call.requireUser()) ?: throw ApiError(404, 404, "The user has no assistant chat")
            mapOf("chatId" to entry.get("chatId").asLong, "roomId" to entry.get("roomId").asString, "consultationId" to entry.get("consultationId").asLong)
        }
        server.route("POST", "assistant/confirmation/request/doctor", Access.USER) { call -> doctorRequest(call).second }
        server.route("POST", "assistant/create/request/doctor", Access.USER) { call ->
            val (request, summary) = doctorRequest(call)
            doctorRequests += request
            val entry = assistantEntry(call.requireUser())
            if (entry != null) {
                val room = room(call, entry.get("chatId").asString)
                val to = summary["to"] as Map<*, *>
                val text = "Заявка принята: ${to["additionalInfo"]}"
                post(room, message(room, client = false, text = text))
                server.doctors.offer(room.owner, request)?.let { post(room, message(room, client = false, text = it.toString(), service = "buttonPayOrder")) }
            }
            null
        }
        server.page("GET", SOCKET) { request ->
            val url = request.requestUrl!!
            val room = tokens[url.queryParameter("token")]
            if (room == null || room.chatId.toString() != url.queryParameter("chatId")) {
                MockResponse().setResponseCode(403)
            } else {
                MockResponse().withWebSocketUpgrade(listener(room))
            }
        }
    }

    /** The calling user's chat of [chatId]: the chat of a consultation of theirs or their assistant chat. */
    private fun room(call: Call, chatId: String?): Room {
        val user = call.requireUser()
        val id = chatId?.toLongOrNull() ?: throw ApiError(400, 100, "chatId is required")
        rooms[id]?.let { return if (it.owner === user) it else throw ApiError(404, 404, "No such chat") }
        val assistant = assistantEntry(user)?.takeIf { it.get("chatId").asLong == id }
        val room = if (assistant != null) {
            Room(id, user, true, assistant.get("name").asString, assistant).also {
                it.messages += message(it, client = false, text = assistant.get("greeting").asString)
            }
        } else {
            val consultation = catalogue.list("consultations").map { it.asJsonObject }
                .firstOrNull { it.get("id").asLong == id && user.phone != null && it.get("phone").asString.filter(Char::isDigit) == user.phone }
                ?.let { server.appointments.stateOf(user, it) } ?: throw ApiError(404, 404, "No such chat")
            val doctor = catalogue.byId("doctors", consultation.get("doctorId").asLong)!!
            val specialization = catalogue.byId("specializations", consultation.get("specializationId").asLong)!!
            val other = JsonObject().apply {
                addProperty("id", doctor.get("id").asLong)
                addProperty("name", listOf("lastName", "firstName", "middleName").joinToString(" ") { doctor.get(it).asString })
                add("photo", doctor.get("photo"))
                addProperty("firstName", doctor.get("firstName").asString)
                addProperty("middleName", doctor.get("middleName").asString)
            }
            Room(id, user, false, specialization.get("name").asString, other).also {
                val card = mapOf("spec" to specialization.get("name").asString, "fio" to other.get("name").asString)
                it.messages += message(it, client = false, text = null, service = "telemed-doctor-start-order", serviceData = card)
                if (consultation.get("status").asString == "new" && questionnaire().isNotEmpty()) it.question = 0
            }
        }
        return rooms.putIfAbsent(id, room) ?: room
    }

    /** Whether the user has a chat with the assistant (the catalogue's "chatAssistants"). */
    fun hasAssistant(user: User): Boolean = assistantEntry(user) != null

    private fun assistantEntry(user: User): JsonObject? = catalogue.list("chatAssistants").map { it.asJsonObject }
        .firstOrNull { user.phone != null && it.get("phone").asString.filter(Char::isDigit) == user.phone }

    private fun questionnaire(): List<JsonObject> = catalogue.list("chatQuestionnaire").map { it.asJsonObject }

    private fun JsonObject.opt(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    /** A chat as the app reads it (ChatInfo), with [messages]. */
    private fun info(room: Room, messages: List<JsonObject>) = mapOf(
        "chatId" to room.chatId,
        "status" to "active",
        "onlineStatusColor" to "#4CAF50",
        "onlineStatusText" to if (room.sockets.isEmpty() && !room.assistant) "Врач скоро подключится" else "Онлайн",
        "title" to room.title,
        "messageList" to messages,
    )

    /** A new message of the chat (ChatMessage): the user's ([client]) or the other side's. */
    private fun message(
        room: Room, client: Boolean, text: String?, messageId: String? = null, file: JsonElement? = null,
        service: String? = null, serviceData: Map<String, String>? = null, userType: String? = null,
    ): JsonObject {
        val id = ids.incrementAndGet()
        val user = room.owner
        return JsonObject().apply {
            addProperty("id", id)
            addProperty("realMessageId", id.toString())
            addProperty("dateInsert", LocalDateTime.now().format(TIME))
            addProperty("messageId", messageId ?: "server-$id")
            addProperty("chatId", room.chatId)
            addProperty("message", text)
            addProperty("serviceMessage", service ?: "")
            addProperty("userType", userType ?: if (client) "client" else if (room.assistant) "operator" else "telemedDoctor")
            addProperty("name", if (client) listOfNotNull(user.fields["name"], user.fields["secondName"]).joinToString(" ") else room.other.get("name").asString)
            addProperty("userPhoto", if (client) null else room.other.opt("photo")?.let { "https://${server.host}$it" })
            addProperty("userId", if (client) user.id else room.other.get("id").asLong)
            addProperty("status", "recd")
            add("file", file)
            add("serviceData", serviceData?.let { gson.toJsonTree(it) })
        }
    }

    /** Adds [message] to the chat and sends it to the chat's open sockets. */
    private fun post(room: Room, message: JsonObject) {
        room.messages += message
        send(room, frame("message", message))
    }

    private fun frame(type: String, data: JsonElement) = JsonObject().apply {
        addProperty("type", type)
        add("data", JsonObject().apply { add("message", JsonObject().apply { add("data", data) }) })
    }

    private fun send(room: Room, frame: JsonObject) = room.sockets.forEach { it.send(frame.toString()) }

    private fun upload(room: Room, name: String, bytes: ByteArray): String {
        val path = "/uploads/chat-${room.chatId}-${ids.incrementAndGet()}-${name.replace(Regex("[^A-Za-z0-9._-]"), "_")}"
        val mime = URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
        server.page("GET", path) { MockResponse().setHeader("Content-Type", mime).setBody(Buffer().write(bytes)) }
        return "https://${server.host}$path"
    }

    /** The chat's socket: what the app sends, and the other side's answers. */
    private fun listener(room: Room) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            room.sockets += webSocket
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val data = runCatching { JsonParser.parseString(text).asJsonObject.getAsJsonObject("data") }.getOrNull()
            when (data?.get("type")?.asString) {
                "typing2" -> Unit
                "message" -> {
                    val body = data.get("message")?.takeUnless { it.isJsonNull }?.asString?.trim().orEmpty()
                    val messageId = data.get("messageId")?.asString.orEmpty()
                    if (body.isEmpty() || messageId.isEmpty()) {
                        webSocket.send(JsonObject().apply { addProperty("type", "error"); addProperty("error", "Empty message") }.toString())
                        return
                    }
                    val sent = message(room, client = true, text = body, messageId = messageId)
                    post(room, sent)
                    answer(room, sent)
                }
                else -> BackendServer.log("chat ${room.chatId}: unknown frame $text")
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            room.sockets -= webSocket
            webSocket.close(code, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            room.sockets -= webSocket
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            room.sockets -= webSocket
        }
    }

    /** The other side reads the user's message [sent] and answers with its next reply. */
    private fun answer(room: Room, sent: JsonObject) {
        val replies = catalogue.list(if (room.assistant) "chatAssistantReplies" else "chatDoctorReplies")
        val typing = JsonObject().apply {
            addProperty("type", "typing2")
            add("data", JsonObject().apply {
                add("message", JsonObject().apply {
                    addProperty("message", "")
                    addProperty("status", "started")
                    addProperty("userId", room.other.get("id").asLong)
                    add("user", JsonObject().apply {
                        addProperty("name", room.other.opt("firstName") ?: room.other.opt("name"))
                        addProperty("lastName", null as String?)
                        addProperty("middleName", room.other.opt("middleName"))
                    })
                })
            })
        }
        send(room, typing)
        sent.addProperty("status", "read")
        send(room, frame("status", JsonObject().apply {
            addProperty("messageId", sent.get("id").asString)
            addProperty("status", "read")
        }))
        post(room, message(room, client = false, text = replies[room.replies++ % replies.size].asString))
    }

    /** A smart chat step: the current question again, an answer to it, skipping it or stepping back. */
    private fun smartQuestion(call: Call): Map<String, Any?> {
        val user = call.requireUser()
        val room = rooms.values.firstOrNull { it.owner === user && it.question != null } ?: throw ApiError(400, 150, "The questionnaire is over")
        val questions = questionnaire()
        val index = room.question!!
        val question = questions[index]
        if (call.body.get("id")?.asLong != question.get("id").asLong) throw ApiError(400, 151, "Not the current question")
        val next = when {
            call.bool("return") == true -> {
                if (!question.get("returnAvailability").asBoolean) throw ApiError(400, 152, "No way back from this question")
                index - 1
            }
            call.bool("refuse") == true -> index + 1
            call.body.has("answers") -> {
                if (call.optString("type") != question.get("type").asString) throw ApiError(400, 153, "The answer does not fit the question")
                val answer = answerText(question, call.body.get("answers"))
                room.answers[question.get("id").asLong] = answer
                if (question.get("type").asString != "tsar") post(room, message(room, client = false, text = question.get("title").asString, userType = "anamnesisBot"))
                post(room, message(room, client = true, text = answer))
                index + 1
            }
            else -> index
        }
        room.question = next.takeIf { it < questions.size }
        val following = room.question?.let { questions[it] }
        // A question of the chat's own (tsar) is asked in the chat; after one of the popup, the popup
        // closes (status 2) and the chat's socket starts that question.
        if (following?.get("type")?.asString == "tsar" && following !== question) {
            post(room, message(room, client = false, text = following.get("title").asString, userType = "anamnesisBot"))
            if (question.get("type").asString != "tsar") {
                val start = message(room, client = false, text = null, service = "smart-chat-question", userType = "anamnesisBot")
                // The bot asks it a moment after the popup has its answer: a frame that beat the
                // answer would restart the session under the popup, which then stays open.
                val ask = frame("service", start.apply { addProperty("questionId", following.get("id").asLong) })
                thread(isDaemon = true) { Thread.sleep(1000); send(room, ask) }
                return mapOf("status" to 2, "question" to null)
            }
        }
        return if (following == null) mapOf("status" to 3, "question" to null) else mapOf("status" to 1, "question" to following)
    }

    /** The text of an answer to [question], checked against its choices. */
    private fun answerText(question: JsonObject, answers: JsonElement): String {
        fun wrong(): Nothing = throw ApiError(400, 153, "The answer does not fit the question")
        fun chosen(list: JsonElement?, choices: JsonArray): List<JsonObject> {
            val picked = list?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty()
            val byId = choices.map { it.asJsonObject }.associateBy { it.get("id").asLong }
            return picked.map { byId[it.get("id")?.asLong] ?: wrong() }
        }
        return when (question.get("type").asString) {
            "text" -> answers.asJsonObject.get("value")?.takeUnless { it.isJsonNull }?.asString?.trim()?.ifEmpty { null } ?: wrong()
            "singleSimple", "singlePicker", "tsar" -> chosen(answers, question.getAsJsonArray("answers")).singleOrNull()?.get("title")?.asString ?: wrong()
            "multi" -> {
                val picked = chosen(answers, question.getAsJsonArray("answers")).ifEmpty { wrong() }
                val ids = picked.map { it.get("id").asLong }
                if (picked.any { p -> p.get("blocksIfSelected")?.takeIf { it.isJsonArray }?.asJsonArray?.any { it.asLong in ids } == true }) wrong()
                picked.joinToString(", ") { it.get("title").asString }
            }
            "doublePicker" -> {
                val drums = question.getAsJsonObject("answers")
                val left = chosen(answers.asJsonObject.get("leftDrum"), drums.getAsJsonArray("leftDrum")).singleOrNull() ?: wrong()
                val right = chosen(answers.asJsonObject.get("rightDrum"), drums.getAsJsonArray("rightDrum")).singleOrNull() ?: wrong()
                "${left.get("title").asString}${drums.get("delimiter")?.takeUnless { it.isJsonNull }?.asString ?: " "}${right.get("title").asString}"
            }
            else -> wrong()
        }
    }

    /** A request for a doctor as sent, checked, and the summary the app confirms (OrderInfoAppeal). */
    private fun doctorRequest(call: Call): Pair<JsonObject, Map<String, Any?>> {
        val user = call.requireUser()
        // 0: the user left the choice of specialization (or clinic) to the assistant.
        val specialization = call.long("specializationId").takeIf { it != 0L }
            ?.let { catalogue.byId("specializations", it) ?: throw ApiError(400, 121, "No such specialization") }
        val clinic = call.long("clinicId").takeIf { it != 0L }?.let { catalogue.byId("clinics", it) ?: throw ApiError(400, 121, "No such clinic") }
        val date = runCatching { LocalDate.parse(call.string("date"), DAY) }.getOrNull()?.takeUnless { it.isBefore(LocalDate.now()) }
            ?: throw ApiError(400, 122, "Wrong date")
        val from = call.string("timeFrom").ifBlank { throw ApiError(400, 100, "timeFrom is required") }
        val to = call.string("timeTo").ifBlank { throw ApiError(400, 100, "timeTo is required") }
        val request = call.body.deepCopy().apply { addProperty("userId", user.id); addProperty("date", date.toString()) }
        val summary = mapOf(
            "from" to mapOf("userId" to user.id, "photo" to null, "name" to listOfNotNull(user.fields["secondName"], user.fields["name"]).joinToString(" "), "relationShip" to "Я"),
            "to" to mapOf("additionalInfo" to "${date.format(DAY)}, $from-$to", "doctor" to call.string("doctor").trim().ifEmpty { null }, "specialization" to specialization?.opt("name")),
            "clinic" to clinic?.let { mapOf("name" to it.opt("name"), "address" to it.opt("address"), "icon" to null) },
            "payInfo" to mapOf("priceFormat" to assistantEntry(user)?.opt("requestPrice"), "receptionType" to "Приём в клинике"),
        )
        return request to summary
    }

    companion object {
        private const val SOCKET = "/wschat/ws/"
        private val TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")
        private val DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy")
    }
}
