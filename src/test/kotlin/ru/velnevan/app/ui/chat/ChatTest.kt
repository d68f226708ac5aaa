/*
 * Drives the chat screens through the app's real UI under Robolectric and checks the outcome both
 * on screen and in the server's chat room 101, which records messages, open sockets, questionnaire
 * answers and doctor requests. Each test waits on `host.runUntil` predicates instead of sleeping,
 * so every click comes only after the view it needs exists. The helpers build on one another:
 * `openChat` reaches the chat, `chat()`, `popup()` and `shown()` locate it, and `send`, `attach`
 * and `answerPopup` act on it. One test skips the UI and drives the socket and chat services
 * straight from the Koin container.
 */
package ru.velnevan.app.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.google.gson.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.services.chat.ChatService
import ru.velnevan.app.models.services.chat.SendingMessage
import ru.velnevan.app.models.services.chat.ws.ChatWebSocketConnectionStatus
import ru.velnevan.app.models.services.chat.ws.ChatWebSocketService
import ru.velnevan.app.models.data.chat_assistant.repository.cache.ChatAssistantCacheDataSource
import ru.velnevan.app.ui.chat.smart.SmartChatAnswersPopup
import ru.velnevan.app.ui.pick_my_files.PickMyFilesScreen
import ru.velnevan.app.ui.consultation_details.ConsultationDetailsScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.main.chat_assistant.ChatMainFragment
import ru.velnevan.app.ui.order_document.ConsultationDocumentScreen
import ru.velnevan.app.ui.clinic.ClinicsScreen
import ru.velnevan.app.ui.doctors.DoctorsScreenWidgets
import ru.velnevan.app.ui.confirm_create_appeal.ConfirmCreateAppealPopup
import ru.velnevan.app.ui.create_appeal.CreateAppealScreen
import ru.velnevan.app.ui.confirm_create_order.ConfirmCreateOrderPopup
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * The chats, against the backend replacement: the demo user's consultation 101 with Соколова is
 * today; its chat opens with the catalogue's questionnaire; the server answers as the doctor and as
 * the assistant.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * Each test gets its own logged-in host, and `tearDown` closes it after every test, including
     * failed ones.
     */
    private val host = AppHost.loggedIn()
    /** The host, where a fragment's own `host` would hide it. */
    private val app get() = host
    /**
     * A getter, so each read looks up the server's current room, and `getValue` throws if the
     * server holds no room 101.
     */
    private val room get() = host.server.chat.rooms.getValue(101L)

    @After
    fun tearDown() = host.close()

    /** My notes → the consultation with Соколова → its chat, after accepting its document. */
    private fun openChat() {
        host.view<View>(R.id.tMyNotes).performClick()
        // Each `runUntil` step repeats its check until it returns true, so the click waits for the
        // row to appear instead of failing on the first frame.
        host.runUntil { host.clickListed("Соколова Ирина Олеговна") }
        host.runUntil { host.screen is ConsultationDetailsScreen && host.view<View>(R.id.bOpenChat).isShown }
        host.view<View>(R.id.bOpenChat).performClick()
        host.runUntil { host.screen is ConsultationDocumentScreen && host.view<View>(R.id.bAccept).isShown }
        host.view<View>(R.id.bAccept).performClick()
        // The chat is searched among all fragments rather than as `host.screen`, because the
        // questionnaire popup may already cover it.
        host.runUntil { host.fragments().any { it is ChatScreen } }
    }

    /** The chat opens with the questionnaire: the user closes it and declines it. */
    private fun openChatAndDeclineTheQuestionnaire() {
        openChat()
        // The questionnaire popup is dismissed by tapping its shadow, and the decline button in
        // the chat is pressed only after the popup is gone.
        host.runUntil { popup() != null }
        popup()!!.requireView().findViewById<View>(R.id.vShadow).performClick()
        host.runUntil { popup() == null }
        chat().findViewById<View>(R.id.bRefuseSmartChat).performClick()
    }

    /**
     * Matches either the consultation chat or the assistant tab's chat, whichever comes first. It
     * throws if neither has been added or its view isn't created, so call it only once a chat is
     * open.
     */
    private fun chat(): View = host.fragments().first { it is ChatScreen || it is ChatMainFragment }.requireView()

    /**
     * Only a resumed popup counts, so a popup that is being dismissed but is still in the fragment
     * list already reads as null.
     */
    private fun popup(): SmartChatAnswersPopup? = host.fragments().filterIsInstance<SmartChatAnswersPopup>().firstOrNull { it.isResumed }

    /**
     * Looks only inside the chat's view, so the same text in a popup or elsewhere on screen
     * doesn't count.
     */
    private fun shown(text: String) = text in host.texts(chat())

    private fun send(text: String) {
        // The input may be hidden or not yet created, since during the questionnaire its answers
        // take the input's place, so this waits for it to be shown first.
        host.runUntil { chat().findViewById<View>(R.id.etInput)?.isShown == true }
        chat().findViewById<EditText>(R.id.etInput).setText(text)
        chat().findViewById<View>(R.id.ivSend).performClick()
    }

    /** Attach → [item] of the menu; the system's picker hands back [file]. */
    private fun attach(item: String, file: File) {
        chat().findViewById<View>(R.id.ivAttach).performClick()
        host.runUntil { host.clickRow(item) }
        var picker: ShadowActivity.IntentForResult? = null
        host.runUntil {
            // Drains the started-for-result queue until it finds a picker intent; any other
            // intents taken on the way are dropped.
            picker = generateSequence { shadowOf(host.activity).nextStartedActivityForResult }
                .firstOrNull { it.intent.action in listOf(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, Intent.ACTION_OPEN_DOCUMENT) }
            picker != null
        }
        shadowOf(host.activity).receiveResult(picker!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun answerPopup(title: String, answer: SmartChatAnswersPopup.() -> Unit) {
        // A question shows its title in one of two views, so either match counts.
        host.runUntil { popup()?.view?.findViewById<android.widget.TextView>(R.id.tvNoBackQuestionTitle)?.text?.toString() == title ||
            popup()?.view?.findViewById<android.widget.TextView>(R.id.tvQuestionTitle)?.text?.toString() == title }
        // The answer fragment must be resumed before the lambda runs, or its views may not be
        // there to type into or click.
        host.runUntil { popup()!!.childFragmentManager.findFragmentById(R.id.vgAnswersContainer)?.isResumed == true }
        // The lambda runs with the popup as receiver, so its `requireView()` and `next()` act on
        // the popup.
        popup()!!.answer()
    }

    private fun SmartChatAnswersPopup.next() = requireView().findViewById<View>(R.id.bNext).performClick()

    @Test
    fun theDoctorAnswersTextsAndTheChatTakesAPhotoAndAFile() {
        // Storage read permission is granted through the shadow application before the chat opens,
        // ahead of the two attachments below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        openChatAndDeclineTheQuestionnaire()
        send("Болит горло")
        // Waits for both the user's message and the server's reply as the doctor.
        host.runUntil { shown("Болит горло") && shown("Здравствуйте! Опишите, пожалуйста, как давно это началось.") }
        // The doctor read it: the message shows the read mark.
        host.runUntil { chat().findViewById<View>(R.id.ivStatusReceived)?.isShown == true }

        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "picked").apply { mkdirs() }
        // The gallery pick carries real PNG bytes, copied from the stub backend's file through a
        // path relative to the test's working directory.
        attach("Choose from the gallery", File(dir, "throat.png").apply { writeBytes(File("stubs/backend/files/card-doctors.png").readBytes()) })
        attach("Choose a document", File(dir, "analysis.pdf").apply { writeText("%PDF-1.4 analysis") })
        // Every message in the room is read as having a `file` key that is JSON null for plain
        // texts, so exactly two non-null entries means both attachments arrived.
        host.runUntil { room.messages.count { !it.get("file").isJsonNull } == 2 && shown("analysis.pdf") }
        // The order checks that the gallery image was sent before the document, as they were
        // attached.
        assertEquals(listOf("throat.png", "analysis.pdf"),
            room.messages.filter { !it.get("file").isJsonNull }.map { it.getAsJsonObject("file").get("name").asString })
    }

    @Test
    fun aSocketConnectedRightAfterADisconnectCarriesTexts() {
        // Accepting the document opens the chat twice: the first screen's close comes between the
        // two connects, while its socket is still closing.
        val socket = GlobalContext.get().get<ChatWebSocketService>()
        // The token is fetched synchronously, and `data!!` throws if the response carries no data.
        val token = GlobalContext.get().get<DocApi>().getChatToken(101L).blockingGet().data!!.token
        socket.connect(101L, token)
        host.runUntil { socket.connectionStatus == ChatWebSocketConnectionStatus.CONNECTED }
        // Reconnects at once, without waiting for the disconnect to finish, which is the case the
        // comment above describes.
        socket.disconnect()
        socket.connect(101L, token)
        // The text goes through the chat service rather than the socket, so it proves the second
        // connection carries messages.
        GlobalContext.get().get<ChatService>().sendMessage(SendingMessage.buildText("Болит горло"))
        host.runUntil { room.messages.any { it.get("message") == JsonPrimitive("Болит горло") } }
        socket.disconnect()
        // An empty socket list means the server has seen every connection close.
        host.runUntil { room.sockets.isEmpty() }
        // Or the close comes while the first connect is still opening its socket: one socket at most stays open.
        socket.onConnectionStateChangedSubject.filter { it == ChatWebSocketConnectionStatus.CONNECTING }.take(1)
            .subscribe { socket.disconnect(); socket.connect(101L, token) }
        // The subscription above fires on this connect's first CONNECTING and starts a nested
        // disconnect and connect. `take(1)` keeps the nested connect's own CONNECTING from setting
        // off the same thing again.
        socket.connect(101L, token)
        host.runUntil { socket.connectionStatus == ChatWebSocketConnectionStatus.CONNECTED && room.sockets.isNotEmpty() }
        socket.disconnect()
        // No socket may outlive the disconnect, including one left over from the interrupted first
        // connect.
        host.runUntil { room.sockets.isEmpty() }
    }

    @Test
    fun aFileFromMyFilesIsAttachedToTheChat() {
        openChatAndDeclineTheQuestionnaire()
        host.runUntil { chat().findViewById<View>(R.id.ivAttach)?.isShown == true }
        chat().findViewById<View>(R.id.ivAttach).performClick()
        host.runUntil { host.clickRow("My files") }
        // The row is clicked only once the file-picking screen is on top, because both checks
        // share one predicate.
        host.runUntil { host.screen is PickMyFilesScreen && host.clickRow("Therapist's conclusion.png") }
        host.view<View>(R.id.bSend).performClick()
        host.runUntil { host.screen is ChatScreen && room.messages.any { !it.get("file").isJsonNull } }
        // `single` also fails if more than one file message was sent. The stored name is expected
        // without the `.png` shown in the list row.
        assertEquals("Therapist's conclusion", room.messages.single { !it.get("file").isJsonNull }.getAsJsonObject("file").get("name").asString)
    }

    @Test
    fun theSmartChatAsksEachKindOfQuestionInTurn() {
        // The questionnaire is not declined here, so it runs to the end.
        openChat()
        answerPopup("Что вас беспокоит?") {
            requireView().findViewById<EditText>(R.id.etText).setText("Кашель и температура")
            next()
        }
        answerPopup("Как давно?") { app.clickRow("Больше недели", requireView()) }
        // Temperature and pressure are passed with Next and no input, and the server stores their
        // preset values, "36,6" and "120/80", as the map below expects.
        answerPopup("Какая температура?") { next() }
        answerPopup("Какое давление?") { next() }
        answerPopup("Что ещё есть?") {
            // Each multi-choice click has its own wait, and the two picks come back joined as
            // "Кашель, Насморк".
            app.runUntil { app.clickRow("Кашель", requireView()) }
            app.runUntil { app.clickRow("Насморк", requireView()) }
            next()
        }
        // The popup closes; the last question is asked in the chat, its answers in place of the input.
        host.runUntil { popup() == null && shown("Кашель, Насморк") && shown("Принимаете ли вы сейчас лекарства?") }
        // The last answer is a row inside the chat view, not in a popup.
        host.runUntil { host.clickRow("Нет", chat()) }
        // A null question means the server has nothing left to ask.
        host.runUntil { room.question == null }
        // The keys 1 to 6 follow the order in which the questions were asked.
        assertEquals(mapOf(1L to "Кашель и температура", 2L to "Больше недели", 3L to "36,6", 4L to "120/80", 5L to "Кашель, Насморк", 6L to "Нет"),
            room.answers)

        // The questionnaire is over: the chat takes text again, and no longer offers to decline it.
        send("Кашель сухой")
        host.runUntil { shown("Кашель сухой") && shown("Здравствуйте! Опишите, пожалуйста, как давно это началось.") }
        // The decline container is expected to be hidden once all answers are in.
        assertFalse(chat().findViewById<View>(R.id.vgRefuseSmartChatContainer).isShown)
    }

    @Test
    fun theAssistantTabConfirmsARequestForADoctorAndChats() {
        // The main screen loads the user's assistant chat (assistant/chatData) once signed in.
        host.runUntil { GlobalContext.get().get<ChatAssistantCacheDataSource>().getChatAssistant() != null }
        // Home's clinics card (its dr:// link comes back to MainActivity) → a clinic → its doctors,
        // whose help card takes a request for a doctor.
        host.openHomeCard("Клиники")
        host.runUntil { host.clickRow("Анна Демидова") }
        host.runUntil { host.screen is ClinicsScreen }
        host.view<View>(R.id.bList).performClick()
        host.runUntil { host.clickRow("Клиника на Арбате") }
        host.runUntil { host.screen is DoctorsScreenWidgets && host.clickListed("Поможем найти врача") }
        host.runUntil { host.screen is CreateAppealScreen && host.clickRow("11:00 - 14:00") }
        host.view<EditText>(R.id.etDoctorName).setText("Соколов")
        host.view<View>(R.id.bApprove).performClick()
        host.runUntil { host.screen is ConfirmCreateAppealPopup && "Клиника на Арбате" in host.texts() }
        host.runUntil { host.clickRow("Confirm") }
        // The confirmation text carries today's date as two-digit day, two-digit month and
        // four-digit year, so the expected message is built from the test's own clock.
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        host.runUntil { host.screen is MainScreen && host.fragments().any { it is ChatMainFragment } && shown("Заявка принята: $today, 11:00-14:00") }
        // Exactly one doctor request must exist, with clinic "1" and doctor "Соколов" read as
        // strings.
        assertEquals(listOf("1", "Соколов"), listOf("clinicId", "doctor").map { host.server.chat.doctorRequests.single().get(it).asString })

        send("Нужен терапевт")
        host.runUntil { shown("Нужен терапевт") && shown("Сейчас подберу врача и время.") }

        // The assistant offers the order of a slot that fits the request (Соколов, 11:00 at the
        // clinic, 2000 ₽) for payment; the gateway takes it only once the user is marked paid.
        val user = host.server.accounts.user("79000000001")
        host.server.payments.bind(user.id)
        host.runUntil { host.clickListed("Оплатить", chat(), dy = -300) }
        host.runUntil { host.screen is SelectBankCardScreen && "2000 ₽" in host.texts() && host.view<View>(R.id.bNext).isEnabled }
        host.view<View>(R.id.bNext).performClick()
        host.runUntil { host.screen is ConfirmCreateOrderPopup && "Соколов Иван Петрович" in host.texts().joinToString() }
        host.runUntil { host.clickRow("Confirm") }
        // The first confirm is expected to fail with the server's not-paid error while the user is
        // not yet marked paid.
        host.runUntil { host.errorShown()?.contains("Заказ не оплачен") == true }
        // The failed payment must leave no order for the user.
        assertNull(host.server.doctors.orders[user.id])
        host.server.payments.paidUsers += user.id
        // After the user is marked paid, the order info is shown again and confirmed a second
        // time.
        host.runUntil { host.view<View>(R.id.vgOrderInfoContainer).isShown }
        host.runUntil { host.clickRow("Confirm") }
        host.runUntil { host.view<View>(R.id.vgBookResults).isShown }
        // `getValue` throws if the user has no order list, and `single` fails unless exactly one
        // order was made.
        val order = host.server.doctors.orders.getValue(user.id).single()
        assertEquals(listOf(1L, 1L, 2000L), listOf("doctorId", "clinicId", "price").map { order.get(it).asLong })
    }
}
