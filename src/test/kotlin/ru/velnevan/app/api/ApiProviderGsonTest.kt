/*
 * Fetches the user's archived orders through the DocApi that Koin provides, against a local HTTPS
 * MockWebServer. It checks that the app's Gson turns the JSON date and time strings into Joda
 * values, and the lower-case status and type strings into enum constants. setUp starts the server,
 * adds Koin definitions for app and user authorisation, then points the hosts repository at the
 * server's port; the port is known only after start. tearDown shuts the server down and stops
 * Koin.
 */
package ru.velnevan.app.api

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.LocalTls
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.consultations.ConsultationStatus
import ru.velnevan.app.models.data.consultations.ConsultationType
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.services.AppAuthorizationServiceDefinition
import ru.velnevan.app.models.services.auth.AppAuthorizationService
import ru.velnevan.app.models.services.auth.UserAuthorizationService

@RunWith(RobolectricTestRunner::class)
class ApiProviderGsonTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.useHttps(LocalTls.serverSocketFactory(), false)
        // Answers by exact path. The app-auth call gets an app token, and the archive orders call
        // gets ORDERS only when its token header carries that app token. Anything else gets 404,
        // so the test fails if the orders request lacks the app token or its query differs.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                when {
                    request.path == "/api/v1/app/auth" -> MockResponse().setBody(APP_TOKEN)
                    request.path == "/api/v1/user/orders?show=archive" && request.getHeader("token") == "app-token" ->
                        MockResponse().setBody(ORDERS)
                    else -> MockResponse().setResponseCode(404)
                }
        }
        server.start()
        // The interceptors' services live in servicesModule, which joins with the UI: the app's own
        // definition for app auth, and a signed-in user's token.
        loadKoinModules(module {
            single<AppAuthorizationService>(definition = AppAuthorizationServiceDefinition)
            single<UserAuthorizationService> { SignedInUser }
        })
        GlobalContext.get().get<HostsRepository>().changeCurrentHost("localhost:${server.port}")
    }

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
    }

    @Test
    fun ordersWithDatesAndEnumsParseThroughTheAppsGson() {
        // archivedOnly = "archive" must produce exactly the query show=archive that the dispatcher
        // matches.
        val response = GlobalContext.get().get<DocApi>().getUserOrders(archivedOnly = "archive").blockingGet()

        // single() throws unless the data list holds exactly one order.
        val consultation = response.data!!.single()
        assertEquals(LocalDate(2026, 12, 20), consultation.slotDate)
        assertEquals(LocalTime(10, 30), consultation.slotTimeFrom)
        assertEquals(ConsultationStatus.WAITING, consultation.status)
        assertEquals(ConsultationType.DUTY_CONSULTATION, consultation.type)
    }

    /**
     * Reports a signed-in user with a fixed token, authorised and not anonymous; every Completable
     * finishes at once, so no refresh or logout goes to the server.
     */
    private object SignedInUser : UserAuthorizationService {
        override val token: String = "user-token"
        override val onUserLoggedOutSubject: PublishSubject<Unit> = PublishSubject.create()
        override fun isAuthorized() = true
        override fun isAnonymAuthorized() = false
        override fun anonymousAuthorization(): Completable = Completable.complete()
        override fun refreshTokens(): Completable = Completable.complete()
        override fun saveAuthorizationData(token: String?, refreshToken: String?, isAnonym: Boolean?) = Unit
        override fun saveUserRegistered() = Unit
        override fun deleteToken() = Unit
        override fun logout(): Completable = Completable.complete()
    }

    private companion object {
        /**
         * A success envelope whose data holds the access token that the dispatcher then expects in
         * the orders request's token header.
         */
        const val APP_TOKEN = """{"success": true, "data": {"accessToken": "app-token"}}"""

        val ORDERS = """
            {"success": true, "data": [{
              "id": 7, "slotDate": "2026-12-20", "slotTimeFrom": "10:30", "slotTimeTo": "11:00", "slotLength": 30,
              "slotSpecialization": {"id": 3, "name": "Therapist", "photo": null},
              "doctor": {"id": 5, "fullName": "Anna Petrova", "photo": null, "specializations": ["Therapist"]},
              "orderId": 11, "documentPublicId": "d-11", "userIdsAccepted": true, "roomId": "r-7", "chatId": 9,
              "status": "waiting", "emc": {"id": 1, "name": "Ivan", "middleName": null, "lastName": "Ivanov", "photo": null},
              "type": "duty", "color": null, "isAssistant": false, "doctorFake": false, "canNotClosed": null
            }]}
        """.trimIndent()
    }
}
