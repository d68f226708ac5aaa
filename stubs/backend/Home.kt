/*
 * Part of the backend replacement (see BackendServer.kt): the main screen's content. The blocks of
 * cards are the catalogue's "mainScreen" (served by Catalogue.kt); here the catalogue's "stories",
 * whose frames each user marks viewed, and the catalogue's "notifications", which each user marks
 * read. A story is read once every frame of it is viewed.
 */
package backend

import com.google.gson.JsonArray
import java.util.concurrent.ConcurrentHashMap

class Home(private val server: BackendServer) {
    private val catalogue get() = server.catalogue

    /** Ids of the story frames each user (by id) has viewed. */
    private val viewedFrames = ConcurrentHashMap<Long, MutableSet<Long>>()

    /** Ids of the notifications each user (by id) has read. */
    private val readNotifications = ConcurrentHashMap<Long, MutableSet<Long>>()

    init {
        server.route("GET", "stories", Access.USER) { call ->
            val viewed = viewed(call.requireUser())
            JsonArray().also { result ->
                catalogue.list("stories").map { it.asJsonObject.deepCopy() }.forEach { story ->
                    val frames = story.getAsJsonArray("content").map { it.asJsonObject }
                    frames.forEach { it.addProperty("read", it.get("id").asLong in viewed) }
                    story.addProperty("read", frames.all { it.get("read").asBoolean })
                    result.add(story)
                }
            }
        }
        server.route("POST", "stories/{id}/viewed", Access.USER) { call ->
            val id = call.pathLong("id")
            val known = catalogue.list("stories").flatMap { it.asJsonObject.getAsJsonArray("content") }
                .any { it.asJsonObject.get("id").asLong == id }
            if (!known) throw ApiError(404, 404, "No such story")
            viewed(call.requireUser()) += id
            null
        }
        server.route("GET", "user/notifications", Access.USER) { call ->
            val read = read(call.requireUser())
            JsonArray().also { result ->
                catalogue.list("notifications").map { it.asJsonObject.deepCopy() }
                    .forEach { result.add(it.apply { addProperty("isRead", get("id").asLong in read) }) }
            }
        }
        server.route("POST", "user/notifications", Access.USER) { call ->
            val ids = call.body.getAsJsonArray("ids")?.map { it.asLong } ?: throw ApiError(400, 100, "ids is required")
            val known = catalogue.list("notifications").map { it.asJsonObject.get("id").asLong }.toSet()
            if (ids.isEmpty() || !known.containsAll(ids)) throw ApiError(404, 404, "No such notification")
            read(call.requireUser()) += ids
            null
        }
    }

    private fun viewed(user: User): MutableSet<Long> = viewedFrames.computeIfAbsent(user.id) { ConcurrentHashMap.newKeySet() }

    private fun read(user: User): MutableSet<Long> = readNotifications.computeIfAbsent(user.id) { ConcurrentHashMap.newKeySet() }
}
