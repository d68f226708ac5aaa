/*
 * Part of the backend replacement (see BackendServer.kt): the files a user keeps on the server.
 * Their types come from the catalogue ("fileTypes"); the catalogue's "userFiles" are files its
 * accounts already hold. Uploads arrive as Base64 with their name, type and MIME type; each file's
 * content is served at its own URL, as the app loads images and downloads from it.
 */
package backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.io.File
import java.net.URLConnection
import java.time.LocalDate
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class Files(private val server: BackendServer) {
    private class Stored(val id: Long, var title: String, var typeId: Long, val mime: String, val uploadedAt: String, val content: ByteArray)

    private val catalogue get() = server.catalogue
    private val ids = AtomicLong()
    private val byUser = ConcurrentHashMap<Long, MutableMap<Long, Stored>>()

    init {
        server.route("GET", "user/files/types", Access.USER) { catalogue.list("fileTypes") }
        server.route("GET", "user/files", Access.USER) { call -> files(call.requireUser()).values.sortedBy { it.id }.map { describe(call, it) } }
        server.route("GET", "user/files/{id}", Access.USER) { call -> describe(call, file(call)) }
        server.route("POST", "user/files/create", Access.USER) { call ->
            val sent = call.body.getAsJsonArray("files")?.map { it.asJsonObject }.orEmpty()
            if (sent.isEmpty()) throw ApiError(400, 100, "files is required")
            val uploads = sent.map { info ->
                val title = info.get("name")?.takeUnless { it.isJsonNull }?.asString?.trim().orEmpty()
                if (title.isEmpty()) throw ApiError(400, 100, "name is required")
                val typeId = info.get("typeId")?.asLong?.takeIf { catalogue.byId("fileTypes", it) != null }
                    ?: throw ApiError(400, 140, "No such file type")
                val content = info.get("file")?.takeUnless { it.isJsonNull }?.asString
                    ?.let { runCatching { Base64.getMimeDecoder().decode(it) }.getOrNull() }
                    ?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, 141, "The file is empty")
                val fileName = info.get("fileName")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
                val mime = info.get("mimeType")?.takeUnless { it.isJsonNull }?.asString
                    ?: URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"
                Stored(ids.incrementAndGet(), title, typeId, mime, LocalDate.now().toString(), content)
            }
            uploads.forEach { files(call.requireUser())[it.id] = it }
            null
        }
        server.route("POST", "user/files/update/{id}", Access.USER) { call ->
            val file = file(call)
            val title = call.string("title").trim().ifEmpty { throw ApiError(400, 100, "title is required") }
            val typeId = call.body.getAsJsonObject("fileType")?.get("id")?.asLong?.takeIf { catalogue.byId("fileTypes", it) != null }
                ?: throw ApiError(400, 140, "No such file type")
            file.title = title
            file.typeId = typeId
            null
        }
        server.route("DELETE", "user/files/delete/{id}", Access.USER) { call ->
            files(call.requireUser()).remove(file(call).id)
            null
        }
        server.page("GET", CONTENT) { request ->
            val id = request.requestUrl?.queryParameter("id")?.toLongOrNull()
            val file = id?.let { byUser.values.firstNotNullOfOrNull { files -> files[it] } }
                ?: return@page MockResponse().setResponseCode(404)
            MockResponse().setHeader("Content-Type", file.mime).setBody(Buffer().write(file.content))
        }
        // The catalogue's accounts hold the files the catalogue names.
        catalogue.list("userFiles").map { it.asJsonObject }.forEach { entry ->
            val name = entry.get("file").asString
            val stored = Stored(
                ids.incrementAndGet(), entry.get("title").asString, entry.get("typeId").asLong,
                URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream",
                entry.get("uploadedAt").asString, File(catalogue.filesDir, name).readBytes(),
            )
            files(server.accounts.user(entry.get("phone").asString))[stored.id] = stored
        }
    }

    /** The user's file [id] as a chat message carries it (ChatFile); null when the user has no such file. */
    fun attachment(user: User, id: Long): Map<String, String>? = files(user)[id]?.let {
        val url = "https://${server.host}$CONTENT?id=${it.id}"
        mapOf("name" to it.title, "path" to url, "fileType" to it.mime, "thumbnail" to url)
    }

    private fun files(user: User): MutableMap<Long, Stored> = byUser.computeIfAbsent(user.id) { ConcurrentHashMap() }

    /** The calling user's file of the path's id; another user's file is not found. */
    private fun file(call: Call): Stored = files(call.requireUser())[call.pathLong("id")] ?: throw ApiError(404, 404, "No such file")

    private fun describe(call: Call, file: Stored): JsonObject = JsonObject().apply {
        addProperty("id", file.id)
        addProperty("title", file.title)
        addProperty("size", file.content.size)
        addProperty("mime", file.mime)
        addProperty("uploadedAt", file.uploadedAt)
        addProperty("url", "https://${call.request.getHeader("Host") ?: server.host}$CONTENT?id=${file.id}")
        add("type", catalogue.byId("fileTypes", file.typeId))
    }

    companion object {
        private const val CONTENT = "/user-files/content"
    }
}
