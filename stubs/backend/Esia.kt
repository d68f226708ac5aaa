/*
 * Part of the backend replacement (see BackendServer.kt): a plain stand-in for the ESIA
 * (Gosuslugi) sign-in service, which can't be had. `esia/auth` gives the app the stand-in's page;
 * the page asks for a phone, signs that user in, and hands back to the app's host with the token
 * pair in the page body, which the app's ESIA screen reads (EsiaRegistrationService.tryAuthorize).
 */
package backend

import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Esia(private val server: BackendServer) {
    private val tickets = ConcurrentHashMap<String, Map<String, Any?>>()

    init {
        server.route("GET", "esia/auth", Access.APP) { call ->
            mapOf("esiaUrl" to loginUrl(server, call))
        }
        server.page("GET", LOGIN) {
            html(
                """<h1>ESIA (stand-in)</h1><form method="post" action="$LOGIN">
                   <input name="phone" type="tel" placeholder="+7 900 000-00-00"><button type="submit">Войти</button></form>"""
            )
        }
        server.page("POST", LOGIN) { request ->
            val phone = "https://localhost/?${request.body.readUtf8()}".toHttpUrl().queryParameter("phone")
            if (phone.isNullOrBlank() || phone.none(Char::isDigit)) return@page html("<p>Укажите телефон</p>").setResponseCode(400)
            val ticket = UUID.randomUUID().toString()
            tickets[ticket] = server.accounts.signIn(phone)
            MockResponse().setResponseCode(302).setHeader("Location", "$RESULT?ticket=$ticket")
        }
        server.page("GET", RESULT) { request ->
            val data = request.requestUrl?.queryParameter("ticket")?.let(tickets::remove)
                ?: return@page html("<p>Вход не выполнен</p>").setResponseCode(404)
            html(Gson().toJson(mapOf("data" to data)))
        }
    }

    private fun html(body: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><body>$body</body></html>")

    companion object {
        private const val LOGIN = "/esia/login"
        private const val RESULT = "/esia/result"

        /** The stand-in's sign-in page, on the host the app called. */
        fun loginUrl(server: BackendServer, call: Call) = "https://${call.request.getHeader("Host") ?: server.host}$LOGIN"
    }
}
