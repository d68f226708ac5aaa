/*
 * Screen for changing the phone number. initView binds the views, sends the typed text to
 * viewModel.confirmChanges and observes two streams. From the state stream, Loading swaps the
 * confirm button and loader, and Content fills the field. From the event stream, NavigateUp closes
 * this screen and ConfirmCode opens the code confirmation screen on top of it.
 */
package ru.velnevan.app.ui.change_phone_number

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.ui.registration.confirm_phone.ConfirmPhoneRegistrationScreen
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.views.LoaderDrView

class ChangeNumberScreen : MvvmScreen<ViewModel>(R.layout.s_change_phone_number) {

    override val viewModel: ViewModel by viewModel()

    /**
     * Set in initView. Every use goes through ?., so a view missing from the layout turns its
     * action into a no-op instead of a crash.
     */
    private var etPhone: EditText? = null
    private var bBack: ImageView? = null
    private var bConfirm: TextView? = null
    private var pbSendToServer: LoaderDrView? = null

    override fun initView(view: View) {
        etPhone = view.findViewById(R.id.etPhone)
        bBack = view.findViewById(R.id.bBack)
        bConfirm = view.findViewById(R.id.bConfirm)
        pbSendToServer = view.findViewById(R.id.pbSendToServer)

        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        bConfirm?.setOnClickListener {
            // Sends the raw field text with no trimming or validation. Checking it is left to the
            // ViewModel.
            viewModel.confirmChanges(etPhone?.text.toString())
        }

        observe(viewModel.screenState) { state ->
            when (state) {
                is ScreenState.Loading -> setLoaderVisibility(state.loader)
                is ScreenState.Content -> showPhoneNumber(state.item)
            }
        }

        observe(viewModel.screenEvents) { event ->
            when (event) {
                ScreenEvent.NavigateUp -> handleScreenEventNavigateUp()
                // Opens the next screen on top instead of closing this one, so going back from
                // confirmation returns here.
                ScreenEvent.ConfirmCode -> screensManager.showScreen(ConfirmPhoneRegistrationScreen())
            }
        }
    }

    private fun showPhoneNumber(phoneNumber: String) {
        etPhone?.setText(phoneNumber)
    }

    /**
     * Both branches use the same 150 ms timings in opposite directions. The callers here always
     * pass the default no-op callback.
     */
    private fun setLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {}) {
        if (visible) {
            // Disabled before the fade starts, so a tap during the 150 ms animation can't call
            // confirmChanges a second time.
            bConfirm?.isEnabled = false
            goneAndShowAnimation(
                listOf(bConfirm),
                listOf(pbSendToServer),
                150L,
                150L,
                onAnimationComplete
            )
        } else {
            // Re-enabled at once, even though the button is still fading in.
            bConfirm?.isEnabled = true
            goneAndShowAnimation(
                listOf(pbSendToServer),
                listOf(bConfirm),
                150L,
                150L,
                onAnimationComplete
            )
        }
    }

    /**
     * Has the same effect as the back button, so a ViewModel-driven exit and a manual exit leave
     * the same screen stack.
     */
    private fun handleScreenEventNavigateUp() {
        screensManager.closeTopScreen()
    }
}
