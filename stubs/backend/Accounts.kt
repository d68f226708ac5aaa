/*
 * Part of the backend replacement (see BackendServer.kt): the app's and the users' authorisation.
 * The app signs in with its client id and secret (the catalogue's settings), users by a 4-digit code
 * sent "by SMS" (printed to the log and returned in data.code, as the app reads it), anonymously, or
 * by the catalogue's login and password accounts. Tokens expire after the server's settings; an
 * access token is renewed with its refresh token, which is used up.
 */
package backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.RecordedRequest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class User(val id: Long, var phone: String?) {
    /** Profile field values by the codes of the catalogue's profileFields. */
    val fields = ConcurrentHashMap<String, String>()
    var newsletter = false
    var regionId: Long? = null
    var timezoneId: Long? = null
    val pushTokens = ConcurrentHashMap<String, String>()
    val acceptedDocuments: MutableSet<Pair<String, Long>> = ConcurrentHashMap.newKeySet()
    val medcards = ConcurrentHashMap<Long, JsonObject>()
}

class Accounts(private val server: BackendServer, private val appTokenSeconds: Long, private val userTokenSeconds: Long) {
    private class Session(val user: User, val expiresAt: Long)

    private val random = SecureRandom()
    private val ids = AtomicLong()
    private val appTokens = ConcurrentHashMap<String, Long>()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val refreshTokens = ConcurrentHashMap<String, User>()
    private val usersByPhone = ConcurrentHashMap<String, User>()
    private val phoneCodes = ConcurrentHashMap<String, String>()
    private val contactCodes = ConcurrentHashMap<Pair<Long, String>, String>()

    /** The last code sent "by SMS" to each phone (its digits), as its owner reads it. */
    val sentCodes = ConcurrentHashMap<String, String>()
    private val settings get() = server.catalogue.settings

    init {
        server.route("POST", "app/auth", Access.ANYONE) { call ->
            if (call.string("login") != settings.get("clientId").asString ||
                call.string("password") != settings.get("clientSecret").asString
            ) throw ApiError(401, 301, "Unknown client")
            val token = newToken()
            appTokens[token] = now() + appTokenSeconds * 1000
            mapOf("accessToken" to token)
        }
        server.route("POST", "user/auth-anonymous", Access.APP) { tokens(User(ids.incrementAndGet(), null)) }
        server.route("POST", "user/auth", Access.APP) { call ->
            val login = call.string("login")
            val account = server.catalogue.list("accounts").map { it.asJsonObject }.firstOrNull {
                it.get("login").asString == login && it.get("password").asString == call.string("password")
            } ?: throw ApiError(401, 302, "Wrong login or password")
            tokens(userOf(digits(account.get("phone").asString)))
        }
        server.route("POST", "user/refresh", Access.APP) { call ->
            val user = refreshTokens.remove(call.string("refreshToken"))
                ?: throw ApiError(401, REFRESH_TOKEN_NOT_VALID, "Refresh token is not valid")
            tokens(user)
        }
        server.route("POST", "phone/auth", Access.APP) { call -> phoneAuth(call) }
        server.route("POST", "phone/send-code", Access.USER) { call ->
            val phone = digits(call.string("phone"))
            newCode(phone) { contactCodes[call.requireUser().id to phone] = it }
            null
        }
        server.route("POST", "phone/confirmation", Access.USER) { call ->
            val user = call.requireUser()
            val phone = digits(call.string("phone"))
            if (contactCodes[user.id to phone] != call.string("code")) throw ApiError(400, WRONG_CODE, "Wrong code")
            contactCodes.remove(user.id to phone)
            if (usersByPhone.putIfAbsent(phone, user) != null) throw ApiError(400, 203, "The phone belongs to another user")
            user.phone?.let { usersByPhone.remove(it) }
            user.phone = phone
            null
        }
    }

    /** Checks the app's token, then gives the user of a valid User-Token, as the route's access asks. */
    fun check(access: Access, request: RecordedRequest): User? {
        if (access == Access.ANYONE) return null
        val appToken = request.getHeader("token")?.let { appTokens[it] }
        if (appToken == null || appToken <= now()) throw ApiError(401, APP_TOKEN_EXPIRED, "Application token expired")
        val user = request.getHeader("User-Token")?.let { sessions[it] }?.takeIf { it.expiresAt > now() }?.user
        if (access == Access.USER && user == null) throw ApiError(401, TOKEN_EXPIRED, "User token expired")
        return user
    }

    /**
     * The first call (no code) sends a new code for the phone; the second checks it and signs the
     * user in, making a new user for a new phone.
     */
    private fun phoneAuth(call: Call): Map<String, Any?> {
        val phone = digits(call.string("phone"))
        val code = call.optString("code")
        if (code == null) {
            return mapOf("code" to newCode(phone) { phoneCodes[phone] = it }, "userRegister" to usersByPhone[phone]?.let(::registered))
        }
        if (phoneCodes[phone] != code) throw ApiError(400, WRONG_CODE, "Wrong code")
        phoneCodes.remove(phone)
        val user = userOf(phone)
        call.bool("newsletterStatus")?.let { user.newsletter = it }
        return tokens(user) + mapOf("userRegister" to registered(user), "flow" to settings.get("registrationFlow").asString)
    }

    /** A user is registered once every required profile field has a value. */
    fun registered(user: User): Boolean = server.catalogue.list("profileFields").map { it.asJsonObject }
        .filter { it.get("required").asBoolean }
        .all { !fieldValue(user, it.get("code").asString).isNullOrBlank() }

    fun fieldValue(user: User, code: String): String? = if (code == "phone") user.phone?.let { "+$it" } else user.fields[code]

    /** Signs in the user of a phone checked elsewhere (the ESIA stand-in), making one for a new phone. */
    fun signIn(phone: String): Map<String, Any?> = userOf(digits(phone)).let { tokens(it) + mapOf("alreadyRegister" to registered(it)) }

    /** The user of a phone, made for a new phone. */
    fun user(phone: String): User = userOf(digits(phone))

    private fun userOf(phone: String): User = usersByPhone.computeIfAbsent(phone) { User(ids.incrementAndGet(), it) }

    private fun tokens(user: User): Map<String, Any?> {
        val access = newToken()
        val refresh = newToken()
        sessions[access] = Session(user, now() + userTokenSeconds * 1000)
        refreshTokens[refresh] = user
        return mapOf("accessToken" to access, "refreshToken" to refresh)
    }

    /** A new code, kept by [keep] before it goes out as an SMS. */
    private fun newCode(phone: String, keep: (String) -> Unit): String =
        String.format("%04d", random.nextInt(10000)).also(keep).also { sentCodes[phone] = it; BackendServer.log("SMS to +$phone: code $it") }

    private fun newToken(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun digits(phone: String): String = phone.filter(Char::isDigit).ifEmpty { throw ApiError(400, 100, "phone is required") }

    private fun now() = System.currentTimeMillis()

    companion object {
        const val APP_TOKEN_EXPIRED = 300
        const val TOKEN_EXPIRED = 104
        const val REFRESH_TOKEN_NOT_VALID = 310
        const val WRONG_CODE = 312
    }
}
