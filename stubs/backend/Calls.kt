/*
 * Part of the backend replacement (see BackendServer.kt): the video call of a consultation and what
 * follows it. telemed/join gives the user a room of one of their consultations that is still to
 * take place; the room's signaling WebSocket (SIGNALING) plays the doctor's side of the app's
 * messages: {"cmd":"register"} names the room and the user, {"cmd":"send","msg":...} carries an
 * offer, ICE candidates or bye; the doctor answers an offer with an answer holding one media line
 * per line of the offer and its own host candidate, and ends the call with bye. A bye POSTed to
 * telemed/bye/{room}/{user} rejects a call before it is answered. A consultation whose call was
 * answered and then ended waits for the user's review (user/reviews/empty), which takes a rating of
 * 1 to 5 and a text. Call cards (call-card-info) are the catalogue's "callCards".
 */
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class Calls(private val server: BackendServer) {
    private val catalogue get() = server.catalogue

    /** A consultation's call: who may join it, what the two sides said and how it ended. */
    class Room(val id: String, val user: User, val consultationId: Long) {
        @Volatile var socket: WebSocket? = null
        @Volatile var offer: String? = null
        @Volatile var answer: String? = null
        val appCandidates: MutableList<String> = Collections.synchronizedList(mutableListOf())
        /** null while the call goes on; "ended" once either side said bye after the answer, else "rejected". */
        @Volatile var outcome: String? = null
    }

    val rooms = ConcurrentHashMap<String, Room>()

    /** Reviews by user and consultation: the rating and the text. */
    val reviews = ConcurrentHashMap<Long, MutableMap<Long, Pair<Int, String>>>()

    init {
        server.route("POST", "telemed/join", Access.USER) { call ->
            val user = call.requireUser()
            val consultation = consultation(user, call.long("consultationId"))
            if (consultation.get("status").asString !in JOINABLE) throw ApiError(400, 180, "Консультация не проводится")
            val id = "room-${consultation.get("id").asLong}"
            val room = rooms.compute(id) { _, old -> old?.takeIf { it.outcome == null } ?: Room(id, user, consultation.get("id").asLong) }!!
            val host = call.request.getHeader("Host") ?: server.host
            mapOf(
                "wssUrl" to "wss://$host$SIGNALING",
                "wssPostUrl" to "https://$host/api/v1/telemed/bye",
                "turnServerOverride" to listOf(mapOf("urls" to listOf("turn:$host"), "username" to "u${user.id}", "credential" to room.id)),
                "iceServerUrl" to "stun:$host",
                "userId" to user.id.toString(),
                "roomId" to room.id,
                "isInitiator" to true,
            )
        }
        server.route("POST", "telemed/bye/{roomId}/{userId}", Access.USER) { call ->
            val room = rooms[call.path("roomId")]?.takeIf { it.user === call.requireUser() && call.path("userId") == it.user.id.toString() }
                ?: throw ApiError(404, 404, "No such room")
            if (call.optString("type") != "bye") throw ApiError(400, 100, "type must be bye")
            end(room)
            null
        }
        server.page("GET", SIGNALING) { MockResponse().withWebSocketUpgrade(Doctor()) }

        server.route("GET", "user/reviews/empty", Access.USER) { call ->
            val user = call.requireUser()
            rooms.values.filter { it.user === user && it.outcome == "ended" && it.consultationId !in reviewsOf(user) }
                .map { it.consultationId }.distinct().sorted()
        }
        server.route("POST", "user/orders/{id}/review", Access.USER) { call ->
            val user = call.requireUser()
            val id = call.pathLong("id")
            if (rooms.values.none { it.user === user && it.consultationId == id && it.outcome == "ended" }) {
                throw ApiError(400, 181, "Консультация не завершена")
            }
            if (id in reviewsOf(user)) throw ApiError(400, 182, "Отзыв уже оставлен")
            val rating = call.body.get("rating")?.takeUnless { it.isJsonNull }?.asInt ?: 0
            if (rating !in 1..5) throw ApiError(400, 183, "Поставьте оценку от 1 до 5")
            reviewsOf(user)[id] = rating to (call.optString("review") ?: "")
            null
        }
        server.route("GET", "call-card-info/{id}", Access.APP) { call ->
            catalogue.byId("callCards", call.pathLong("id")) ?: throw ApiError(404, 404, "No such call card")
        }
    }

    fun reviewsOf(user: User): MutableMap<Long, Pair<Int, String>> = reviews.computeIfAbsent(user.id) { ConcurrentHashMap() }

    /** The doctor hangs up: bye goes to the app, and the call ends. */
    fun hangUp(consultationId: Long) = leave(rooms.values.first { it.consultationId == consultationId && it.outcome == null })

    private fun leave(room: Room) {
        room.socket?.send(message(JsonObject().apply { addProperty("type", "bye") }))
        end(room)
    }

    private fun end(room: Room) {
        if (room.outcome == null) room.outcome = if (room.answer != null) "ended" else "rejected"
        room.socket?.close(1000, null)
    }

    /** The user's catalogue consultation of that id, as their state has it. */
    private fun consultation(user: User, id: Long): JsonObject = catalogue.list("consultations").map { it.asJsonObject }
        .firstOrNull { it.get("id").asLong == id && user.phone != null && it.get("phone").asString.filter(Char::isDigit) == user.phone }
        ?.let { server.appointments.stateOf(user, it) } ?: throw ApiError(404, 404, "No such consultation")

    /** A signaling message as the app reads it: the command as a JSON string under "msg". */
    private fun message(command: JsonObject) = JsonObject().apply { addProperty("msg", command.toString()) }.toString()

    /** The doctor's side of one signaling connection. */
    private inner class Doctor : WebSocketListener() {
        private var room: Room? = null
        /** Messages sent before the app's register arrived (its socket queues them while opening). */
        private val early = mutableListOf<JsonObject>()

        override fun onMessage(webSocket: WebSocket, text: String) {
            val command = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
            when (command?.get("cmd")?.asString) {
                "register" -> {
                    val room = rooms[command.get("roomid")?.asString]
                    if (room == null || room.outcome != null || command.get("clientid")?.asString != room.user.id.toString()) {
                        webSocket.close(4001, "Unknown room or client")
                        return
                    }
                    room.socket = webSocket
                    this.room = room
                    early.forEach { handle(webSocket, room, it) }
                    early.clear()
                }
                "send" -> {
                    val msg = JsonParser.parseString(command.get("msg").asString).asJsonObject
                    room?.let { handle(webSocket, it, msg) } ?: early.add(msg)
                }
                else -> webSocket.close(4003, "Unknown command")
            }
        }

        private fun handle(webSocket: WebSocket, room: Room, msg: JsonObject) {
            when (msg.get("type")?.asString) {
                "offer" -> answer(webSocket, room, msg.get("sdp").asString)
                "candidate" -> room.appCandidates += msg.get("candidate").asString
                // The room ends the call for both sides: the doctor leaves, and the app gets bye.
                "bye" -> leave(room)
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            room?.takeIf { it.socket === webSocket }?.socket = null
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            room?.takeIf { it.socket === webSocket }?.socket = null
        }

        /** An answer with the offer's media lines, each sent and received, then the doctor's host candidate. */
        private fun answer(webSocket: WebSocket, room: Room, offer: String) {
            room.offer = offer
            val lines = offer.split("\r\n")
            val media = lines.filter { it.startsWith("m=") }
            val sdp = StringBuilder("v=0\r\no=- ${room.consultationId} 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
            sdp.append("a=group:BUNDLE ${media.indices.joinToString(" ")}\r\n")
            media.forEachIndexed { mid, line ->
                sdp.append("$line\r\nc=IN IP4 127.0.0.1\r\na=mid:$mid\r\na=sendrecv\r\n")
            }
            room.answer = sdp.toString()
            webSocket.send(message(JsonObject().apply { addProperty("type", "answer"); addProperty("sdp", room.answer) }))
            webSocket.send(message(JsonObject().apply {
                addProperty("type", "candidate")
                addProperty("label", 0)
                addProperty("id", "0")
                addProperty("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 ${40000 + room.consultationId} typ host generation 0")
            }))
        }
    }

    companion object {
        const val SIGNALING = "/telemed/ws"
        private val JOINABLE = listOf("new", "waiting", "connected")
    }
}
