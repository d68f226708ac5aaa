/*
 * Stand-in for the medical service's backend, which can't be had here: a small HTTPS server on
 * okhttp's mockwebserver that answers the app's DocApi under /api/v1/ from its own in-memory state
 * (accounts, tokens, what users send) and from the catalogue in stubs/backend/data.json. The app
 * reaches it when its host setting is localhost:PORT. Start it with the README's command.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/** Who may call a route: anyone, the authorised app (its user, if any, is known), or the app with a signed-in user. */
enum class Access { ANYONE, APP, USER }

/** An answer the app reads as ErrorResponseBody: {"success": false, "data": {"error": {code, message}}}. */
class ApiError(val status: Int, val code: Int, message: String) : Exception(message)

class Call(val request: RecordedRequest, val pathParams: Map<String, String>, val user: User?) {
    private val text = request.body.readUtf8()

    val body: JsonObject by lazy {
        if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    fun query(name: String): String? = request.requestUrl?.queryParameter(name)

    fun queryList(name: String): List<String> = request.requestUrl?.queryParameterValues(name).orEmpty().filterNotNull()

    fun path(name: String): String = pathParams.getValue(name)

    fun pathLong(name: String): Long = path(name).toLongOrNull() ?: throw ApiError(404, 404, "Not found")

    fun string(name: String): String = optString(name) ?: throw ApiError(400, 100, "$name is required")

    fun optString(name: String): String? = body.get(name)?.takeUnless { it.isJsonNull }?.asString

    fun long(name: String): Long = string(name).toLongOrNull() ?: throw ApiError(400, 100, "$name is not a number")

    fun bool(name: String): Boolean? = body.get(name)?.takeUnless { it.isJsonNull }?.asBoolean

    fun requireUser(): User = user ?: throw ApiError(401, Accounts.TOKEN_EXPIRED, "User token expired")
}

private class Route(val method: String, val segments: List<String>, val access: Access, val handler: (Call) -> Any?)

class BackendServer(
    val catalogue: Catalogue = Catalogue.load(File(System.getProperty("backend.data", "stubs/backend/data.json"))),
    appTokenSeconds: Long = System.getProperty("backend.appTokenSeconds", "86400").toLong(),
    userTokenSeconds: Long = System.getProperty("backend.userTokenSeconds", "3600").toLong(),
) {
    private val server = MockWebServer()
    private val routes = mutableListOf<Route>()
    private val pages = mutableMapOf<Pair<String, String>, (RecordedRequest) -> MockResponse>()
    private val gson = Gson()

    val accounts = Accounts(this, appTokenSeconds, userTokenSeconds)
    val payments = Payments(this)
    val clinics = Clinics(this)

    val files: Files

    init {
        catalogue.install(this)
        Profiles(this)
        Esia(this)
        Home(this)
        Medcards(this)
        files = Files(this)
    }

    val doctors = Doctors(this)

    val appointments = Appointments(this)

    val shop = Shop(this)

    val telecheckups = Telecheckups(this)

    val chat = Chat(this)

    val calls = Calls(this)

    val port: Int get() = server.port

    /** The host setting that points the app here. */
    val host: String get() = "localhost:$port"

    fun route(method: String, path: String, access: Access, handler: (Call) -> Any?) {
        routes += Route(method, path.split('/'), access, handler)
    }

    /** A web page outside the API, such as the ESIA sign-in stand-in. */
    fun page(method: String, path: String, handler: (RecordedRequest) -> MockResponse) {
        pages[method to path] = handler
    }

    fun start(
        port: Int = 0,
        keyStore: File = File(System.getProperty("backend.keyStore", "target/tls/server.p12")),
        password: String = System.getProperty("backend.keyStorePassword", "velnevan-local"),
    ): BackendServer {
        server.useHttps(serverSocketFactory(keyStore, password), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun shutdown() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val base = "https://${request.getHeader("Host") ?: host}"
        if (url.encodedPath.startsWith("/files/")) return file(url.pathSegments.last())
        pages[(request.method ?: "GET") to url.encodedPath]?.let { return it(request) }
        val segments = url.pathSegments.dropWhile { it != "v1" }.drop(1)
        return try {
            val (route, params) = match(request.method ?: "GET", segments)
                ?: throw ApiError(404, 404, "No such call: ${request.method} ${url.encodedPath}")
            val user = accounts.check(route.access, request)
            val data = route.handler(Call(request, params, user))
            val answer = JsonObject().apply {
                addProperty("success", true)
                if (data != null) add("data", withFileUrls(gson.toJsonTree(data), base))
            }
            MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString())
        } catch (e: ApiError) {
            log("${request.method} ${url.encodedPath}: ${e.status} ${e.code} ${e.message}")
            error(e)
        }
    }

    private fun match(method: String, segments: List<String>): Pair<Route, Map<String, String>>? {
        for (route in routes) {
            if (route.method != method || route.segments.size != segments.size) continue
            val params = mutableMapOf<String, String>()
            val fits = route.segments.zip(segments).all { (pattern, segment) ->
                if (pattern.startsWith("{")) {
                    params[pattern.trim('{', '}')] = segment
                    true
                } else pattern == segment
            }
            if (fits) return route to params
        }
        return null
    }

    private fun error(e: ApiError): MockResponse {
        val body = JsonObject().apply {
            addProperty("success", false)
            add("data", JsonObject().apply {
                add("error", JsonObject().apply {
                    addProperty("code", e.code)
                    addProperty("message", e.message)
                })
            })
        }
        return MockResponse().setResponseCode(e.status)
            .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())
    }

    private fun file(name: String): MockResponse {
        val file = File(catalogue.filesDir, name)
        if (name.startsWith(".") || !file.isFile) return MockResponse().setResponseCode(404)
        val type = if (name.endsWith(".png")) "image/png" else "application/octet-stream"
        return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(file.readBytes()))
    }

    /** The catalogue names its files as "/files/NAME"; the app gets them as this server's URLs. */
    private fun withFileUrls(element: JsonElement, base: String): JsonElement = when {
        element.isJsonObject -> JsonObject().also { copy ->
            element.asJsonObject.entrySet().forEach { (key, value) -> copy.add(key, withFileUrls(value, base)) }
        }
        element.isJsonArray -> JsonArray().also { copy -> element.asJsonArray.forEach { copy.add(withFileUrls(it, base)) } }
        element.isJsonPrimitive && element.asJsonPrimitive.isString && element.asString.startsWith("/files/") ->
            JsonPrimitive(base + element.asString)
        else -> element
    }

    companion object {
        fun log(message: String) = println("backend: $message")

        /** The build's self-signed certificate for 127.0.0.1 and localhost (build/android_prepare.py). */
        fun serverSocketFactory(keyStoreFile: File, password: String): SSLSocketFactory {
            val keyStore = KeyStore.getInstance("PKCS12")
            keyStoreFile.inputStream().use { keyStore.load(it, password.toCharArray()) }
            val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                .apply { init(keyStore, password.toCharArray()) }.keyManagers
            return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }.socketFactory
        }
    }
}

/** Runs the server until it is stopped; its port is the setting backend.port (8443 if unset). */
fun main() {
    val server = BackendServer().start(System.getProperty("backend.port", "8443").toInt())
    BackendServer.log("serving https://${server.host}/api/v1/ — set the app's host to ${server.host}")
    Thread.currentThread().join()
}
