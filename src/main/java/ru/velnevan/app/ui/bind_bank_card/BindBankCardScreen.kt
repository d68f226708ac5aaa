/*
 * Hosts a WebView that shows a card-binding page whose address comes from the view model. The
 * screen subscribes to three view model streams: the full-screen loader flag, the URL to load and
 * a one-shot close event. Each page start reported by the WebView is passed to the view model. The
 * view model decides whether that address means the card is bound and, if so, emits the close
 * event that pops this screen. A separate in-page loader is shown and hidden only by the WebView's
 * own page start and finish callbacks.
 */
package ru.velnevan.app.ui.bind_bank_card

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.utils.gone
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.utils.visible

class BindBankCardScreen : MvvmScreen<ViewModel>(R.layout.s_bind_bank_card) {

    override val viewModel: ViewModel by viewModel()

    private var bBack: ImageView? = null
    private var webView: WebView? = null
    private var vgLoadPage: ViewGroup? = null
    private var vgFullScreenLoader: ViewGroup? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        webView = view.findViewById(R.id.webView)
        vgLoadPage = view.findViewById(R.id.vgLoadPage)
        vgFullScreenLoader = view.findViewById(R.id.vgFullScreenLoader)

        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        // Every WebView cookie stored by the app is removed, not just this page's, and flush
        // writes the removal to storage; the null callback means completion is not awaited before
        // the page loads.
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.flush()

        // Pinch zoom works without on-screen zoom buttons, and JavaScript, script-opened windows
        // and DOM storage are all enabled for the loaded page.
        webView?.let { wv ->
            wv.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
            wv.settings.builtInZoomControls = true
            wv.settings.displayZoomControls = false
            wv.settings.javaScriptEnabled = true
            wv.settings.javaScriptCanOpenWindowsAutomatically = true
            wv.settings.domStorageEnabled = true
            wv.webChromeClient = WebChromeClient()
            wv.webViewClient = object : WebViewClient() {
                // Runs on every navigation, including redirects, so the view model sees each
                // intermediate address; a null URL still shows the loader but is not reported.
                override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                    vgLoadPage?.visible()

                    url?.let { viewModel.onNewPageStartLoad(url) }

                    super.onPageStarted(webView, url, favicon)
                }

                // Hides only the in-page loader; the full-screen loader is driven solely by the
                // view model.
                override fun onPageFinished(webView: WebView?, url: String?) {
                    vgLoadPage?.gone()

                    super.onPageFinished(webView, url)
                }
            }
        }

        // Observers are registered after the WebView is configured, so a URL delivered by showUrl
        // loads with the client and settings above already applied.
        observe(viewModel.fullScreenLoaderVisibility, ::setFullScreenLoaderVisibility)
        observe(viewModel.showUrl, ::showUrl)
        observe(viewModel.screenEvents, ::handleScreenEvents)
    }

    private fun setFullScreenLoaderVisibility(isVisible: Boolean) {
        // goneIf(true) hides the view, so passing false hides the loader and true shows it.
        vgFullScreenLoader?.goneIf(isVisible.not())
    }

    /**
     * The view model's URL stays null until service initialization succeeds, and a null value
     * loads nothing.
     */
    private fun showUrl(url: String?) {
        url?.let {
            webView?.loadUrl(it)
        }
    }

    private fun handleScreenEvents(screenEvent: ScreenEvent) {
        when (screenEvent) {
            // Closes the same way as the back button.
            ScreenEvent.CloseScreen -> screensManager.closeTopScreen()
        }
    }
}
