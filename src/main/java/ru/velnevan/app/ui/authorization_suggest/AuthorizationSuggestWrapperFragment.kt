/*
 * Wraps the authorization prompt in a toolbar and configures both from the fragment arguments.
 * newInstance packs the text, an optional title and a back-button flag into a bundle, and initView
 * reads them back. The flag shows or hides the toolbar parts, the title replaces the toolbar text,
 * and the text is forwarded to the child prompt fragment.
 */
package ru.velnevan.app.ui.authorization_suggest

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.BaseFragment
import ru.velnevan.app.utils.goneIf

class AuthorizationSuggestWrapperFragment : BaseFragment(R.layout.f_authorization_suggest_wrapper) {

    private var bBack: ImageView? = null
    private var tvToolbarTitle: TextView? = null
    private var vDivider: View? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bBack = view.findViewById(R.id.bBack)
        tvToolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        vDivider = view.findViewById(R.id.vDivider)

        // A missing flag and missing arguments both count as true, so the toolbar stays visible by
        // default.
        val showBackButton = arguments?.getBoolean(ARG_SHOW_BACK_BUTTON, true) ?: true
        bBack?.goneIf(goneIf = !showBackButton)
        tvToolbarTitle?.goneIf(goneIf = !showBackButton)
        vDivider?.goneIf(goneIf = !showBackButton)

        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        // A null title is skipped, which leaves whatever text the layout sets.
        arguments?.getString(ARG_TOOLBAR_TITLE, null)?.let { title ->
            tvToolbarTitle?.text = title
        }

        // The child must already be attached under this id and with this type, because the
        // non-null cast fails otherwise.
        arguments?.getString(ARG_TEXT, null)?.let { text ->
            val fragment =
                childFragmentManager.findFragmentById(R.id.fragmentAuthorizationSuggest) as AuthorizationSuggestFragment
            fragment.setText(text = text)
        }

    }

    companion object {
        private const val ARG_SHOW_BACK_BUTTON: String = "ARG_SHOW_BACK_BUTTON"
        private const val ARG_TOOLBAR_TITLE = "ARG_TOOLBAR_TITLE"
        private const val ARG_TEXT = "ARG_TEXT"

        fun newInstance(
            text: String,
            toolbarTitle: String? = null,
            showBackButton: Boolean = true
        ): AuthorizationSuggestWrapperFragment {
            return AuthorizationSuggestWrapperFragment().apply {
                // The new fragment has no arguments yet, so a fresh bundle is always created here.
                arguments = arguments ?: Bundle().apply {
                    putString(ARG_TOOLBAR_TITLE, toolbarTitle)
                    putBoolean(ARG_SHOW_BACK_BUTTON, showBackButton)
                    putString(ARG_TEXT, text)
                }
            }
        }
    }

}
