package com.drabenex.ads.core.space.domain.adapter.webview

import android.webkit.WebView
import com.drabenex.ads.core.utils.AdsLogger

/**
 * Installs a decorator over any WebViewClient to handle WebView crashes.
 *
 * How to use:
 *
 * WebViewFixer.install(webView, crashEventListener)
 *
 * This will wrap existing webViewClient with this decorator.
 */

object WebViewFixer {
    /**
     * Wrapping happens only on API 26 and above; older versions just log.
     */
    fun install(webView: WebView, crashEventListener: ((RendererCrashEvent) -> Unit)?) {
        AdsLogger.debug("WebViewFixer", "Installing fix...")
        wrapWebViewClient(webView, crashEventListener)
    }
}
