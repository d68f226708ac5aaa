/*
 * Runs the assistant chat screen. It links the view to the chat service, its websocket stream, a
 * WebRTC session and the consultation holder. onCreate starts a chain that loads consultation
 * info, starts WebRTC and then the chat, retrying until all three succeed. After that it
 * subscribes to history changes, loads the history, and only then listens for websocket events and
 * shows the text input. Typing state is reported to the service and cleared by a three-second
 * timer. The attach menu sends picked photos or files as file messages, and onDestroy closes
 * everything it opened.
 */
package ru.velnevan.app.ui.main.chat_assistant

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.koin.core.component.inject
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.dialogs.items_popup.ItemsPopup
import ru.velnevan.app.base.files.FilePicker
import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.photo_picker.camera.CameraPhotoPicker
import ru.velnevan.app.base.photo_picker.gallery.GalleryPhotoPicker
import ru.velnevan.app.models.data.chat_assistant.ChatAssistant
import ru.velnevan.app.models.data.chat_assistant.repository.ChatAssistantRepository
import ru.velnevan.app.models.data.chat_assistant.repository.cache.ChatAssistantCacheDataSource
import ru.velnevan.app.models.data.profile.repository.ProfileRepository
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.chat_assistant.ChatAssistantService
import ru.velnevan.app.models.services.chat_assistant.SendingMessage
import ru.velnevan.app.models.services.chat_assistant.ws.ChatAssistantWebSocketService
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.ChatAssistantStatusIncomingMessage
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.MessageIncomingMessageAssistant
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.ServiceIncomingMessageAssistant
import ru.velnevan.app.models.services.chat_assistant.ws.incoming_messages.TypingIncomingMessageAssistant
import ru.velnevan.app.models.services.current_consultation.CurrentConsultationHolder
import ru.velnevan.app.models.services.files.OpenFileService
import ru.velnevan.app.models.services.notifications_service.NotificationsService
import ru.velnevan.app.models.services.webrtc.WebRtcService
import ru.velnevan.app.ui.pick_my_files.PickMyFilesScreen
import ru.velnevan.app.ui.select_bank_card.SelectBankCardScreen
import ru.velnevan.app.ui.watch_image.WatchImageScreen
import ru.velnevan.app.utils.disposeIfNotNull
import ru.velnevan.app.utils.logD
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.DialogItemsGroup

class Presenter(view: View) : MvpPresenter<View>(view) {

    private val webRtcService by inject<WebRtcService>()
    private val chatAssistantService by inject<ChatAssistantService>()
    private val chatAssistantWebSocketService by inject<ChatAssistantWebSocketService>()
    private val profileRepository by inject<ProfileRepository>()
    private val themeRepository by inject<ThemeRepository>()
    private val dialogsManager by inject<DialogsManager>()
    private val cameraPhotoPicker by inject<CameraPhotoPicker>()
    private val galleryPhotoPicker by inject<GalleryPhotoPicker>()
    private val filePicker by inject<FilePicker>()
    private val currentConsultationHolder by inject<CurrentConsultationHolder>()
    private val openFileService by inject<OpenFileService>()
    private val translationsRepository by inject<TranslationsRepository>()
    private val chatAssistantCacheDataSource by inject<ChatAssistantCacheDataSource>()
    private val chatAssistantRepository by inject<ChatAssistantRepository>()
    private val chatMessagesToPresModelMapper = ChatMessagesToPresModelMapper()
    /**
     * Read once from the cache when the presenter is built. When it is null, every chat and
     * consultation id below falls back to 0.
     */
    private var chatAssistant: ChatAssistant? = chatAssistantCacheDataSource.getChatAssistant()
    /**
     * Holds the pending three-second stop-typing timer. Each keystroke replaces it, and onDestroy
     * disposes it.
     */
    private var disposableUserStopTyping: Disposable? = null
    private var disposableOpponentCompleteTyping: Disposable? = null

    private val notificationsService by inject<NotificationsService>()

    /**
     * The notifications service is told that no assistant is present before the chat starts to
     * initialise.
     */
    override fun onCreate() {
        notificationsService.onAssistantExistenceChanged.onNext(false)
        initChat()
    }

    /**
     * Marks the chat closed and cancels both timers before closing the chat service and WebRTC.
     * This keeps a late timer from calling the chat service after it has been closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        chatAssistantRepository.setChatOpen(false)
        disposableOpponentCompleteTyping.disposeIfNotNull()
        disposableUserStopTyping.disposeIfNotNull()
        chatAssistantService.closeChatAssistant()
        webRtcService.close()
    }

    /**
     * Images open a viewer by URL. Files open only when a local copy exists, and open errors
     * appear as a notification. A payment button opens card selection with only its orderId. Any
     * other message is just logged.
     */
    fun onChatMessageClicked(message: ChatMessagePresModel) {
        when (message) {
            is ChatMessagePresModel.OutgoingImage -> {
                screensManager.showScreen(WatchImageScreen.newInstance(message.imageUrl))
            }
            is ChatMessagePresModel.IncomingImage -> {
                screensManager.showScreen(WatchImageScreen.newInstance(message.imageUrl))
            }
            is ChatMessagePresModel.IncomingFile -> {
                // When a file message has no local copy, a tap does nothing.
                message.localFile?.let { localFile ->
                    openFileService.openFile(localFile) { error ->
                        dialogsManager.showNotification(error)
                    }
                }
            }
            is ChatMessagePresModel.OutgoingFile -> {
                message.localFile?.let { localFile ->
                    openFileService.openFile(localFile) { error ->
                        dialogsManager.showNotification(error)
                    }
                }
            }
            is ChatMessagePresModel.PaymentButton -> {
                screensManager.showScreen(
                    SelectBankCardScreen.newInstance(
                        null,
                        null,
                        message.orderId
                    )
                )
            }
            else -> logD("Chat Message unknown")
        }
    }

    /**
     * Sends the text and then clears the typing indicator. A stop-typing timer started earlier
     * keeps running, so a second "not typing" signal may follow within three seconds.
     */
    fun sendMessage(text: String) {
        chatAssistantService.sendMessage(SendingMessage.buildText(text))
        chatAssistantService.notifyUserTyping(false)
    }

    fun showAttachFileMenu() {

        screensManager.showScreen(createAttachMenu())

    }

    /**
     * Each input change reports typing as true when the text is non-empty. A non-empty change also
     * restarts the timer. For example, typing "a" at 0 s and "ab" at 2 s sends "not typing" at 5
     * s. Clearing the field sends false at once and leaves any timer in place.
     */
    fun onUserTyping(text: String) {
        chatAssistantService.notifyUserTyping(text.isNotEmpty())
        if (text.isNotEmpty()) {
            scheduleSendUserStopTyping()
        }
    }

    private fun initChat() {
        // Retries every second until the chat is initialized
        compositeDisposable.add(generateInitChatCompletable()
            .compose(composer.completable())
            .retryWhen { it.delay(1L, TimeUnit.SECONDS) }
            .subscribe({
                // Reached only after consultation info, WebRTC and chat init have all completed.
                // The history-change subscription is attached before the history request is made.
                subscribeOnChatHistoryChanged()
                chatAssistantRepository.setChatOpen(true)
                currentConsultationHolder.getConsultation()
                loadChatHistory()
            }, {
            }))
    }

    /**
     * The history request is retried every second on error, using chat id 0 when no assistant is
     * cached. Websocket handling and the text input start only after the history has loaded, so
     * the user cannot type before that.
     */
    private fun loadChatHistory() {
        compositeDisposable.add(chatAssistantService.loadHistoryChatAssistant(chatAssistant?.chatId ?: 0)
            .retryWhen { it.delay(1L, TimeUnit.SECONDS) }
            .compose(composer.completable())
            .subscribe({
                view?.showChatMessages(true)
                subscribeOnIncomingMessageReceived()
                view?.showTextInputControl()
            }, { }))
    }

    /**
     * Each emission is mapped to the full list of presentation messages, and the view redraws from
     * that whole list.
     */
    private fun subscribeOnChatHistoryChanged() {
        compositeDisposable.add(chatAssistantService.onChatAssistantHistoryChangedSubject
            .map { chatMessagesToPresModelMapper.map(it) }
            .compose(composer.observable())
            .subscribe { allMessagesList ->
                view?.refreshChatMessages(allMessagesList)
            })
    }

    /**
     * Reacts to websocket events while the screen lives. A typing event from another user whose
     * status is not "started" disposes the completion timer. A message event carrying
     * "telemed-channel" reloads consultation info. Other service values and status events lead to
     * no action here.
     */
    private fun subscribeOnIncomingMessageReceived() {
        compositeDisposable.add(chatAssistantWebSocketService.onIncomingMessageSubject
            .compose(composer.observable())
            .subscribe { message ->
                when (message) {
                    is TypingIncomingMessageAssistant -> {
                        if (message.data.message.userId != profileRepository.getProfileFromCache()!!.id && message.data.message.status != "started") {
                            if (disposableOpponentCompleteTyping?.isDisposed != true) {
                                disposableOpponentCompleteTyping?.dispose()
                            }
                        }
                    }
                    is ChatAssistantStatusIncomingMessage -> {

                    }
                    is MessageIncomingMessageAssistant -> {

                        // The nested data path selects the service marker. Ordinary chat messages
                        // reach the screen through the history subject, not through this branch.
                        val serviceMessage = message.data.message.data.serviceMessage
                        when (serviceMessage) {
                            "telemed-channel" -> {
                                refreshCurrentConsultationInfo()
                            }
                            "telemed-patient-end-order" -> {
                            }
                        }
                    }
                    is ServiceIncomingMessageAssistant -> {
                        val serviceMessage = message.data.message.data.serviceMessage
                        when (serviceMessage) {
                            "telemed-doctor-end-order" -> {

                            }
                        }
                    }
                }
            })
    }

    /**
     * Builds two groups: four attach sources, then a separate cancel item. isLast marks the final
     * item of each group. Titles come from cached translations and colours from the theme.
     */
    private fun createAttachMenu(): ItemsPopup {
        val popup = ItemsPopup()
        val sections = ArrayList<DialogItemsGroup>()
        sections.add(
            DialogItemsGroup(
                items = listOf(
                    DialogItem(
                        code = ATTACH_MENU_MY_FILES,
                        title = translationsRepository.findTranslationInCache("photo.from.local.files"),
                        textColor = themeRepository.findColor(ColorCodes.POLLAR6)
                    ),
                    DialogItem(
                        code = ATTACH_MENU_ITEM_CAMERA,
                        title = translationsRepository.findTranslationInCache("photo.from.camera"),
                        textColor = themeRepository.findColor(ColorCodes.POLLAR6)
                    ),
                    DialogItem(
                        code = ATTACH_MENU_ITEM_GALLERY,
                        title = translationsRepository.findTranslationInCache("photo.from.galery"),
                        textColor = themeRepository.findColor(ColorCodes.POLLAR6)
                    ),
                    DialogItem(
                        code = ATTACH_MENU_ITEM_FILE,
                        title = translationsRepository.findTranslationInCache("photo.from.file"),
                        textColor = themeRepository.findColor(ColorCodes.POLLAR6),
                        isLast = true
                    )
                )
            )
        )
        sections.add(
            DialogItemsGroup(
                items = listOf(
                    DialogItem(
                        code = ATTACH_MENU_ITEM_CANCEL,
                        title = translationsRepository.findTranslationInCache("photo.back.button"),
                        textColor = themeRepository.findColor(ColorCodes.POLLAR5),
                        isLast = true
                    )
                )
            )
        )
        popup.setItems(sections)
        // Dispatches on the item code. ATTACH_MENU_ITEM_CANCEL has no branch, so choosing it sends
        // nothing.
        popup.onItemSelected = {
            when (it.code) {
                ATTACH_MENU_ITEM_CAMERA -> {
                    // The camera result is sent as a file message as soon as the picker returns
                    // it.
                    cameraPhotoPicker.pickPhoto { photo ->
                        chatAssistantService.sendMessage(SendingMessage.buildFile(photo))
                    }
                }
                ATTACH_MENU_MY_FILES -> {
                    screensManager.showScreen(PickMyFilesScreen.newInstance(true))
                }

                ATTACH_MENU_ITEM_GALLERY -> {
                    galleryPhotoPicker.pickPhoto { photo ->
                        if (photo.length() >= FILE_MAX_SIZE) {
                            dialogsManager.showNotification("Размер файла превышает 50Мб")
                            return@pickPhoto
                        }
                        chatAssistantService.sendMessage(SendingMessage.buildFile(photo))
                    }
                }
                ATTACH_MENU_ITEM_FILE -> {
                    // The generic file picker hands its result to the same size check and send
                    // step as the gallery.
                    filePicker.pickPhoto { photo ->
                        if (photo.length() >= FILE_MAX_SIZE) {
                            dialogsManager.showNotification("Размер файла превышает 50Мб")
                            return@pickPhoto
                        }
                        chatAssistantService.sendMessage(SendingMessage.buildFile(photo))
                    }
                }
            }
        }
        return popup
    }


    /**
     * Loads consultation info first, then initialises WebRTC with the consultation id, then the
     * chat with the chat id. A failure at any step fails the whole Completable. initChat's retry
     * then restarts the chain from the consultation load.
     */
    private fun generateInitChatCompletable(): Completable {
        return currentConsultationHolder.loadCurrentConsultationInfo(chatAssistant?.consultationId ?: 0)
            .flatMapCompletable {
                webRtcService.init(chatAssistant?.consultationId ?: 0)
                    .andThen(chatAssistantService.initChatAssistant(chatAssistant?.chatId ?: 0))
            }
    }

    /**
     * Reloads consultation info into the holder and discards the emitted value. Errors are
     * swallowed, so a failed refresh leaves the previous info in place.
     */
    private fun refreshCurrentConsultationInfo() {
        compositeDisposable.add(currentConsultationHolder.loadCurrentConsultationInfo(chatAssistant?.consultationId ?: 0)
            .ignoreElement()
            .compose(composer.completable())
            .subscribe({

            }, {

            }))
    }


    /**
     * Disposing the previous timer first means only the last keystroke's timer fires. The chat
     * service therefore gets a single "not typing" signal three seconds after typing pauses.
     */
    private fun scheduleSendUserStopTyping() {
        disposableUserStopTyping.disposeIfNotNull()
        disposableUserStopTyping = Completable.timer(3, TimeUnit.SECONDS)
            .compose(composer.completable())
            .subscribe {
                chatAssistantService.notifyUserTyping(false)
            }
    }

    companion object {
        /**
         * These codes are matched in onItemSelected, so each value must stay distinct from the
         * others.
         */
        private const val ATTACH_MENU_ITEM_CAMERA = "ATTACH_MENU_ITEM_CAMERA"
        private const val ATTACH_MENU_ITEM_GALLERY = "ATTACH_MENU_ITEM_GALLERY"
        private const val ATTACH_MENU_ITEM_FILE = "ATTACH_MENU_ITEM_FILE"
        private const val ATTACH_MENU_ITEM_CANCEL = "ATTACH_MENU_ITEM_CANCEL"
        private const val ATTACH_MENU_MY_FILES = "ATTACH_MENU_MY_FILES"
        /**
         * 50 * 1024 * 1024 = 52,428,800 bytes, held as an Int and compared with the Long returned
         * by photo.length().
         */
        private const val FILE_MAX_SIZE = 50 * 1024 * 1024
    }
}
