/*
 * Shows a titled web page inside a fragment. newInstance stores the title and URL in the arguments
 * bundle, and initView reads them back to set the header text and load the page. Links with the dr
 * scheme go to IntentUtils instead of loading in the WebView. The close button asks screensManager
 * to close the top screen.
 */
package ru.velnevan.app.ui.simptom

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.BaseFragment
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.utils.IntentUtils

class SymptomScreen : BaseFragment(R.layout.s_simptom) {

    private var wvSimptom: WebView? = null
    private var tvTitle: TranslatableTextDrView? = null
    private var bClose: DrImageView? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        wvSimptom = view.findViewById(R.id.wvSimptom)
        tvTitle = view.findViewById(R.id.tvTitle)
        bClose = view.findViewById(R.id.bClose)

        wvSimptom?.apply {
            with(settings) {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
            }
            webChromeClient = WebChromeClient()
            webViewClient = object : WebViewClient() {
                // dr:// links are opened in Chrome Custom Tabs instead of the WebView
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // The scheme match ignores case. Returning true tells the WebView this load is
                    // handled, and false lets the WebView load the URL itself.
                    return if (request?.url.toString().startsWith("dr://", ignoreCase = true)) {
                        // If the WebView has no context, nothing opens, but the load is still
                        // consumed because true is returned.
                        this@apply.context?.apply {
                            IntentUtils.openChromeTabsWith(this, (request?.url ?: null).toString())
                        }
                        true
                    } else {
                        false
                    }
                }
            }
        }

        tvTitle?.text = arguments?.getString(ARG_TITLE) ?: ""

        wvSimptom?.loadUrl(arguments?.getString(ARG_URL) ?: "")
        bClose?.setOnClickListener { screensManager.closeTopScreen() }
    }

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_URL = "ARG_URL"

        /**
         * The title may be null, but a URL is required.
         */
        fun newInstance(title: String?, url: String) = SymptomScreen().apply {
            // Arguments are set only when absent, so any bundle already attached is kept
            // unchanged.
            if (arguments == null) {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_URL, url)
                }
            }
        }
    }
}
