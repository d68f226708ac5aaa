/*
 * Shows an email field with a confirm button that sends the typed text to the view model, and
 * renders the view model's state. Content fills the field, and Loading swaps the confirm button
 * and the loader through goneAndShowAnimation. Views are looked up once in initView and kept in
 * nullable fields, so every access is null-safe. The back button and a NavigateUp event both close
 * the top screen.
 */
package ru.velnevan.app.ui.change_email

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.views.LoaderDrView

class ChangeEmailScreen : MvvmScreen<ViewModel>(R.layout.s_change_email) {

    override val viewModel: ViewModel by viewModel()


    private var bBack: ImageView? = null
    private var bConfirm: TextView? = null
    private var etEmail: EditText? = null
    private var pbSendToServer: LoaderDrView? = null


    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        bConfirm = view.findViewById(R.id.bConfirm)
        etEmail = view.findViewById(R.id.etEmail)
        pbSendToServer = view.findViewById(R.id.pbSendToServer)

        bBack?.setOnClickListener { handleScreenEventNavigateUp() }
        // If etEmail is null, toString on the null text yields the string "null", and that string
        // is sent as the email.
        bConfirm?.setOnClickListener { viewModel.confirmChanges(etEmail?.text.toString()) }

        observe(this, viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> setLoaderVisibility(state.loader)
                is ScreenState.Content -> showEmail(state.item)
            }
        }
        observe(this, viewModel.screenEvents) { event ->
            when (event) {
                is ScreenEvent.NavigateUp -> handleScreenEventNavigateUp()
            }
        }
    }

    private fun showEmail(email: String) {
        etEmail?.setText(email)
    }

    /**
     * onAnimationComplete defaults to a no-op, and the only call shown passes no callback.
     */
    private fun setLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {}) {
        if (visible) {
            // Disabling the button before the animation blocks a second confirm while the loader
            // is showing; the else branch enables it again.
            bConfirm?.isEnabled = false
            goneAndShowAnimation(
                goneViews = listOf(bConfirm),
                visibleViews = listOf(pbSendToServer),
                goneDuration = 150L,
                visibleDuration = 150L,
                onAnimationEndCallback = onAnimationComplete
            )
        } else {
            bConfirm?.isEnabled = true
            goneAndShowAnimation(
                goneViews = listOf(pbSendToServer),
                visibleViews = listOf(bConfirm),
                goneDuration = 150L,
                visibleDuration = 150L,
                onAnimationEndCallback = onAnimationComplete
            )
        }
    }


    private fun handleScreenEventNavigateUp() {
        screensManager.closeTopScreen()
    }

}
