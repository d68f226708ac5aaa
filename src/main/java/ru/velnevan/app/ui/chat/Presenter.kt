/*
 * Runs a consultation chat screen by loading the consultation and initializing the chat, then
 * loading history with a one-second retry. For consultations that are not complete, it also
 * listens for smart-chat sessions and web-socket events: typing, online status and
 * end-of-consultation notices. Two fields hold the shared status. chatStatus is what the view
 * shows, and its setter pushes each change. lastKnownOnlineChatStatus is the online status that a
 * typing indicator falls back to. Two three-second timers, one reverting the opponent typing
 * indicator and one sending the user's stop-typing signal, run outside compositeDisposable and are
 * disposed in onDestroy.
 */
package ru.velnevan.app.ui.chat

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.joda.time.LocalDateTime
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.dialogs.items_popup.ItemsPopup
import ru.velnevan.app.base.files.FilePicker
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.photo_picker.camera.CameraPhotoPicker
import ru.velnevan.app.base.photo_picker.gallery.GalleryPhotoPicker
import ru.velnevan.app.models.data.chat.smart.SmartChatSessionStatus
import ru.velnevan.app.models.data.chat.smart.TsarQuestion
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.call.CallService
import ru.velnevan.app.models.services.chat.ChatService
import ru.velnevan.app.models.services.chat.SendingMessage
import ru.velnevan.app.models.services.chat.smart.SmartChatAnswer
import ru.velnevan.app.models.services.chat.smart.SmartChatService
import ru.velnevan.app.models.services.chat.ws.ChatWebSocketService
import ru.velnevan.app.models.services.chat.ws.incoming_messages.ChatStatusIncomingMessage
import ru.velnevan.app.models.services.chat.ws.incoming_messages.MessageIncomingMessage
import ru.velnevan.app.models.services.chat.ws.incoming_messages.ServiceIncomingMessage
import ru.velnevan.app.models.services.chat.ws.incoming_messages.TypingIncomingMessage
import ru.velnevan.app.models.services.confirm_appointment_cancel.ConfirmAppointmentCancelService
import ru.velnevan.app.models.services.current_consultation.CurrentConsultationHolder
import ru.velnevan.app.models.services.files.OpenFileService
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.models.services.webrtc.WebRtcService
import ru.velnevan.app.ui.chat.smart.SmartChatAnswersPopup
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.pick_my_files.PickMyFilesScreen
import ru.velnevan.app.ui.watch_image.WatchImageScreen
import ru.velnevan.app.utils.disposeIfNotNull
import ru.velnevan.app.utils.logD
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.widgets.dialog_button.MenuItemInfo
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup

/**
 * consultationId is used to load consultation info and to cancel the appointment. chatId is used
 * for chat init and history loading.
 */
class Presenter(
        view: View,
        private val consultationId: Long,
        private var chatId: Long
) : MvpPresenter<View>(view) {

    companion object {

        /**
         * 50 * 1024 * 1024 = 52,428,800 bytes. Gallery and file picks whose length is at or above
         * this are rejected, so a file of exactly 52,428,800 bytes is refused.
         */
        private const val FILE_MAX_SIZE = 50 * 1024 * 1024

        /**
         * These codes are set on the attach-menu items and compared against item.code in
         * onItemSelected, so each value only has to be distinct from the others.
         * ATTACH_MENU_ITEM_CANCEL has no branch there, so choosing it runs no action in the
         * handler.
         */
        private const val ATTACH_MENU_ITEM_CAMERA = "ATTACH_MENU_ITEM_CAMERA"
        private const val ATTACH_MENU_ITEM_FILE = "ATTACH_MENU_ITEM_FILE"
        private const val ATTACH_MENU_ITEM_GALLERY = "ATTACH_MENU_ITEM_GALLERY"
        private const val ATTACH_MENU_ITEM_CANCEL = "ATTACH_MENU_ITEM_CANCEL"
        private const val ATTACH_MENU_ITEM_MY_FILES = "ATTACH_MENU_MY_FILES"
    }

    /**
     * Each dependency comes from Koin's lazy inject() delegate and is resolved on first access.
     */
    private val chatService: ChatService by inject()
    private val callService: CallService by inject()
    private val webRtcService: WebRtcService by inject()
    private val chatWebSocketService: ChatWebSocketService by inject()
    private val profileRepository: ProfileRepository by inject()
    private val themeRepository: ThemeRepository by inject()
    private val smartChatService: SmartChatService by inject()
    private val dialogsManager: DialogsManager by inject()
    private val confirmAppointmentCancelService: ConfirmAppointmentCancelService by inject()
    private val cameraPhotoPicker: CameraPhotoPicker by inject()
    private val galleryPhotoPicker: GalleryPhotoPicker by inject()
    private val filePicker: FilePicker by inject()
    private val currentConsultationHolder: CurrentConsultationHolder by inject()
    private val openFileService: OpenFileService by inject()
    private val dateTimeFormatter: DateTimeFormatter by inject()
    private val translationsRepository: TranslationsRepository by inject()

    private val chatMessagesToPresModelMapper = ChatMessagesToPresModelMapper()

    /**
     * Holds the pending three-second timer that reverts the opponent's typing indicator. It is
     * replaced on every "started" typing event and disposed on any other typing status.
     */
    private var disposableOpponentCompleteTyping: Disposable? = null
    /**
     * Holds the pending three-second timer that sends the user's typing=false. It is restarted on
     * every non-empty keystroke.
     */
    private var disposableUserStopTyping: Disposable? = null
    /**
     * Starts as a placeholder and is replaced once history loads and on every chat-status event.
     * Its initializer reads themeRepository, so that dependency is resolved while the presenter is
     * being constructed.
     */
    private var lastKnownOnlineChatStatus: ChatStatus = ChatStatus(
            false,
            "Онлайн",
            themeRepository.findColor(ColorCodes.COLOR2)
    )

    /**
     * The status shown in the view. writing=true marks the opponent's typing indicator, and
     * chat-status events read that flag to avoid overwriting it.
     */
    private var chatStatus: ChatStatus = ChatStatus(
            false,
            "Онлайн",
            themeRepository.findColor(ColorCodes.COLOR2)
    )
        set(newStatus) {
            field = newStatus
            // The view may be null when no view is attached, and then only the field changes.
            view?.refreshOpponentStatusView(newStatus)
        }

    override fun onCreate() {
        // The smart-chat service is reset before initChat runs, so the new-session subscription
        // made during init starts from a reset service.
        smartChatService.reset()

        initChat()

        // closeChat is set to false here and back to true in onDestroy.
        chatClose(false)
    }

    override fun onDestroy() {
        // Both typing timers are held in fields rather than compositeDisposable, so they must be
        // disposed here or their callbacks could fire after the screen is gone.
        disposableOpponentCompleteTyping.disposeIfNotNull()
        disposableUserStopTyping.disposeIfNotNull()

        chatService.close()

        chatClose(true)

        super.onDestroy()
    }

    fun onChatMessageClicked(message: ChatMessagePresModel) {
        // Both image types open the image viewer by URL. Both file types open only when localFile
        // is non-null, and any other message type is just logged.
        when (message) {
            is ChatMessagePresModel.IncomingImage -> screensManager.showScreen(WatchImageScreen.newInstance(message.imageUrl))
            is ChatMessagePresModel.OutgoingImage -> screensManager.showScreen(WatchImageScreen.newInstance(message.imageUrl))

            is ChatMessagePresModel.IncomingFile -> message.localFile?.let {
                openFileService.openFile(it) {
                    // The value passed to the error callback by openFile is shown as a
                    // notification.
                    dialogsManager.showNotification(it)
                }
            }

            is ChatMessagePresModel.OutgoingFile -> message.localFile?.let {
                openFileService.openFile(it) {
                    dialogsManager.showNotification(it)
                }
            }

            else -> logD("Chat Message unknown")
        }
    }

    fun sendMessage(text: String) {
        // The typing=false signal goes out right after the message is sent.
        chatService.sendMessage(SendingMessage.buildText(text))
        chatService.notifyUserTyping(false)
    }

    fun showAttachFileMenu() {
        screensManager.showScreen(createAttachMenu())
    }

    fun onUserTyping(text: String) {
        // Empty text sends typing=false and schedules nothing. Non-empty text sends typing=true
        // and restarts the three-second stop timer. Example: keystrokes at t=0 s and t=2 s produce
        // typing=false at t=5 s.
        chatService.notifyUserTyping(text.isNotEmpty())

        if (text.isNotEmpty()) {
            scheduleSendUserStopTyping()
        }
    }

    /**
     * A failure shows an error message. The loader is hidden in doFinally on success, error and
     * disposal.
     */
    fun onTsarQuestionAnswerSelected(answerId: Long) {
        // The answer request is started from the callback passed to the loader call, so it only
        // starts once setLoadInputsLoaderVisibility invokes that callback.
        view?.setLoadInputsLoaderVisibility(true) {
            compositeDisposable.add(
                    smartChatService.sendAnswerForCurrentQuestion(SmartChatAnswer(listOf(answerId)))
                            .compose(composer.single())
                            .doFinally {
                                view?.setLoadInputsLoaderVisibility(false)
                            }
                            .subscribe({ nextQuestion ->
                                when (smartChatService.currentSessionStatus) {
                                    // A null status, LAST_QUESTION or SESSION_COMPLETED returns to
                                    // plain text input whatever nextQuestion holds.
                                    null, SmartChatSessionStatus.LAST_QUESTION, SmartChatSessionStatus.SESSION_COMPLETED -> {
                                        view?.showTextInputControl()
                                    }

                                    else -> {
                                        // A TsarQuestion shows its answers inline, and any other
                                        // question type opens SmartChatAnswersPopup.
                                        when (nextQuestion) {
                                            is TsarQuestion -> view?.showTsarQuestionInputControl(nextQuestion.answers)
                                            else -> screensManager.showScreen(SmartChatAnswersPopup())
                                        }
                                    }
                                }
                            }, {
                                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                            })
            )
        }
    }

    fun onMenuClicked() {
        // The translation keys are looked up in the cache exactly as written.
        dialogsManager.showBasicDialog(
                translationsRepository.findTranslationInCache("cancal.consultation.title"),
                translationsRepository.findTranslationInCache("cancal.consultation.description"),
                translationsRepository.findTranslationInCache("cancal.consultation.yes"),
                translationsRepository.findTranslationInCache("cancal.consultation.no")
        ) {
            // Only the yes action cancels, and every other action closes the dialog with no
            // effect.
            if (it.action == MenuItemInfo.DEFAULT_ACTION_YES) {
                cancelConsultation()
            }
        }
    }

    fun refuseCurrentSmartChatSession() {
        // The refuse request runs inside the loader callback, and the loader is hidden in
        // doFinally whatever the outcome.
        view?.setRefuseSmartChatLoaderVisibility(true) {
            compositeDisposable.add(
                    smartChatService.refuseSession()
                            .compose(composer.completable())
                            .doFinally {
                                view?.setRefuseSmartChatLoaderVisibility(false)
                            }
                            .subscribe({
                                // On success the refuse panel is hidden and plain text input
                                // replaces the smart-chat controls.
                                view?.setRefuseSmartChatPanelVisibility(false)
                                view?.showTextInputControl()
                            }, {
                                dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                            })
            )
        }
    }

    private fun initChat() {
        compositeDisposable.add(
                generateInitChatCompletable()
                        .compose(composer.completable())
                        .subscribe({
                            // The history-change subscription is made before loadChatHistory
                            // starts, and both happen only after init succeeds.
                            subscribeOnChatHistoryChanged()
                            // The cancel menu is visible only when the consultation is neither
                            // complete, active nor duty.
                            view?.setMenuVisibility(!currentConsultationHolder.getConsultation().isComplete &&
                                    !currentConsultationHolder.getConsultation().isActive && !currentConsultationHolder.getConsultation().isDuty)

                            val consultation = currentConsultationHolder.getConsultation()
                            // The ending mark is "<formatted completeDate>
                            // <chat.consultation.ended translation>" only when the consultation is
                            // complete and has a completeDate. Otherwise an empty string is
                            // passed.
                            val goalText = if (consultation.isComplete && consultation.completeDate != null) {
                                dateTimeFormatter.toHumanReadableFormat(consultation.completeDate)
                                        .plus(" " + translationsRepository.findTranslationInCache("chat.consultation.ended"))
                            } else {
                                ""
                            }
                            view?.setEndingMark(goalText)

                            // History is loaded only after init succeeds. If init fails, an error
                            // message is shown and no history is loaded.
                            loadChatHistory()
                        }, {
                            dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                        })
        )
    }

    private fun loadChatHistory() {
        // The retryWhen resubscribes one second after each failure with no limit, so a failing
        // load keeps retrying while the subscription lives.
        compositeDisposable.add(
                chatService.loadHistory(chatId)
                        .retryWhen { throwable ->
                            throwable.delay(1, TimeUnit.SECONDS)
                        }
                        .compose(composer.completable())
                        .subscribe({
                            view?.let {
                                // The title comes from the "spec" entry of the first message whose
                                // serviceData is non-empty. When no message has serviceData,
                                // chatInfo.title is used.
                                val title = if (chatService.chatInfo.messageList.any { !it.serviceData.isNullOrEmpty() }) {
                                    chatService.chatInfo.messageList.first {
                                        !it.serviceData.isNullOrEmpty()
                                    }.serviceData?.get("spec").toString()
                                } else {
                                    chatService.chatInfo.title
                                }

                                it.refreshToolbarTitle(title)
                            }

                            // The online text and color from chatInfo become the fallback status
                            // that typing indicators revert to.
                            lastKnownOnlineChatStatus = ChatStatus(
                                    false,
                                    chatService.chatInfo.onlineStatusText,
                                    parseColor(chatService.chatInfo.onlineStatusColor)
                            )

                            // Assigning through the setter makes the view show the loaded status
                            // at once.
                            chatStatus = lastKnownOnlineChatStatus
                            // Messages are shown with a flag that is true only while the
                            // consultation is not complete.
                            view?.showChatMessages(!currentConsultationHolder.getConsultation().isComplete)

                            // Completed consultations get no web-socket subscription and no
                            // text-input switch, so they stay read-only.
                            if (!currentConsultationHolder.getConsultation().isComplete) {
                                subscribeOnIncomingMessageReceived()

                                // When a smart-chat session is open, the inputs are left to the
                                // new-session and next-question flow.
                                if (!smartChatService.hasOpenedSession()) {
                                    view?.showTextInputControl()
                                    view?.setLoadInputsLoaderVisibility(false)
                                }
                            }
                        }, {
                            // errors are ignored
                        })
        )
    }

    private fun subscribeOnChatHistoryChanged() {
        // Every history change is mapped to presentation models and pushed to the view as a whole
        // list.
        compositeDisposable.add(
                chatService.onChatHistoryChangedSubject
                        .map {
                            chatMessagesToPresModelMapper.map(it)
                        }
                        .compose(composer.observable())
                        .subscribe {
                            // The toolbar title is refreshed only when some message carries
                            // serviceData. Otherwise the title set in loadChatHistory stays.
                            if (chatService.chatInfo.messageList.any { !it.serviceData.isNullOrEmpty() }) {
                                view?.run {
                                    val title = if (chatService.chatInfo.messageList.any { !it.serviceData.isNullOrEmpty() }) {
                                        chatService.chatInfo.messageList.first {
                                            !it.serviceData.isNullOrEmpty()
                                        }.serviceData?.get("spec").toString()
                                    } else {
                                        chatService.chatInfo.title
                                    }

                                    refreshToolbarTitle(title)
                                }
                            }

                            view?.refreshChatMessages(it)
                        }
        )
    }

    private fun subscribeOnSmartChatNewSessionInited() {
        // Each new session shows the inputs loader and, in its callback, requests the first
        // question.
        compositeDisposable.add(
                smartChatService.onNewSessionInitedSubject
                        .compose(composer.observable())
                        .subscribe {
                            view?.setLoadInputsLoaderVisibility(true) {
                                loadSmartChatNextQuestion()
                            }
                        }
        )
    }

    private fun subscribeOnIncomingMessageReceived() {
        compositeDisposable.add(
                chatWebSocketService.onIncomingMessageSubject
                        .compose(composer.observable())
                        .subscribe { message ->
                            when (message) {
                                is TypingIncomingMessage -> {
                                    val senderUserData = message.data.message.userId
                                    // The cached profile must exist here, because !! throws if
                                    // getProfileFromCache() returns null. Typing events from the
                                    // current user are ignored.
                                    val currentUserData = profileRepository.getProfileFromCache()!!.id

                                    if (currentUserData != null && senderUserData == currentUserData) {
                                        return@subscribe
                                    }

                                    // Status "started" shows the sender's name and middle name
                                    // joined by a space, with nulls dropped. For example, name "X"
                                    // with a null middle name shows "X". Every other status is
                                    // handled as a stop.
                                    if (message.data.message.status == "started") {
                                        chatStatus = ChatStatus(
                                                true,
                                                listOfNotNull(
                                                        message.data.message.user.name,
                                                        message.data.message.user.middleName
                                                ).joinToString(" "),
                                                themeRepository.findColor(ColorCodes.LEAD2)
                                        )
                                        // Each "started" event restarts the three-second revert
                                        // timer, so the indicator survives while events keep
                                        // arriving.
                                        refreshUserTypingView()
                                    } else {
                                        // A stop event cancels the pending revert and restores the
                                        // last known status right away.
                                        if (disposableOpponentCompleteTyping?.isDisposed != true) {
                                            disposableOpponentCompleteTyping?.dispose()
                                        }

                                        chatStatus = lastKnownOnlineChatStatus
                                    }
                                }

                                is ChatStatusIncomingMessage -> {
                                    // Status "active" is colored COLOR2, and any other status is
                                    // colored POLLAR4.
                                    val newStatusLog = ChatStatus(
                                            false,
                                            message.data.message.statusText,
                                            if (message.data.message.status == "active") {
                                                themeRepository.findColor(ColorCodes.COLOR2)
                                            } else {
                                                themeRepository.findColor(ColorCodes.POLLAR4)
                                            }
                                    )

                                    // The new status is always saved as the fallback, even while
                                    // the typing indicator is showing.
                                    lastKnownOnlineChatStatus = newStatusLog

                                    // While the opponent is typing, the indicator stays, and the
                                    // saved status appears once the timer or a stop event reverts
                                    // it.
                                    if (!chatStatus.writing) {
                                        chatStatus = lastKnownOnlineChatStatus
                                    }
                                }

                                is MessageIncomingMessage -> when (message.data.message.data.serviceMessage) {
                                    "telemed-channel" -> refreshCurrentConsultationInfo()

                                    "telemed-doctor-end-order" -> {
                                        // The end time is the device's current local time, because
                                        // the event carries no end date in this code.
                                        val goalText = dateTimeFormatter.toHumanReadableFormat(LocalDateTime.now())
                                                .plus(" " + translationsRepository.findTranslationInCache("chat.consultation.ended"))
                                        view?.setEndingMark(goalText)
                                        view?.setInputControlsVisibility(false)
                                    }

                                    "telemed-patient-end-order" -> {
                                        // A patient-side end only hides the inputs and sets no
                                        // ending mark. serviceMessage values not listed here are
                                        // ignored.
                                        view?.setInputControlsVisibility(false)
                                    }
                                }

                                is ServiceIncomingMessage -> when (message.data.message.data.serviceMessage) {
                                    "telemed-doctor-end-order" -> {
                                        // Of the service messages, only the doctor-side end is
                                        // handled, with the same ending mark and hidden inputs as
                                        // the message event.
                                        val goalText = dateTimeFormatter.toHumanReadableFormat(LocalDateTime.now())
                                                .plus(" " + translationsRepository.findTranslationInCache("chat.consultation.ended"))
                                        view?.setEndingMark(goalText)
                                        view?.setInputControlsVisibility(false)
                                    }

                                    else -> {
                                    }
                                }
                            }
                        }
        )
    }

    private fun refreshUserTypingView() {
        // isDisposed != true is also true for a null field, and then the safe call does nothing.
        if (disposableOpponentCompleteTyping?.isDisposed != true) {
            disposableOpponentCompleteTyping?.dispose()
        }

        // Example: "started" events at t=0 s and t=2 s revert the status at t=5 s.
        disposableOpponentCompleteTyping = Completable.timer(3, TimeUnit.SECONDS)
                .compose(composer.completable())
                .subscribe {
                    chatStatus = lastKnownOnlineChatStatus
                }
    }

    private fun createAttachMenu(): ItemsPopup {
        // Builds two groups: the four attachment sources, then a separate cancel group. isLast is
        // set on the last item of each group.
        val popup = ItemsPopup()

        val items = listOf(
                DialogItemsGroup(
                        items = listOf(
                                DialogItem(
                                        null,
                                        ATTACH_MENU_ITEM_MY_FILES,
                                        translationsRepository.findTranslationInCache("photo.from.local.files"),
                                        themeRepository.findColor(ColorCodes.POLLAR6)
                                ),
                                DialogItem(
                                        null,
                                        ATTACH_MENU_ITEM_CAMERA,
                                        translationsRepository.findTranslationInCache("photo.from.camera"),
                                        themeRepository.findColor(ColorCodes.POLLAR6)
                                ),
                                DialogItem(
                                        null,
                                        ATTACH_MENU_ITEM_GALLERY,
                                        translationsRepository.findTranslationInCache("photo.from.galery"),
                                        themeRepository.findColor(ColorCodes.POLLAR6)
                                ),
                                DialogItem(
                                        null,
                                        ATTACH_MENU_ITEM_FILE,
                                        translationsRepository.findTranslationInCache("photo.from.file"),
                                        themeRepository.findColor(ColorCodes.POLLAR6),
                                        isLast = true
                                )
                        )
                ),
                DialogItemsGroup(
                        items = listOf(
                                DialogItem(
                                        null,
                                        ATTACH_MENU_ITEM_CANCEL,
                                        translationsRepository.findTranslationInCache("photo.back.button"),
                                        themeRepository.findColor(ColorCodes.POLLAR5),
                                        isLast = true
                                )
                        )
                )
        )

        popup.setItems(items)

        popup.onItemSelected = { item ->
            when (item.code) {
                ATTACH_MENU_ITEM_CAMERA -> {
                    // Local video is paused before the camera opens and resumed inside the pick
                    // callback, just before the photo is sent. Camera photos skip the size limit.
                    webRtcService.pauseLocalVideo()
                    cameraPhotoPicker.pickPhoto { photoFile ->
                        webRtcService.resumeLocalVideo()
                        chatService.sendMessage(SendingMessage.buildFile(photoFile))
                    }
                }

                ATTACH_MENU_ITEM_MY_FILES -> {
                    // Files chosen from the local-files screen are handled by that screen, not by
                    // this popup.
                    screensManager.showScreen(PickMyFilesScreen())
                }

                ATTACH_MENU_ITEM_GALLERY -> galleryPhotoPicker.pickPhoto {
                    // Oversized gallery picks are dropped with a fixed Russian notification that
                    // is not looked up in translations.
                    if (it.length() >= FILE_MAX_SIZE) {
                        dialogsManager.showNotification("Размер файла превышает 50Мб")
                        return@pickPhoto
                    }
                    chatService.sendMessage(SendingMessage.buildFile(it))
                }

                // The generic file picker is invoked through pickPhoto and gets the same size
                // check as the gallery.
                ATTACH_MENU_ITEM_FILE -> filePicker.pickPhoto {
                    if (it.length() >= FILE_MAX_SIZE) {
                        dialogsManager.showNotification("Размер файла превышает 50Мб")
                        return@pickPhoto
                    }

                    chatService.sendMessage(SendingMessage.buildFile(it))
                }
            }
        }

        return popup
    }

    /**
     * This retries every second until it succeeds.
     */
    private fun loadSmartChatNextQuestion() {
        compositeDisposable.add(
                smartChatService.requestNextQuestion()
                        .retryWhen { throwable ->
                            throwable.delay(1, TimeUnit.SECONDS)
                        }
                        .compose(composer.single())
                        .doFinally {
                            // The loader is hidden after the retries end in success or after
                            // disposal.
                            view?.setLoadInputsLoaderVisibility(false)
                        }
                        .subscribe({ nextQuestion ->
                            // No question came back, so the session is over: plain text input.
                            if (!smartChatService.hasOpenedSession()) {
                                view?.showTextInputControl()
                                return@subscribe
                            }
                            // A TsarQuestion gets inline answer controls, and any other question
                            // opens the answers popup.
                            when (nextQuestion) {
                                is TsarQuestion -> {
                                    view?.showTsarQuestionInputControl(nextQuestion.answers)
                                }

                                else -> {
                                    screensManager.showScreen(SmartChatAnswersPopup())
                                }
                            }

                            // The refuse panel shows only when refuseSessionAvailability is
                            // exactly true, so null hides it.
                            view?.setRefuseSmartChatPanelVisibility(nextQuestion.refuseSessionAvailability == true)
                            // A null title leaves the panel's previous text unchanged.
                            nextQuestion.refuseSessionTitle?.let {
                                view?.setRefuseSmartChatPanelText(it)
                            }
                        }, {
                            // errors are ignored
                        })
        )
    }

    private fun cancelConsultation() {
        compositeDisposable.add(
                confirmAppointmentCancelService.cancelAppointment(consultationId)
                        .compose(composer.completable())
                        .subscribe({
                            // After a successful cancel, screens are closed back down to
                            // MainScreen.
                            screensManager.closeUntil(MainScreen::class.java)
                        }, {
                            dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                        })
        )
    }

    private fun generateInitChatCompletable(): Completable {
        // Consultation info is loaded first, so chat init depends on its success.
        return currentConsultationHolder.loadCurrentConsultationInfo(consultationId)
                .flatMapCompletable {
                    // Only incomplete consultations subscribe to smart-chat session starts.
                    // fromCallable defers that subscription until the chain is subscribed and the
                    // consultation has loaded, and it happens before chatService.init.
                    if (!it.isComplete) {
                        Completable.fromCallable { subscribeOnSmartChatNewSessionInited() }
                                .andThen(chatService.init(chatId))
                    } else {
                        chatService.init(chatId)
                    }
                }
    }

    private fun refreshCurrentConsultationInfo() {
        // only refreshes the cached consultation; result and errors are ignored
        compositeDisposable.add(
                currentConsultationHolder.loadCurrentConsultationInfo(consultationId)
                        .ignoreElement()
                        .compose(composer.completable())
                        .subscribe({ },
                        { }
                        )
        )
    }

    private fun scheduleSendUserStopTyping() {
        // Cancels any pending stop signal so that only the last keystroke's timer fires.
        disposableUserStopTyping.disposeIfNotNull()

        // Three seconds after the last non-empty keystroke, typing=false is sent.
        disposableUserStopTyping = Completable.timer(3, TimeUnit.SECONDS)
                .compose(composer.completable())
                .subscribe {
                    chatService.notifyUserTyping(false)
                }
    }

    private fun chatClose(value: Boolean) {
        // Writes the flag straight to CallService: false from onCreate and true from onDestroy.
        callService.closeChat = value
    }

}
