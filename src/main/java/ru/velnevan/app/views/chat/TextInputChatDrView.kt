/*
 * A chat text-input row that inflates its layout, gives the edit field a rounded grey outlined
 * background, and passes typing, attach taps and send taps to three callback properties. Each edit
 * reports the new text. It then swaps the attach icon for the send icon when the field holds text,
 * and swaps back when it is empty, using an animated gone/show switch. Properties initialise in
 * declaration order, so the view lookups depend on the first init block having inflated the
 * layout.
 */
package ru.velnevan.app.views.chat

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isVisible

import ru.velnevan.app.R
import ru.velnevan.app.utils.dp
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.views.TranslatedEditTextDrView

class TextInputChatDrView(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {
    // The layout has to be inflated before the child views below are looked up
    init {
        View.inflate(context, R.layout.v_dr_chat_text_input, this)
    }

    /**
     * These lookups run during construction right after the inflate block above, so that block
     * must stay first; a missing id makes construction throw NullPointerException.
     */
    private val etInput = this.findViewById<TranslatedEditTextDrView>(R.id.etInput)
        ?: throw NullPointerException("Can't find TranslatedEditTextDrView by id etInput")
    private val ivAttach = this.findViewById<ImageView>(R.id.ivAttach)
        ?: throw NullPointerException("Can't find ImageView by id ivAttach")
    private val ivSend = this.findViewById<ImageView>(R.id.ivSend)
        ?: throw NullPointerException("Can't find ImageView by id ivSend")

    /**
     * The callbacks default to no-op lambdas, so the view works before a caller assigns them.
     */
    var onTextChanged: (String) -> Unit = {}
    var onSendClicked: (String) -> Unit = {}
    var onAttachClicked: () -> Unit = {}

    init {
        val gd = GradientDrawable()
        // The 20 and 1 are dp values turned into pixels through dp(context), so the shape scales
        // with screen density.
        gd.cornerRadius = 20.dp(context).toFloat()
        gd.setColor("#F0F0F0".parseColor())
        gd.setStroke(1.dp(context), "#DCDCDC".parseColor())
        etInput.background = gd

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun afterTextChanged(text: Editable?) {
                // This fires after every edit, including clearInput's setText(""), so clearing
                // also reports an empty string and brings back the attach icon.
                onTextChanged(text.toString())
                setSendButtonVisible(text.toString().isNotEmpty())
            }
        })


        ivAttach.setOnClickListener { onAttachClicked.invoke() }
        // Send passes the current text but leaves the field as is; clearInput empties it.
        ivSend.setOnClickListener { onSendClicked(etInput.text.toString()) }
    }

    fun clearInput() {
        etInput.setText("")
    }

    private fun setSendButtonVisible(visible: Boolean) {
        if (visible)
            // The swap only runs when the target icon is hidden, so typing more characters after
            // the first does not replay the animation.
            if (ivSend.isVisible) return else goneAndShowAnimation(listOf(ivAttach), listOf(ivSend), 100L, 100L)
        else
            if (ivAttach.isVisible) return else goneAndShowAnimation(listOf(ivSend), listOf(ivAttach), 100L, 100L)
    }
}
