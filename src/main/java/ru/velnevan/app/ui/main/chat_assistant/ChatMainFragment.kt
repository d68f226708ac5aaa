/*
 * Shows a chat screen. The fragment builds its presenter lazily around itself and acts as that
 * presenter's View. The presenter pushes message lists and visibility changes in through the
 * override methods, and user actions flow back out through presenter calls. The view fields stay
 * null until initView runs, and later uses of them go through null-safe calls.
 */
package ru.velnevan.app.ui.main.chat_assistant

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.hideSoftwareKeyboard
import ru.velnevan.app.utils.tuneVertical
import ru.velnevan.app.utils.recycler_view_decorations.MarginBetweenVerticalListDecoration
import ru.velnevan.app.utils.recycler_view_decorations.MarginBottomListDecoration
import ru.velnevan.app.utils.recycler_view_decorations.MarginTopListDecoration
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.chat.TextInputChatDrView

class ChatMainFragment : MvpFragment<Presenter>(), View {

    override val presenter: Presenter by lazy { Presenter(this) }

    override val layout: Int = R.layout.f_chat

    private var rvChatHistory: RecyclerView? = null
    private var pbLoadChat: LoaderDrView? = null
    private var vgInputControlsWrapper: ViewGroup? = null

    /**
     * Created with the fragment rather than in initView, so refreshChatMessages can pass data to
     * it before the list is bound.
     */
    private val chatMessagesRecyclerViewAdapter = ChatMessagesRecyclerViewAdapter()

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        rvChatHistory = view.findViewById(R.id.rvChatHistory)
        pbLoadChat = view.findViewById(R.id.pbLoadChat)
        vgInputControlsWrapper = view.findViewById(R.id.vgInputControlsWrapper)

        // Taps on a message are sent to the presenter with the clicked item.
        chatMessagesRecyclerViewAdapter.onChatMessageClicked = { presenter.onChatMessageClicked(it) }

        rvChatHistory?.let { chatHistory ->

            chatHistory.tuneVertical(chatMessagesRecyclerViewAdapter, true)

            // Spaces the list with 4 dp between items plus 16 dp bottom and top margins, each
            // converted to pixels with the list's own context.
            chatHistory.addItemDecoration(
                MarginBetweenVerticalListDecoration(4.dp(chatHistory.context), true)
            )
            chatHistory.addItemDecoration(
                MarginBottomListDecoration(16.dp(chatHistory.context), true)
            )
            chatHistory.addItemDecoration(
                MarginTopListDecoration(16.dp(chatHistory.context), true)
            )
        }
    }

    override fun refreshChatMessages(messages: List<ChatMessagePresModel>) {
        chatMessagesRecyclerViewAdapter.setData(messages)
    }

    override fun showTextInputControl() {
        vgInputControlsWrapper?.let {
            // Each call builds a new input view and adds it to the wrapper.
            val textInput = TextInputChatDrView(it.context)
            // The input is cleared only after sendMessage has been given the text, so the typed
            // value is passed on intact.
            textInput.onSendClicked = { text ->
                presenter.sendMessage(text)
                textInput.clearInput()
            }
            // The keyboard is hidden first, and the attach menu opens from that call's completion
            // block.
            textInput.onAttachClicked = {
                hideSoftwareKeyboard {
                    presenter.showAttachFileMenu()
                }
            }
            textInput.onTextChanged = { presenter.onUserTyping(it) }
            it.addView(textInput)
        }
    }

    override fun showChatMessages(showInputsControllsContainer: Boolean) {
        // Hides the loader and reveals the history list with an animation.
        goneAndShowAnimation(listOf(pbLoadChat), listOf(rvChatHistory))
    }
}
