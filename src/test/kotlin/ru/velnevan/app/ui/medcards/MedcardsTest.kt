/*
 * Exercises the medcards screens against the backend replacement, through the app's views and the
 * server's stored medcard JSON. Each test logs in, opens the medcards list from the profile tab,
 * and then acts on views by id, by their visible text, by a tap through the window, or by turning
 * the date picker's drums. It then checks the user's medcards as the server holds them.
 * createRelative fills the whole creation form and returns only once the new name is listed.
 * tearDown closes the host only if a test made one, and it stops Koin every time.
 */
package ru.velnevan.app.ui.medcards

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.ui.create_medcard.CreateMedcardScreen
import ru.velnevan.app.ui.date_picker.DatePickerPopup
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.main.medcard.MedcardScreen
import ru.velnevan.app.ui.main.medcards.MedcardsScreen
import ru.velnevan.app.ui.simptom.SymptomScreen
import ru.velnevan.app.views.EditTextWithTitleDrView
import java.io.File

/** Medcards, from the profile tab, against the backend replacement: the catalogue's demo user holds her own medcard. */
@RunWith(RobolectricTestRunner::class)
class MedcardsTest {

    private lateinit var host: AppHost
    /**
     * Read anew on each use, so it reaches whatever Koin context the current app started.
     */
    private val koin get() = GlobalContext.get()

    @After
    fun tearDown() {
        // A test that fails before logIn leaves host unset, and close would then throw.
        if (::host.isInitialized) host.close()
        // Clears the global Koin context so the next test's app can start its own.
        stopKoin()
    }

    private fun logIn() {
        host = AppHost.loggedIn()
    }

    private fun openMedcards() {
        logIn()
        click(R.id.tProfile)
        // The medcards row sits inside the profile screen, so it is clicked only once it is shown.
        host.runUntil { host.screen!!.view?.findViewById<View>(R.id.vgMedcars)?.isShown == true }
        click(R.id.vgMedcars)
        host.runUntil { host.screen is MedcardsScreen && find("Анна Демидова") != null }
    }

    private val medcards get() = host.server.accounts.user("79000000001").medcards.values

    private fun click(id: Int) {
        host.view<View>(id).performClick()
        host.runUntil { true }
    }

    /** Taps the middle of [id] as a finger does: what lies there on the window gets the touch. */
    private fun tap(id: Int) {
        host.tap(host.view(id))
        host.runUntil { true }
    }

    /** Clicks the clickable row that shows [text]. */
    private fun click(text: String) {
        host.runUntil { find(text) != null }
        // Walks up from the text's view to the nearest ancestor with a click listener; first
        // throws if none of them has one.
        generateSequence(find(text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        host.runUntil { true }
    }

    /** The view that shows [text] on the screen or popup on top. */
    private fun find(text: String): View? = host.screen?.view?.let { findText(it, text) }

    /**
     * Searches depth first in child order and returns the first shown TextView whose text equals
     * the given text exactly.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Appends to what the field already holds rather than replacing it.
     */
    private fun type(id: Int, text: String) = host.view<EditTextWithTitleDrView>(id).input.append(text)

    /** Creates the medcard of a relative born today (unless [birthday] picks another day), from the medcards list, choosing their sex and relationship from the drums. */
    private fun createRelative(name: String, patronymic: String, surname: String, sex: String, relationship: String,
                               birthday: () -> Unit = { host.pick(R.id.tvBirthday) }) {
        click(R.id.ivAddMedcard)
        host.runUntil { host.screen is CreateMedcardScreen }
        type(R.id.etName, name)
        type(R.id.etLastName, patronymic)
        birthday()
        host.pick(R.id.tvGender, sex)
        host.pick(R.id.tvRelationship, relationship)
        type(R.id.etAddress, "Москва")
        assertFalse(host.view<View>(R.id.bReady).isEnabled) // the surname is still empty
        type(R.id.etSurname, surname)
        assertTrue(host.view<View>(R.id.bReady).isEnabled)
        // A tap goes through the window's hit testing, so anything lying over the button would get
        // the touch instead.
        tap(R.id.bReady)
        click("Create the medcard")
        host.runUntil { host.screen is MedcardsScreen && find("$name $surname") != null }
    }

    @Test
    fun aMedcardIsCreatedGetsAPhotoFromTheGalleryAndIsDeleted() {
        openMedcards()
        createRelative("Мария", "Ивановна", "Петрова", "Женский", "Дочь")
        val daughter = medcards.single { it.get("name").asString == "Мария" }
        // Expects lastName, middleName, birthday, relationship name, then genderId; Женский is
        // stored as genderId "2".
        assertEquals(listOf("Петрова", "Ивановна", LocalDate.now().toString(), "Дочь", "2"),
            listOf("lastName", "middleName", "birthday").map { daughter.get(it).asString } +
                daughter.getAsJsonObject("relationship").get("name").asString + daughter.get("genderId").asString)

        click("Мария Петрова")
        host.runUntil { host.screen is MedcardScreen && find("Петрова Мария\nИвановна") != null }
        // Granted before the avatar is tapped, so choosing the gallery goes straight to the
        // picker.
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(R.id.ivAvatar)
        click("Choose from the gallery")
        val picture = File.createTempFile("daughter", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val gallery = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        // Hands back the temp file as the gallery's answer; daughter is the server's own object,
        // so the poll below sees the upload land.
        shadowOf(host.activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // Holds only once photo is set: an absent key gives null, and a JSON null gives true.
        host.runUntil { daughter.get("photo")?.isJsonNull == false }
        assertTrue(daughter.get("photo").asString.endsWith(".png"))

        host.runUntil { host.screen is MedcardScreen }
        click(R.id.bEdit)
        click("Delete the medcard")
        host.runUntil { host.screen is MedcardsScreen && find("Мария Петрова") == null }
        assertEquals(listOf("Анна"), medcards.map { it.get("name").asString })
    }

    /** Turns the date picker's [drum] until [item] stands in its middle, passing the rows between as a finger does. */
    private fun turn(drum: Int, item: String) {
        // Turning ends on the pass that finds the row. That pass also scrolls by the difference
        // between the row's centre and the list's centre.
        val list = host.view<RecyclerView>(drum)
        var up = true
        host.runUntil {
            val row = (0 until list.childCount).map(list::getChildAt).firstOrNull { (it as? TextView)?.text?.toString() == item }
            // With a list 300 high and a row from 200 to 260, this scrolls by (200 + 260 - 300) /
            // 2 = 80, which brings the row's centre from 230 to 150, the middle.
            if (row != null) list.scrollBy(0, (row.top + row.bottom - list.height) / 2)
            else {
                // Searches upward first, a third of the list at a time, and turns back down once
                // the top is reached.
                if (!list.canScrollVertically(if (up) -1 else 1)) up = !up
                list.scrollBy(0, if (up) -list.height / 3 else list.height / 3)
            }
            row != null
        }
        host.step()
    }

    @Test
    fun theBirthdaysDrumsKeepToTheHundredYearsUpToToday() {
        openMedcards()
        // Month names come from the app's own formatter, so they match the drum's text.
        val month = { number: Int -> koin.get<DateTimeFormatter>().toHumanReadableMonth(number) }
        createRelative("Пётр", "Ильич", "Петров", "Мужской", "Отец") {
            // Today is 15 June 2026: the first year, 1926, starts on 15 June.
            DateTimeUtils.setCurrentMillisFixed(DateTime(2026, 6, 15, 12, 0).millis)
            click(R.id.tvBirthday)
            host.runUntil { host.screen is DatePickerPopup }
            // Lets the popup lay out its drums before they are read.
            host.step()
            turn(R.id.rvMonths, month(5))
            turn(R.id.rvDays, "31")
            // 31 May becomes 30 June, the first year's first month's last day.
            turn(R.id.rvYears, "1926")
            turn(R.id.rvMonths, month(12))
            turn(R.id.rvMonths, month(6))
            turn(R.id.rvDays, "20")
            click(R.id.bSave)
            // The clock goes back to system time before anything else runs, so later steps and
            // tests are unaffected.
            DateTimeUtils.setCurrentMillisSystem()
            host.runUntil { host.screen is CreateMedcardScreen }
        }
        // The saved birthday is the drums' last positions: year 1926, month 6 and day 20.
        assertEquals("1926-06-20", medcards.single { it.get("name").asString == "Пётр" }.get("birthday").asString)
    }

    @Test
    fun theOwnMedcardShowsItsConclusionsAndCannotBeDeleted() {
        openMedcards()
        click("Анна Демидова")
        host.runUntil { host.screen is MedcardScreen && find("Педиатр, Лебедев Павел Андреевич") != null }
        assertTrue(host.texts().none { "null" in it }) // the own medcard's name
        // Deleting is reached only through bEdit, so a hidden bEdit leaves the own medcard
        // undeletable.
        assertFalse(host.view<View>(R.id.bEdit).isShown)
    }

    @Test
    fun theMedcardChosenForTheSymptomCheckerBecomesCurrent() {
        openMedcards()
        createRelative("Иван", "Петрович", "Петров", "Мужской", "Отец")
        click(R.id.bBack)
        host.runUntil { host.screen is MainScreen }
        click(R.id.tSignUp)
        click("Проверка симптомов")
        host.runUntil { find("Иван Петров") != null }
        assertFalse(host.view<View>(R.id.pbLoader).isShown) // no medcard is being made current
        click("Иван Петров")
        host.runUntil { host.screen is SymptomScreen }

        val father = medcards.single { it.get("name").asString == "Иван" }
        assertEquals("Отец", father.getAsJsonObject("relationship").get("name").asString)
        // Choosing Иван for the symptom checker makes his medcard the only current one.
        assertEquals(listOf("Иван"), medcards.filter { it.get("current").asBoolean }.map { it.get("name").asString })
        val url = shadowOf(host.view<WebView>(R.id.wvSimptom)).lastLoadedUrl
        // gender=1 is Мужской, and age=0 holds because createRelative picks today as the birthday;
        // the URL is the failure message.
        assertTrue(url, url.contains("user_id=${father.get("id").asLong}&gender=1&age=0"))
    }
}
