/*
 * Exercises start-up and log-in against a BackendServer started in the test process. start()
 * launches the server and points the HostsRepository at its host. logIn() sends a phone, reads
 * back the received code and sends it. Each test then checks tokens, the cached profile or the
 * theme. koin is a getter, so every use reads the current global context; tearDown shuts the
 * server down and stops Koin.
 */
package ru.velnevan.app.backend

import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.auth.AppAuthorizationService
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.login.LoginByPhoneService

/** Start-up and log-in through the app's own services, against the backend replacement in-process. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private lateinit var server: BackendServer
    private val koin get() = GlobalContext.get()

    private fun start(server: BackendServer = BackendServer()) {
        this.server = server.start()
        koin.get<HostsRepository>().changeCurrentHost(server.host)
    }

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
    }

    /**
     * The steps run in order and block: serverReceivedCode is read only after sendPhone completes,
     * and !! throws if it is still null.
     */
    private fun logIn(phone: String = "+7 (900) 123-45-67"): LoginByPhoneService =
        koin.get<LoginByPhoneService>().apply {
            this.phone = phone
            sendPhone().blockingAwait()
            code = serverReceivedCode!!
            sendCode().blockingAwait()
        }

    @Test
    fun theAppAuthorisesItselfWithItsClientSettings() {
        start()
        val appAuthorization = koin.get<AppAuthorizationService>()

        appAuthorization.authorizeApplication().blockingAwait()

        assertNotNull(appAuthorization.getToken())
    }

    @Test
    fun aPhoneLogsInWithTheCodeTheServerSentAndTheProfileAndColoursLoad() {
        start()

        logIn()

        assertTrue(koin.get<UserAuthorizationService>().token != null)
        assertEquals("+79001234567", koin.get<ProfileRepository>().getProfileFromCache()!!.phone)
        assertEquals(0xFFE3F2FD.toInt(), koin.get<ThemeRepository>().findColor(ColorCodes.LEAD1))
    }

    @Test
    fun aWrongCodeIsRefused() {
        start()
        val login = koin.get<LoginByPhoneService>().apply { phone = "+7 (900) 765-43-21" }
        login.sendPhone().blockingAwait()
        // Adds one to the right code and wraps at 10000, padded to four digits, so the code is
        // always wrong: 0042 becomes 0043 and 9999 becomes 0000.
        login.code = ((login.serverReceivedCode!!.toInt() + 1) % 10000).toString().padStart(4, '0')

        val error = runCatching { login.sendCode().blockingAwait() }.exceptionOrNull()

        assertEquals(400, (error as HttpException).code())
        assertEquals(null, koin.get<UserAuthorizationService>().token)
    }

    @Test
    fun anExpiredUserTokenIsRefreshedOnceAndTheCallGoesThrough() {
        start(BackendServer(userTokenSeconds = 1))
        logIn()
        val expired = koin.get<UserAuthorizationService>().token
        // Tokens last one second and the sleep is 1100 ms, so the profile call goes out with an
        // expired token and needs a refresh.
        Thread.sleep(1100)

        val profile = koin.get<ProfileRepository>().loadUserProfile().blockingGet()

        assertEquals("+79001234567", profile.phone)
        assertNotEquals(expired, koin.get<UserAuthorizationService>().token)
    }
}
