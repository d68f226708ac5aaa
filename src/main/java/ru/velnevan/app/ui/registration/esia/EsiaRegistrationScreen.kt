/*
 * Shows a web login page in a WebView, hiding it behind a loader while each page loads, and passes
 * each finished page's body HTML to the presenter unless the presenter says that URL needs
 * reloading. The presenter drives the screen through showLoginPage and the loader and visibility
 * methods. Cookies are cleared during setup, so no earlier session is sent with the first request.
 */
package ru.velnevan.app.ui.registration.esia

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpFragment
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.setThemeBackground
import ru.velnevan.app.utils.goneAnimation
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.invisibleIf
import ru.velnevan.app.utils.showAnimation
import ru.velnevan.app.utils.visible
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView

class EsiaRegistrationScreen : MvpFragment<Presenter>(), View {

    private var webView: WebView? = null
    private var vgLoadPage: LoaderDrView? = null
    private var bSkip: TranslatableTextDrView? = null
    private var vgLoadDocumentLoader: RelativeLayout? = null

    override val presenter: Presenter by lazy {
        Presenter(this)
    }

    override val layout: Int = R.layout.s_registration_esia

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        webView = view.findViewById(R.id.webView)

        vgLoadPage = view.findViewById(R.id.vgLoadPage)
        bSkip = view.findViewById(R.id.bSkip)
        vgLoadDocumentLoader = view.findViewById(R.id.vgLoadDocumentLoader)

        // Runs before any URL is loaded, so cookies from a previous login are removed and
        // persisted as gone before the presenter calls showLoginPage.
        CookieManager.getInstance().apply {
            removeAllCookies(null)
            flush()
        }

        webView?.apply {
            scrollBarStyle = android.view.View.SCROLLBARS_OUTSIDE_OVERLAY
            settings.apply {
                builtInZoomControls = true
                displayZoomControls = false
                // The HTML extraction in onPageFinished uses evaluateJavascript, which needs
                // JavaScript to be enabled.
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
            }

            webChromeClient = WebChromeClient()
            webViewClient = object : WebViewClient() {

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    vgLoadPage?.visible()
                    // Every navigation, including redirects, hides the page. Only a call to
                    // setWebViewVisibility(true) shows it again.
                    setWebViewVisibility(false)
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    vgLoadPage?.gone()
                    // The presenter checks each finished URL. When it returns true, the body HTML
                    // is not read for that page.
                    if (!presenter.needReloadEndpoint(url)) {
                        // Hands the loaded page's body HTML to the presenter
                        webView?.evaluateJavascript("(function(){return window.document.body.innerHTML})();") {
                            // The callback receives the script result as a JSON-encoded value, so
                            // the HTML arrives quoted and escaped rather than as raw markup.
                            presenter.onHtmlReady(it)
                        }
                    }
                }
            }
        }

        bSkip?.setOnClickListener { presenter.skip() }
    }

    override fun applyTheme() {
        bSkip?.setThemeBackground(themeRepository, ColorCodes.LEAD2, ColorCodes.COAL2)
    }

    override fun showLoginPage(url: String) {
        webView?.loadUrl(url)
    }

    /**
     * The callback runs when the animation ends, whether the loader is being shown or hidden.
     */
    override fun setLoadProfileDataLoaderVisible(visible: Boolean, onAnimationComplete: () -> Unit) {
        if (visible) {
            showAnimation(listOf(vgLoadDocumentLoader), onAnimationEndCallback = onAnimationComplete)
        } else {
            goneAnimation(listOf(vgLoadDocumentLoader), onAnimationEndCallback = onAnimationComplete)
        }
    }

    override fun setSkipButtonVisibility(visible: Boolean) {
        // Gone removes the button from the layout entirely.
        bSkip?.goneIf(!visible)
    }

    override fun setWebViewVisibility(visible: Boolean) {
        // Invisible keeps the WebView's layout space, so the surrounding layout does not shift
        // when it is hidden during a load.
        webView?.invisibleIf(!visible)
    }
}
