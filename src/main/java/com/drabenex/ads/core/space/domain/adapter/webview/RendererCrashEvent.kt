/*
 * Carries one lost WebView renderer: a reason plus the provider package and version, either of
 * which may be null.
 */
package com.drabenex.ads.core.space.domain.adapter.webview

data class RendererCrashEvent(
    val reason: String,
    val webViewPackage: String?,
    val webViewVersion: String?
)
