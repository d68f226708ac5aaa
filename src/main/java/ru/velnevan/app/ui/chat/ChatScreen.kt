/*
 * Shows one chat as a fragment whose view holds the message list, a toolbar, an opponent status
 * line, a swappable input area and a panel for refusing a smart chat session. newInstance stores
 * the consultation and chat ids in the arguments, and the lazily built Presenter reads them back
 * on first use. initView binds the views and routes clicks, typing and message taps to the
 * presenter. The presenter in turn calls the View overrides below to push titles, messages, status
 * and control states back. Loader swaps run as gone/show animations and report their end through a
 * callback, so the presenter can order its next step.
 */
package ru.velnevan.app.ui.chat

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.getColorCompat
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.invisible
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.visible
import ru.velnevan.app.utils.recycler_view_decorations.MarginBetweenVerticalListDecoration
import ru.velnevan.app.utils.recycler_view_decorations.MarginBottomListDecoration
import ru.velnevan.app.utils.recycler_view_decorations.MarginTopListDecoration
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.chat.TextInputChatDrView
import ru.velnevan.app.views.chat.TsarQuestionAnswerPickerDrView
import ru.velnevan.app.widgets.select_title.DialogItem

class ChatScreen : MvpFragment<Presenter>(), View{
    /**
     * Built on first access from the fragment arguments; requireArguments throws if they were
     * never set, so instances should come from newInstance. The consultation id is passed before
     * the chat id.
     */
    override val presenter by lazy { Presenter(
        this,
        requireArguments().getLong(ARG_CONSULTATION_ID),
        requireArguments().getLong(ARG_CHAT_ID)
    ) }

    override val layout = R.layout.s_chat

    /**
     * View references stay null until initView runs, so every use goes through safe calls and does
     * nothing before binding.
     */
    private var bBack: ImageView? = null
    private var bMore: ImageView? = null
    private var rvChatHistory: RecyclerView? = null
    private var bRefuseSmartChat: ImageView? = null
    private var tvTitle: TextView? = null
    private var pbLoadChat: LoaderDrView? = null
    private var vgInputControlsContainer: ViewGroup? = null
    private var vWriting: android.view.View? = null
    private var tvOpponentStatus: TextView? = null
    private var vgInputControlsWrapper: ViewGroup? = null
    private var pbLoadControls: LoaderDrView? = null
    private var vgRefuseSmartChatContainer: ViewGroup? = null
    private var tvRefuseSmartChatText: TextView? = null
    private var pbRefuseSmartChat: LoaderDrView? = null
    private var tvEndingMark: TextView? = null

    /**
     * One adapter per fragment instance; refreshChatMessages hands it each new message list.
     */
    private val chatMessagesRecyclerViewAdapter = ChatMessagesRecyclerViewAdapter()

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        bMore = view.findViewById(R.id.bMore)
        rvChatHistory = view.findViewById(R.id.rvChatHistory)
        bRefuseSmartChat = view.findViewById(R.id.bRefuseSmartChat)
        tvTitle = view.findViewById(R.id.tvTitle)
        pbLoadChat = view.findViewById(R.id.pbLoadChat)
        vgInputControlsContainer = view.findViewById(R.id.vgInputControlsContainer)
        vWriting = view.findViewById(R.id.vWriting)
        tvOpponentStatus = view.findViewById(R.id.tvOpponentStatus)
        vgInputControlsWrapper = view.findViewById(R.id.vgInputControlsWrapper)
        pbLoadControls = view.findViewById(R.id.pbLoadControls)
        vgRefuseSmartChatContainer = view.findViewById(R.id.vgRefuseSmartChatContainer)
        tvRefuseSmartChatText = view.findViewById(R.id.tvRefuseSmartChatText)
        pbRefuseSmartChat = view.findViewById(R.id.pbRefuseSmartChat)
        tvEndingMark = view.findViewById(R.id.tvEndingMark)

        bBack?.setOnClickListener { presenter.closeScreen() }
        bMore?.setOnClickListener { presenter.onMenuClicked() }
        chatMessagesRecyclerViewAdapter.onChatMessageClicked = {
            presenter.onChatMessageClicked(it)
        }
        // The list runs reversed, and each decoration is given the matching reversed flag so the
        // 4dp gaps and the 16dp edge margins follow that reversed order.
        rvChatHistory?.apply {
            tuneVertical(chatMessagesRecyclerViewAdapter, reverse = true)
            addItemDecoration(MarginBetweenVerticalListDecoration(4.dp(context), inversed = true))
            addItemDecoration(MarginBottomListDecoration(16.dp(context), reverseLayout = true))
            addItemDecoration(MarginTopListDecoration(16.dp(context), reverseLayout = true))
        }
        bRefuseSmartChat?.setOnClickListener { presenter.refuseCurrentSmartChatSession() }
    }

    override fun refreshToolbarTitle(text: String?) {
        tvTitle?.text = text
    }

    override fun refreshChatMessages(messages: List<ChatMessagePresModel>) {
        chatMessagesRecyclerViewAdapter.setData(messages)
    }

    /**
     * Removes the chat loader and reveals the history; the input container is revealed as well
     * only when the flag is true.
     */
    override fun showChatMessages(showInputsControllsContainer: Boolean) {
        goneAndShowAnimation(
            goneViews = listOf(pbLoadChat),
            visibleViews = if (showInputsControllsContainer) listOf(rvChatHistory, vgInputControlsContainer) else listOf(rvChatHistory)
        )
    }

    override fun refreshOpponentStatusView(model: ChatStatus) {
        vWriting?.goneIf(!model.writing)
        tvOpponentStatus?.apply {
            // Only the first character is upper-cased, e.g. "typing" becomes "Typing"; the empty
            // check keeps updatedText[0] from throwing on an empty status.
            var updatedText = model.text
            if (updatedText.isNotEmpty()) {
                updatedText = updatedText[0].uppercase() + updatedText.substring(1)
            }
            text = updatedText
            // Color precedence: while typing, the theme LEAD2 color or else the lead_2 resource;
            // otherwise the status's own color, then the theme COLOR2 color or else color_2.
            if (model.writing) {
                setTextColor(themeRepository.findColor(ColorCodes.LEAD2) ?: requireContext().getColorCompat(R.color.lead_2))
            } else {
                if (model.color != null) {
                    setTextColor(model.color!!)
                } else {
                    setTextColor(themeRepository.findColor(ColorCodes.COLOR2) ?: requireContext().getColorCompat(R.color.color_2))
                }
            }
        }
    }

    override fun showTextInputControl() {
        vgInputControlsWrapper?.apply {
            // Clears whatever control was there before, so the wrapper holds only this text input.
            removeAllViews()
            addView(
                TextInputChatDrView(context).apply {
                    // The input is cleared right after its text is handed to the presenter.
                    onSendClicked = {
                        presenter.sendMessage(it)
                        clearInput()
                    }
                    onAttachClicked = {
                        hideSoftwareKeyboard {
                            presenter.showAttachFileMenu()
                        }
                    }
                    onTextChanged = {
                        presenter.onUserTyping(it)
                    }
                }
            )
        }
    }

    override fun setLoadInputsLoaderVisibility(
        visible: Boolean,
        onAnimationEnd: () -> Unit
    ) {
        // visible = true hides the input wrapper and shows its loader; false swaps them back. Both
        // phases use a duration of 150, and onAnimationEnd lets the presenter wait for the swap to
        // finish.
        goneAndShowAnimation(
            goneViews = listOf(if (visible) vgInputControlsWrapper else pbLoadControls),
            visibleViews = listOf(if (visible) pbLoadControls else vgInputControlsWrapper),
            visibleDuration = 150,
            goneDuration = 150,
            onAnimationEndCallback = onAnimationEnd
        )
    }

    override fun showTsarQuestionInputControl(answers: List<DialogItem>) {
        vgInputControlsWrapper?.removeAllViews()
        vgInputControlsWrapper?.apply {
            addView(
                TsarQuestionAnswerPickerDrView(context).apply {
                    setAnswers(answers)
                    // removeAllViews here binds to the closest receiver that declares it; the
                    // chosen answer then goes to the presenter.
                    onAnswerSelected = {
                        removeAllViews()
                        presenter.onTsarQuestionAnswerSelected(it)
                    }
                }
            )
        }
    }

    override fun setRefuseSmartChatPanelVisibility(visible: Boolean) {
        vgRefuseSmartChatContainer?.goneIf(!visible)
    }

    override fun setRefuseSmartChatPanelText(text: String) {
        tvRefuseSmartChatText?.text = text
    }

    override fun setRefuseSmartChatLoaderVisibility(
        visible: Boolean,
        onAnimationEnd: () -> Unit
    ) {
        // The same swap as the input loader, but between the refuse button and its own loader.
        goneAndShowAnimation(
            goneViews = listOf(if (visible) bRefuseSmartChat else pbRefuseSmartChat),
            visibleViews = listOf(if (visible) pbRefuseSmartChat else bRefuseSmartChat),
            visibleDuration = 150,
            goneDuration = 150,
            onAnimationEndCallback = onAnimationEnd
        )
    }

    /**
     * Clickability is toggled together with visibility, so a hidden menu button cannot still
     * receive taps.
     */
    override fun setMenuVisibility(visible: Boolean) {
        if (visible) {
            bMore?.visible()
            bMore?.isClickable = true
        } else {
            bMore?.invisible()
            bMore?.isClickable = false
        }
    }

    override fun setEndingMark(text: String) {
        // An empty text hides the ending label; any other text shows it.
        tvEndingMark?.goneIf(text.isEmpty())
        tvEndingMark?.text = text
    }

    override fun setInputControlsVisibility(visible: Boolean) {
        vgInputControlsWrapper?.goneIf(!visible)
    }

    companion object {
        private const val ARG_CONSULTATION_ID = "ARG_CONSULTATION_ID"
        private const val ARG_CHAT_ID = "ARG_CHAT_ID"

        fun newInstance(chatId: Long, consultationId: Long) = ChatScreen().apply {
            // On a fresh instance arguments is null, so a new bundle holding both ids is attached.
            arguments = arguments ?: Bundle().apply {
                putLong(ARG_CONSULTATION_ID, consultationId)
                putLong(ARG_CHAT_ID, chatId)
            }
        }
    }
}
