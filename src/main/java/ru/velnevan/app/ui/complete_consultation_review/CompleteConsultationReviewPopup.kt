/*
 * Shows a bottom sheet where the user types a consultation review. Each text change goes to the
 * view model, which drives whether the answer button is enabled. The onMessageSaved callback is
 * kept in the popup until its view is set up, then moved into the view model. The close button
 * resets the message and closes the screen, and the answer button closes it too.
 */
package ru.velnevan.app.ui.complete_consultation_review

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmBottomSheetFragment
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.showSoftwareKeyboard

class CompleteConsultationReviewPopup : MvvmBottomSheetFragment<ViewModel>() {
    override val viewModel by viewModel<ViewModel>()
    override val contentLayoutId = R.layout.p_complete_consultation_review

    /**
     * Stored in the view model, so the callback outlives view recreation along with it. Set before
     * the popup is shown, it waits here until the view model can be reached.
     */
    private var pendingOnMessageSaved: ((String) -> Unit)? = null

    /**
     * The getter prefers a callback still waiting to be moved; the setter stores straight into the
     * view model only once the fragment is added.
     */
    var onMessageSaved: (String) -> Unit
        get() = pendingOnMessageSaved ?: viewModel.onMessageSaved
        set(value) {
            if (isAdded) viewModel.onMessageSaved = value else pendingOnMessageSaved = value
        }

    /**
     * These views stay null until initView finds them, so each use goes through a safe call.
     */
    private var bClose: ImageView? = null
    private var bAnswer: TextView? = null
    private var etMessages: EditText? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The waiting callback moves into the view model here and is then cleared, so later reads
        // go to the view model.
        pendingOnMessageSaved?.let { viewModel.onMessageSaved = it }
        pendingOnMessageSaved = null
        bClose = view.findViewById(R.id.bClose)
        etMessages = view.findViewById(R.id.etMessages)
        bAnswer = view.findViewById(R.id.bAnswer)

        bClose?.setOnClickListener {
            // The typed message is reset before closing, so the view model does not keep it.
            viewModel.resetMessage()
            screensManager.closeTopScreen()
        }

        etMessages?.apply {
            addTextChangedListener(object : TextWatcher {
                // Every edit reports the whole current text, not just the changed part.
                override fun afterTextChanged(s: Editable?) =
                    viewModel.onMessageChanged(s.toString())

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            // After 300 ms the field takes focus and the soft keyboard is requested for it.
            postDelayed({
                requestFocus()
                showSoftwareKeyboard(this@CompleteConsultationReviewPopup,this)
            }, 300)
        }

        bAnswer?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        // The button follows buttonEnable from the view model for as long as this fragment
        // observes it.
        observe(this, viewModel.buttonEnable, ::setSaveButtonEnabled)
    }

    override fun applyTheme() {
        // Applies the theme background colors from the repository to the answer button.
        bAnswer?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    private fun setSaveButtonEnabled(enabled: Boolean) {
        bAnswer?.isEnabled = enabled
    }


}
