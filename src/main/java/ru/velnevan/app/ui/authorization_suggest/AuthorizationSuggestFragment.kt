/*
 * Shows an HTML-formatted prompt and a login button that opens the phone login screen with its
 * back button visible. The text comes from outside through setText after the view is bound.
 */
package ru.velnevan.app.ui.authorization_suggest

import android.os.Bundle
import android.view.View
import android.widget.TextView

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.BaseFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.utils.setHtmlText

class AuthorizationSuggestFragment : BaseFragment(R.layout.f_authorization_suggest) {

    /**
     * These stay null until initView binds them, so every use goes through a safe call.
     */
    private var bLogIn: TextView? = null
    private var tvText: TextView? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bLogIn = view.findViewById(R.id.bLogIn)
        tvText = view.findViewById(R.id.tvText)

        bLogIn?.setOnClickListener {
            screensManager.showScreen(screen = LoginPhoneScreen.newInstance(showBackButton = true))
        }
    }

    /**
     * The login button background takes the theme's enabled and disabled colour codes.
     */
    override fun applyTheme() {
        bLogIn?.setThemeBackground(
            themeRepository = themeRepository,
            enabledColorCode = ColorCodes.LEAD2,
            disabledColorCode = ColorCodes.COAL2
        )
    }

    /**
     * Does nothing if it is called before initView has bound the text view, because the text is
     * not stored for later.
     */
    fun setText(text: String) {
        tvText?.setHtmlText(text = text)
    }

}
