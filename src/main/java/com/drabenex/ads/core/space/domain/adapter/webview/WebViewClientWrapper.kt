/*
 * Decorates an existing WebViewClient and forwards every overridden callback to it unchanged,
 * while also reporting renderer-process loss. On onRenderProcessGone it first lets the delegate
 * run, then reads the current WebView provider's package name and version. It classifies the loss
 * as a crash or a memory kill and passes a RendererCrashEvent to crashEventListener. The
 * delegate's return value is ignored and true is always returned, so the host app is not
 * terminated by the platform. It is limited to API 26 and up because RenderProcessGoneDetail and
 * getCurrentWebViewPackage need that level.
 */
package com.drabenex.ads.core.space.domain.adapter.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.drabenex.ads.core.utils.AdsLogger

@RequiresApi(Build.VERSION_CODES.O)
class WebViewClientWrapper(private val delegate: WebViewClient) : WebViewClient() {

    /**
     * Null by default; wrapWebViewClient sets it, and while it is null crash events are only
     * logged.
     */
    var crashEventListener: ((RendererCrashEvent) -> Unit)? = null

    override fun onRenderProcessGone(webView: WebView, detail: RenderProcessGoneDetail): Boolean {
        delegate.onRenderProcessGone(webView, detail)
        // The provider lookup can yield null, hence the safe calls; it is queried once per field.
        val webViewPackage = WebView.getCurrentWebViewPackage()?.packageName
        val webViewVersion = WebView.getCurrentWebViewPackage()?.versionName

        when {
            // didCrash is false when the system killed the renderer rather than it crashing, which
            // is reported below as out_of_memory.
            detail.didCrash() -> {
                AdsLogger.debug(TAG, "WebView rendering process crashed!")
                crashEventListener?.invoke(RendererCrashEvent(REASON_CRASH, webViewPackage, webViewVersion))
                // Returning true tells WebView the app handled the loss; returning false would
                // make the platform kill the app process.
                return true
            }
            else -> {
                AdsLogger.debug(TAG, "OOM from WebView.")
                crashEventListener?.invoke(RendererCrashEvent(REASON_OOM, webViewPackage, webViewVersion))
                return true
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        delegate.onPageFinished(view, url)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        delegate.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        delegate.onPageStarted(view, url, favicon)
    }

    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        delegate.onUnhandledKeyEvent(view, event)
    }

    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        delegate.onReceivedClientCertRequest(view, request)
    }

    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        delegate.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        delegate.onFormResubmission(view, dontResend, resend)
    }

    /**
     * Both overloads go straight to the delegate, whose own implementations decide how the
     * deprecated and newer forms relate.
     */
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return delegate.shouldInterceptRequest(view, url)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        return delegate.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
        return delegate.shouldOverrideKeyEvent(view, event)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        delegate.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        delegate.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        delegate.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) {
        delegate.onReceivedLoginRequest(view, realm, account, args)
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        delegate.onScaleChanged(view, oldScale, newScale)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return delegate.shouldOverrideUrlLoading(view, url)
    }

    /**
     * The delegate's answer decides whether navigation is taken over, so link handling stays as
     * the wrapped client defined it.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return delegate.shouldOverrideUrlLoading(view, request)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        delegate.onReceivedSslError(view, handler, error)
    }

    override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
        delegate.onTooManyRedirects(view, cancelMsg, continueMsg)
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        delegate.onLoadResource(view, url)
    }

    private companion object {
        /**
         * These strings become RendererCrashEvent.reason for listeners.
         */
        const val REASON_CRASH = "internal_error"
        const val REASON_OOM = "out_of_memory"
        const val TAG = "WebViewClientWrapper"
    }
}
