/*
 * Runs registration in the OMS flavour, overriding FlavorsProvider through Koin before the host
 * starts, so the app opens on the ESIA screen. Because Robolectric's WebView loads nothing,
 * signInAs fetches the URL the screen last asked for with OkHttp and posts the page's form with a
 * phone number. show replays each response to the screen's WebViewClient and answers the script it
 * evaluates with the page body as a JSON string. After sign-in the tests fill in the profile form,
 * choose a region on the drum and open the wrong-data popup. Others check that a known user goes
 * straight to PIN creation and that a page back at the server's host reloads the screen.
 */
package ru.velnevan.app.ui.registration

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService
import ru.velnevan.app.ui.lead_to_esia.LeadToEsiaPopup
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.registration.esia.EsiaRegistrationScreen
import ru.velnevan.app.ui.registration.profile_check.ProfileCheckRegistrationScreen
import ru.velnevan.app.ui.registration.select_region.SelectRegionRegistrationScreen
import ru.velnevan.app.ui.select_region.SelectRegionPopup
import ru.velnevan.app.views.EditTextWithTitleDrView
import ru.velnevan.app.views.TextViewWithTitleDrView

/**
 * ESIA sign-in and the steps after it, in the app's OMS flavour, which starts at the ESIA page.
 * Robolectric's WebView loads nothing: the test fetches the pages it is asked to load and hands
 * them to the screen's WebViewClient as the WebView would.
 */
@RunWith(RobolectricTestRunner::class)
class EsiaTest {

    /**
     * Set in startOms, which every test calls first.
     */
    private lateinit var host: AppHost
    private val koin get() = GlobalContext.get()
    /**
     * Fetches the sign-in pages directly from the server, outside the app.
     */
    private val http = OkHttpClient()

    @After
    fun tearDown() = host.close()

    private fun click(id: Int) = host.view<View>(id).performClick()

    /** Starts the app as its OMS flavour, with on-boarding already seen, on the ESIA page. */
    private fun startOms() {
        // Loaded before the AppHost starts, so the app sees the OMS flavour from its first screen.
        loadKoinModules(module {
            single<FlavorsProvider> {
                object : FlavorsProvider {
                    override fun getFlavor() = Flavor.OMS
                    override val isAboutUsVisible = false
                }
            }
        })
        koin.get<WatchOnBoardingService>().markOnBoardingAsWatched()
        host = AppHost()
        // Ready once the screen has asked its WebView for a URL, which signInAs then fetches.
        host.runUntil { host.screen is EsiaRegistrationScreen && shadowOf(host.view<WebView>(R.id.webView)).lastLoadedUrl != null }
    }

    /** What the WebView does with a page it has loaded: tells the screen, and runs the screen's script on it. */
    private fun show(response: Response) = response.use {
        val webView = host.view<WebView>(R.id.webView)
        val url = it.request.url.toString()
        // The callback from before the page events is kept, so assertNotSame proves that
        // onPageFinished evaluated a new script.
        val earlierScript = shadowOf(webView).lastEvaluatedJavascriptCallback
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        val script = shadowOf(webView).lastEvaluatedJavascriptCallback
        assertNotSame(earlierScript, script)
        // Only the text between <body> and </body> is passed on, JSON-encoded as
        // evaluateJavascript returns a string; a body of ok arrives as "ok" with quotes. body!!
        // fails if the response has no body.
        val body = it.body!!.string().substringAfter("<body>").substringBefore("</body>")
        script.onReceiveValue(Gson().toJson(body))
    }

    /** Opens the page the screen asked for and sends its form with [phone], following the redirect. */
    private fun signInAs(phone: String) {
        val url = shadowOf(host.view<WebView>(R.id.webView)).lastLoadedUrl.toHttpUrl()
        val page = http.newCall(Request.Builder().url(url).build()).execute()
        // peekBody reads the form's action without consuming the body that show reads later. It
        // looks at no more than 10 000 bytes, so the form's action must appear within them.
        val action = Regex("action=\"([^\"]+)\"").find(page.peekBody(10_000).string())!!.groupValues[1]
        show(page)
        // After the first page the WebView must be visible, since it holds the sign-in form.
        assertTrue(host.view<View>(R.id.webView).isShown)
        // The action is resolved against the page's URL, so a relative action posts back to the
        // same server. The phone in the form decides which user signs in.
        show(http.newCall(Request.Builder().url(url.resolve(action)!!).post(FormBody.Builder().add("phone", phone).build()).build()).execute())
    }

    /**
     * Finds the row of the profile list whose title matches, whether it is an editable or a
     * read-only field. Only children that are laid out are searched, so the row must be on screen;
     * first() throws otherwise.
     */
    private fun field(title: String): View = host.view<RecyclerView>(R.id.rvProfileFields).let { list ->
        (0 until list.childCount).map(list::getChildAt).first {
            (it as? EditTextWithTitleDrView)?.title == title || (it as? TextViewWithTitleDrView)?.title == title
        }
    }

    private fun profileShown() =
        host.screen is ProfileCheckRegistrationScreen && host.view<RecyclerView>(R.id.rvProfileFields).childCount > 0

    /**
     * Tapping a picker field opens another screen; Save keeps its preset value and returns to the
     * profile check.
     */
    private fun pick(title: String) {
        field(title).performClick()
        host.runUntil { host.screen !is ProfileCheckRegistrationScreen }
        click(R.id.bSave)
        host.runUntil { host.screen is ProfileCheckRegistrationScreen }
    }

    /** Scrolls a drum, as a user's swipe does, until [item] stands in its middle. */
    private fun scrollTo(drum: RecyclerView, item: String) {
        val snap = LinearSnapHelper()
        // Scrolls 8 px at a time for up to 500 steps (4000 px), and scrolls no further once the
        // snap helper's centre view shows item. If item never reaches the centre, the loop simply
        // ends.
        repeat(500) { if ((snap.findSnapView(drum.layoutManager) as? TextView)?.text != item) drum.scrollBy(0, 8) }
    }

    @Test
    fun anOmsUserSignsInThroughEsiaFillsInTheProfileAndChoosesARegionWhoseFlowRegistersThem() {
        startOms()
        signInAs("+7 900 333-44-55")
        host.runUntil { profileShown() }

        (field("Фамилия") as EditTextWithTitleDrView).input.append("Петров")
        (field("Имя") as EditTextWithTitleDrView).input.append("Пётр")
        pick("Дата рождения")
        pick("Пол")
        // The documents box is ticked before Next, and the region step follows.
        click(R.id.ivDocumentsChecker)
        click(R.id.bNext)
        host.runUntil { host.screen is SelectRegionRegistrationScreen }

        // Next stays disabled until a region has been chosen.
        assertFalse(host.view<View>(R.id.bNext).isEnabled)
        click(R.id.tvRegion)
        // oneTask as the tick runs a single task per step, so the popup is caught before its
        // regions load and Save can be checked while still hidden.
        host.runUntil(tick = host::oneTask) { host.screen is SelectRegionPopup }
        assertFalse(host.view<View>(R.id.bSave).isShown) // before the regions
        host.runUntil { host.view<RecyclerView>(R.id.rvRegions).childCount > 1 }
        assertTrue(host.view<View>(R.id.bSave).isShown)
        scrollTo(host.view(R.id.rvRegions), "Новосибирская область")
        click(R.id.bSave)
        host.runUntil { host.screen is SelectRegionRegistrationScreen && host.view<View>(R.id.bNext).isEnabled }
        click(R.id.bNext)
        host.runUntil { host.screen is CreatePinCodeScreen }

        // The server must hold the chosen region on the new user's record, and the app must count
        // the user as authorized.
        assertEquals(3L, host.server.accounts.user("79003334455").regionId)
        assertTrue(koin.get<UserAuthorizationService>().isAuthorized())
    }

    @Test
    fun aRegisteredUserSignedInThroughEsiaGoesStraightOnToCreateAPin() {
        startOms()
        // This phone belongs to a user the server already has, so the profile step is skipped.
        signInAs("+7 900 000-00-01")
        host.runUntil { host.screen is CreatePinCodeScreen }
        assertTrue(koin.get<UserAuthorizationService>().isAuthorized())
    }

    @Test
    fun theWrongDataButtonLeadsToGosuslugi() {
        startOms()
        signInAs("+7 900 333-44-55")
        host.runUntil { profileShown() }

        assertTrue(host.view<View>(R.id.bWrongData).isShown)
        click(R.id.bWrongData)
        host.runUntil { host.screen is LeadToEsiaPopup }
        click(R.id.bLead)

        val opened = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The Lead button opens the Gosuslugi site through an ACTION_VIEW intent.
        assertEquals(Uri.parse("https://www.gosuslugi.ru/"), opened.data)
    }

    @Test
    fun aPageWithoutTokensIsShownAndThePageBackAtTheAppsHostReloadsTheSignIn() {
        startOms()
        // With an empty phone the server answers with a page that carries no tokens, and the
        // screen keeps it shown in its WebView.
        signInAs("")
        host.runUntil { host.view<View>(R.id.webView).isShown }
        assertTrue(host.screen is EsiaRegistrationScreen)

        val first = host.screen
        // A page finishing at the server's own host makes the screen start over. A different
        // EsiaRegistrationScreen instance, compared by identity, shows that the screen was
        // reloaded.
        shadowOf(host.view<WebView>(R.id.webView)).webViewClient.onPageFinished(host.view(R.id.webView), "https://${host.server.host}/")
        host.runUntil { host.screen is EsiaRegistrationScreen && host.screen !== first }
    }
}
