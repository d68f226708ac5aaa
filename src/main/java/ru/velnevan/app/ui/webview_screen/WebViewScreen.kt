/*
 * Displays a web page under a title bar that has a back button. newInstance packs the title, URL
 * and optional headers into arguments, and lazy properties read them back. initView binds the
 * views, turns on cookies, JavaScript and DOM storage, and installs a client that shows a loading
 * overlay while each page loads. It then loads the URL, adding headers only when there are some,
 * and fades out the full-screen loader. The back button asks screensManager to close the top
 * screen.
 */
package ru.velnevan.app.ui.webview_screen

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.BaseFragment
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneAnimation
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.TranslatableTextDrView

class WebViewScreen : BaseFragment(R.layout.s_webview) {
    private val url by lazy { arguments?.getString(ARG_URL) ?: "" }
    private val title by lazy { arguments?.getString(ARG_TITLE) ?: "" }
    /**
     * A value that is not a HashMap becomes null, which showUrl treats the same as having no
     * headers.
     */
    private val headers by lazy { arguments?.getSerializable(ARG_HEADERS) as? HashMap<String, String> }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        bBack = view.findViewById(R.id.bBack)
        tvTitle = view.findViewById(R.id.tvTitle)
        vgLoadPage = view.findViewById(R.id.vgLoadPage)
        webView = view.findViewById(R.id.webView)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)

        bBack?.setOnClickListener { screensManager.closeTopScreen() }

        // CookieManager is a process-wide singleton, so this setting applies to every WebView in
        // the app and not only this one.
        CookieManager.getInstance().setAcceptCookie(true)

        webView?.apply {
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_INSET
            settings.apply {
                // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
                builtInZoomControls = true
                displayZoomControls = false
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
            }
            webChromeClient = WebChromeClient()
            webViewClient = object : WebViewClient() {
                // Every new page load inside the WebView shows vgLoadPage again, and
                // onPageFinished hides it, so the overlay follows navigation within the page too.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    vgLoadPage?.visible()
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    vgLoadPage?.gone()
                    super.onPageFinished(view, url)
                }

            }
        }
        tvTitle?.text = title
        showUrl(url, headers)
        // The full-screen loader fades out right after loadUrl is called, without waiting for the
        // page; page progress is shown by vgLoadPage instead.
        setFullScreenLoaderVisibility()
    }

    /**
     * Defaults to a no-op callback; the only call here passes none.
     */
    private fun setFullScreenLoaderVisibility(onAnimationEnd: () -> Unit = {}) {
        goneAnimation(listOf(vgFullScreenLoader), onAnimationEndCallback = onAnimationEnd)
    }

    private fun showUrl(url: String, headers: Map<String, String>?) {
        // An empty map takes the plain overload, so hashMapOf() behaves like null.
        if (headers == null || headers.isEmpty()) {
            webView?.loadUrl(url)
        } else {
            webView?.loadUrl(url, headers)
        }
    }

    private var bBack: DrImageView? = null
    private var tvTitle: TranslatableTextDrView? = null
    private var vgLoadPage: RelativeLayout? = null
    private var webView: WebView? = null
    private var vgFullScreenLoader: RelativeLayout? = null

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_URL = "ARG_URL"
        private const val ARG_HEADERS = "ARG_HEADERS"


        /**
         * This always replaces any existing arguments. A null title is stored as a null entry, and
         * the title property turns it into "". The headers map is put into the bundle as a
         * Serializable, matching the getSerializable read above.
         */
        fun newInstance(title: String? = null, url: String, headers: HashMap<String, String>? = null) =
            WebViewScreen().apply {
                arguments = bundleOf(
                    ARG_TITLE to title,
                    ARG_URL to url,
                    ARG_HEADERS to headers
                )
            }
    }


}
