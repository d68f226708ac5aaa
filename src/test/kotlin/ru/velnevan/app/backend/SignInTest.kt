package ru.velnevan.app.backend

import androidx.lifecycle.LifecycleEventObserver
import backend.BackendServer
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.AppAuthorizationServiceDefinition
import ru.velnevan.app.models.services.AppointmentObserverServiceDefinition
import ru.velnevan.app.models.services.DeliverPushTokenServiceDefinition
import ru.velnevan.app.models.services.NotificationsServiceDefinition
import ru.velnevan.app.models.services.RegistrationFlowNavigatorDefinition
import ru.velnevan.app.models.services.ServicesModuleDefinition13
import ru.velnevan.app.models.services.ServicesModuleDefinition18
import ru.velnevan.app.models.services.ServicesModuleDefinition20
import ru.velnevan.app.models.services.WatchOnBoardingServiceFactory
import ru.velnevan.app.models.services.appointment_handler.AppointmentObserverService
import ru.velnevan.app.models.services.auth.AppAuthorizationService
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService
import ru.velnevan.app.models.services.pin_code.PinCodeService
import ru.velnevan.app.models.services.push_token.DeliverPushTokenService
import ru.velnevan.app.models.services.registration_flow.RegistrationFlowNavigator
import ru.velnevan.app.utils.Composer
import ru.velnevan.app.utils.SchedulerComposerFactory

/** Start-up and log-in through the app's own services, against the backend replacement in-process. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private lateinit var server: BackendServer
    private val koin get() = GlobalContext.get()

    private fun start(server: BackendServer = BackendServer()) {
        this.server = server.start()
        loadKoinModules(SIGN_IN_SERVICES)
        koin.get<HostsRepository>().changeCurrentHost(server.host)
    }

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
    }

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
        assertEquals(0xFF1565C0.toInt(), koin.get<ThemeRepository>().findColor(ColorCodes.LEAD1))
    }

    @Test
    fun aWrongCodeIsRefused() {
        start()
        val login = koin.get<LoginByPhoneService>().apply { phone = "+7 (900) 765-43-21" }
        login.sendPhone().blockingAwait()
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
        Thread.sleep(1100)

        val profile = koin.get<ProfileRepository>().loadUserProfile().blockingGet()

        assertEquals("+79001234567", profile.phone)
        assertNotEquals(expired, koin.get<UserAuthorizationService>().token)
    }

    /** Waits for servicesModule (models/services), which joins the build with the UI. */
    private object PinCodeNotYetBuilt : PinCodeService {
        override val onPinCodeConfirmedSubject: PublishSubject<Unit> = PublishSubject.create()
        override val lifecyclePinCodeServiceObserver = LifecycleEventObserver { _, _ -> }
        override fun createPinCode(pinCode: String) = Unit
        override fun checkPinCode(pinCode: String) = false
        override fun setPinCodeConfirm() = Unit
        override fun checkIsNeedEnterPinCode() = false
        override fun showPinCodeScreen() = Unit
        override fun removePinCode() = Unit
        override fun isPinCodeRequired() = false
        override fun hasPin() = false
    }

    private companion object {
        /** The lines of servicesModule and appModule that sign-in needs, until those modules build. */
        val SIGN_IN_SERVICES = module {
            factory<Composer> { SchedulerComposerFactory.android() }
            single<AppAuthorizationService>(definition = AppAuthorizationServiceDefinition)
            single<UserAuthorizationService>(definition = ServicesModuleDefinition13)
            single<LoginByPhoneService>(definition = ServicesModuleDefinition18)
            single<FlavorsProvider>(definition = ServicesModuleDefinition20)
            single<WatchOnBoardingService>(definition = WatchOnBoardingServiceFactory)
            single<NotificationsService>(definition = NotificationsServiceDefinition)
            single<AppointmentObserverService>(definition = AppointmentObserverServiceDefinition)
            single<RegistrationFlowNavigator>(definition = RegistrationFlowNavigatorDefinition)
            single<DeliverPushTokenService>(definition = DeliverPushTokenServiceDefinition)
            single<PinCodeService> { PinCodeNotYetBuilt }
        }
    }
}
