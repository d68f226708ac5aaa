/*
 * Part of the backend replacement (see BackendServer.kt): the catalogue data the app only reads,
 * loaded from one plain JSON file (stubs/backend/data.json, its "settings" included), and the calls
 * that answer from it.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Base64

class Catalogue(private val data: JsonObject, val filesDir: File) {
    val settings: JsonObject get() = data.getAsJsonObject("settings")

    fun list(name: String): List<JsonElement> = data.getAsJsonArray(name)?.toList().orEmpty()

    fun byId(name: String, id: Long): JsonObject? =
        list(name).map { it.asJsonObject }.firstOrNull { it.get("id").asLong == id }

    fun install(server: BackendServer) {
        server.route("GET", "locale", Access.APP) { list("locales") }
        server.route("GET", "translations", Access.APP) { call ->
            val code = call.query("code") ?: throw ApiError(400, 100, "code is required")
            data.getAsJsonObject("translations").get(code) ?: throw ApiError(404, 404, "No translations for $code")
        }
        server.route("GET", "on-boarding", Access.APP) { list("onBoarding") }
        server.route("GET", "mobile-palettes", Access.APP) { list("palette") }
        server.route("GET", "main-screen", Access.APP) { list("mainScreen") }
        server.route("GET", "region", Access.APP) { list("regions") }
        server.route("GET", "countries", Access.APP) { list("countries") }
        server.route("GET", "partners/contacts", Access.APP) { list("supportPhones") }
        server.route("GET", "partners/logo", Access.APP) {
            mapOf("logo" to base64(settings.get("partnerLogo").asString), "doubleLogo" to null)
        }
        server.route("GET", "timezone", Access.APP) { list("timezones") }
        server.route("GET", "shop/check", Access.APP) { mapOf("shopIsShow" to settings.get("shopIsShow").asBoolean) }
        server.route("GET", "assistant/chatAllowed", Access.USER) { call ->
            mapOf("allowed" to (settings.get("chatAssistantAllowed").asBoolean && server.chat.hasAssistant(call.requireUser())))
        }
        server.route("POST", "update-check", Access.APP) { call ->
            val version = call.string("version")
            mapOf(
                "needUpdate" to (compareVersions(version, settings.get("latestVersion").asString) < 0),
                "forceUpdate" to (compareVersions(version, settings.get("minimalVersion").asString) < 0),
                "updateLink" to settings.get("updateLink").asString,
            )
        }
        server.route("GET", "document-agreements", Access.APP) { call ->
            val types = call.query("type")?.split(',')
            // A product's own documents (its offer, its program) are listed only when that product is asked for.
            agreements {
                (types == null || it.get("type").asString in types) && matches(it, "partnerId", call.query("partnerId")) &&
                    field(it, "productId") == call.query("productId")
            }
        }
        // The agreements a consultation is booked under, whichever its slot: the catalogue's documents of type consultation.
        server.route("POST", "document-consultation-agreements", Access.USER) { agreements { it.get("type").asString == "consultation" } }
        server.route("GET", "document-agreements/{publicId}/html", Access.APP) { call ->
            val document = list("documents").map { it.asJsonObject }.firstOrNull { it.get("publicId").asString == call.path("publicId") }
                ?: throw ApiError(404, 404, "No such document")
            mapOf("html" to document.get("html").asString)
        }
    }

    /** The catalogue's documents that [keep] keeps, as the agreements' lists carry them: without their HTML. */
    private fun agreements(keep: (JsonObject) -> Boolean) = JsonArray().also { result ->
        list("documents").map { it.asJsonObject }.filter(keep).forEach { document -> result.add(document.deepCopy().apply { remove("html") }) }
    }

    /** A file's content as the app's File fields carry it. */
    fun base64(name: String): String = Base64.getEncoder().encodeToString(File(filesDir, name).readBytes())

    /** A query parameter left out matches every entry. */
    private fun matches(entry: JsonObject, field: String, value: String?): Boolean = value == null || field(entry, field) == value

    /** An entry's field as a query parameter carries it; null where it is left out or null. */
    private fun field(entry: JsonObject, name: String): String? = entry.get(name)?.takeUnless { it.isJsonNull }?.asString

    /** Compares dotted versions part by part as numbers: "2.1.9" is older than "2.1.10". */
    private fun compareVersions(a: String, b: String): Int {
        val left = a.split('.').map { it.toIntOrNull() ?: 0 }
        val right = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(left.size, right.size)) {
            val order = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
            if (order != 0) return order
        }
        return 0
    }

    companion object {
        fun load(file: File) = Catalogue(JsonParser.parseString(file.readText()).asJsonObject, File(file.parentFile, "files"))
    }
}
