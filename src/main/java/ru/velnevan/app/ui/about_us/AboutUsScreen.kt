/*
 * Shows the about-us description text, switching between a full-screen loader and the description
 * as the view model's screen state changes. initView binds the views, wires the back button and
 * text scrolling, and then subscribes to the state. Loading shows the loader, and Content fills
 * the text as HTML and reveals it.
 */
package ru.velnevan.app.ui.about_us

import android.text.method.ScrollingMovementMethod
import android.view.View
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.utils.goneAndShowAnimation
import ru.velnevan.app.utils.setHtmlText
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

internal class AboutUsScreen : MvvmScreen<ViewModel>(R.layout.s_about_us) {

    override val viewModel by viewModel<ViewModel>()

    /**
     * Each field stays null until bindView runs, and every use goes through a safe call.
     */
    private var bBack: DrImageView? = null
    private var tvDescription: TranslatableTextDrView? = null
    private var vgFullScreenLoader: LoaderDrView? = null

    /**
     * Binding must come first, because initViews and the state observer read the bound fields.
     */
    override fun initView(view: View) {
        bindView(view)
        initViews()
        observeScreenState()
    }

    private fun bindView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        tvDescription = view.findViewById(R.id.tvDescription)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)
    }

    private fun initViews() {
        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }
        // Lets the description scroll inside its own view when the text is longer than the view.
        tvDescription?.movementMethod = ScrollingMovementMethod()
    }

    private fun observeScreenState() {
        observe(this, viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> showLoader()
                is ScreenState.Content -> showAboutUsText(it.text)
            }
        }
    }

    private fun showLoader() {
        goneAndShowAnimation(listOf(tvDescription), listOf(vgFullScreenLoader))
    }

    private fun showAboutUsText(text: String) {
        // The text is set before the views are swapped, so the description appears already filled.
        tvDescription?.setHtmlText(text)
        goneAndShowAnimation(listOf(vgFullScreenLoader), listOf(tvDescription))
    }

}
