/*
 * Installs WebViewClientWrapper on a WebView so renderer losses reach a listener. install only
 * logs and calls wrapWebViewClient. That function does nothing below API 26, where the
 * webViewClient getter and the wrapper are unavailable. It also does nothing when the current
 * client is already a wrapper.
 */
package com.drabenex.ads.core.space.domain.adapter.webview

import android.os.Build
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
    fun install(webView: WebView, crashEventListener: ((RendererCrashEvent) -> Unit)?) {
        AdsLogger.debug("WebViewFixer", "Installing fix...")
        wrapWebViewClient(webView, crashEventListener)
    }
}

internal fun wrapWebViewClient(webView: WebView, crashEventListener: ((RendererCrashEvent) -> Unit)?) {
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
            when {
                // Prevents stacking wrappers on repeated installs; an existing wrapper keeps its
                // earlier listener and the new one is ignored.
                webView.webViewClient is WebViewClientWrapper -> {
                    AdsLogger.debug("WebViewFixer", "Already installed.")
                }
                else -> {
                    webView.webViewClient =
                        WebViewClientWrapper(webView.webViewClient).apply {
                            this.crashEventListener = crashEventListener
                        }
                    AdsLogger.debug("WebViewFixer", "Successfully installed fix.")
                }
            }
        }
        else -> AdsLogger.debug("WebViewFixer", "Not installed, Android Version not supported.")
    }
}
