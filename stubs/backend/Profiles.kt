/*
 * Part of the backend replacement (see BackendServer.kt): what a signed-in user keeps on the
 * server: profile fields and e-mail, region, timezone, clinic, accepted documents,
 * newsletter consent, push tokens
 * (Medcards.kt keeps the own medcard that follows the profile); and the promo codes a user
 * activates, each naming the flow of its registration (and some a product, which Shop.kt gives).
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class Profiles(private val server: BackendServer) {
    private val catalogue get() = server.catalogue
    private val accounts get() = server.accounts
    /** The clinic each user chose, by user id; the catalogue's first until they choose. */
    private val partners = java.util.concurrent.ConcurrentHashMap<Long, Long>()

    init {
        server.route("GET", "user/profile", Access.USER) { call ->
            val user = call.requireUser()
            mapOf(
                "id" to user.id,
                "name" to user.fields["name"],
                "secondName" to user.fields["secondName"],
                "middleName" to user.fields["middleName"],
                "email" to user.fields["email"],
                "phone" to user.phone?.let { "+$it" },
            )
        }
        server.route("GET", "user/fields", Access.USER) { call ->
            val user = call.requireUser()
            JsonArray().also { result ->
                catalogue.list("profileFields").map { it.asJsonObject.deepCopy() }.forEach { field ->
                    field.addProperty("value", accounts.fieldValue(user, field.get("code").asString))
                    field.remove("itemsFrom")?.let { field.add("items", JsonArray().apply { catalogue.list(it.asString).forEach(::add) }) }
                    result.add(field)
                }
            }
        }
        server.route("POST", "user/fields", Access.USER) { call -> saveFields(call.requireUser(), call.body) }
        server.route("POST", "region", Access.USER) { call ->
            val region = catalogue.byId("regions", call.long("id")) ?: throw ApiError(404, 404, "No such region")
            call.requireUser().regionId = region.get("id").asLong
            mapOf("flow" to (region.get("flow") ?: catalogue.settings.get("registrationFlow")).asString)
        }
        server.route("POST", "promocode/check", Access.APP) { call -> promoCode(call.string("code")); null }
        server.route("POST", "promocode/activate", Access.USER) { call ->
            val user = call.requireUser()
            val promoCode = promoCode(call.string("code"))
            server.shop.activate(user, promoCode)
            val flow = promoCode.get("flow").asString
            mapOf("flow" to flow, "alreadyRegister" to accounts.registered(user), "esiaUrl" to Esia.loginUrl(server, call).takeIf { "esia" in flow })
        }
        server.route("GET", "timezone/user", Access.USER) { call ->
            val id = call.requireUser().timezoneId ?: catalogue.settings.get("timezoneId").asLong
            catalogue.byId("timezones", id)
        }
        server.route("POST", "timezone", Access.USER) { call ->
            val timezone = catalogue.byId("timezones", call.long("id")) ?: throw ApiError(404, 404, "No such timezone")
            call.requireUser().timezoneId = timezone.get("id").asLong
            null
        }
        server.route("POST", "document-agreements", Access.USER) { call ->
            val id = call.string("documentId")
            if (catalogue.list("documents").none { it.asJsonObject.get("publicId").asString == id }) {
                throw ApiError(404, 404, "No such document")
            }
            call.requireUser().acceptedDocuments += id to call.long("consultationId")
            null
        }
        server.route("GET", "agreements/advertising", Access.USER) { call -> mapOf("isEnable" to call.requireUser().newsletter) }
        server.route("POST", "agreements/advertising", Access.USER) { call ->
            call.requireUser().newsletter = call.bool("isEnableAdvertising") ?: throw ApiError(400, 100, "isEnableAdvertising is required")
            null
        }
        server.route("POST", "user/profile/change_email", Access.USER) { call ->
            val email = call.string("email").trim()
            if (!EMAIL.matches(email)) throw ApiError(400, 123, "Неверный формат e-mail")
            call.requireUser().fields["email"] = email
            null
        }
        server.route("GET", "clinic", Access.USER) { call ->
            val current = currentPartner(call.requireUser()).get("id").asLong
            catalogue.list("partners").map { partner ->
                partner.asJsonObject.deepCopy().apply { remove("about"); addProperty("current", get("id").asLong == current) }
            }
        }
        server.route("POST", "clinic", Access.USER) { call ->
            val partner = catalogue.byId("partners", call.long("id")) ?: throw ApiError(404, 404, "No such clinic")
            partners[call.requireUser().id] = partner.get("id").asLong
            null
        }
        server.route("GET", "partner/about", Access.USER) { call ->
            val about = currentPartner(call.requireUser()).get("about")?.takeUnless { it.isJsonNull }
                ?: throw ApiError(404, 404, "The clinic has no description")
            mapOf("description" to about.asString)
        }
        server.route("GET", "partner/available-about", Access.USER) { call ->
            mapOf("available" to (currentPartner(call.requireUser()).get("about")?.isJsonNull == false))
        }
        server.route("POST", "firebase/token", Access.USER) { call -> call.requireUser().pushTokens["push"] = call.string("token"); null }
        server.route("POST", "firebase/set-token-voip", Access.USER) { call -> call.requireUser().pushTokens["voip"] = call.string("token"); null }
        // The catalogue's accounts are users the server already holds, with the profiles they filled.
        catalogue.list("accounts").map { it.asJsonObject }.forEach { account ->
            account.getAsJsonObject("fields")?.let { saveFields(accounts.user(account.get("phone").asString), it) }
        }
    }

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    }

    private fun currentPartner(user: User): JsonObject =
        partners[user.id]?.let { catalogue.byId("partners", it) } ?: catalogue.list("partners").first().asJsonObject

    /** A promo code of the catalogue; each names the registration flow its clinic follows. */
    private fun promoCode(code: String): JsonObject = catalogue.list("promoCodes").map { it.asJsonObject }
        .firstOrNull { it.get("code").asString == code.trim() } ?: throw ApiError(404, 130, "Промокод не найден")

    /**
     * Saves the editable fields sent (a flat object of strings); nothing is saved when a required
     * field would be left blank, a choice isn't one of its items or a contact phone isn't the
     * user's confirmed phone.
     */
    private fun saveFields(user: User, body: JsonObject): Any? {
        val fields = catalogue.list("profileFields").map { it.asJsonObject }
        val changes = fields.filter { it.get("editable").asBoolean && body.has(it.get("code").asString) }
            .associate { it.get("code").asString to body.get(it.get("code").asString).asString.trim() }
        for (field in fields) {
            val code = field.get("code").asString
            val value = changes[code] ?: accounts.fieldValue(user, code)
            if (field.get("required").asBoolean && value.isNullOrBlank()) throw ApiError(400, 120, "${field.get("name").asString}: required")
            val items = field.get("itemsFrom")?.let { catalogue.list(it.asString) }
            if (items != null && !value.isNullOrBlank() && items.none { it.asJsonObject.get("id").asString == value }) {
                throw ApiError(400, 121, "${field.get("name").asString}: no such choice")
            }
        }
        changes["phone_contact"]?.filter(Char::isDigit)?.takeIf { it.isNotEmpty() && it != user.phone }
            ?.let { throw ApiError(400, 122, "Контактный телефон не подтверждён") }
        user.fields.putAll(changes)
        if (accounts.registered(user)) Medcards.saveOwn(catalogue, user)
        return null
    }
}
