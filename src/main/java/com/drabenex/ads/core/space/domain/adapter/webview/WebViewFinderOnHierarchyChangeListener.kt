package com.drabenex.ads.core.space.domain.adapter.webview

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.drabenex.ads.core.utils.AdsLogger

internal fun findWebViewRecursive(view: View, crashEventListener: ((RendererCrashEvent) -> Unit)?) {
    // Walks a view tree and hands each WebView it finds to WebViewFixer.install. Every ViewGroup
    // on the way gets a listener, so children added later are searched the same way; removed
    // children are ignored. WebView is itself a ViewGroup, so the WebView branch must be tested
    // first, or a WebView would be searched as a group and never installed.
    when (view) {
        is WebView -> {
            AdsLogger.debug("WebViewFinder", "A WebView was found!")
            WebViewFixer.install(view, crashEventListener)
        }
        is ViewGroup -> {
            // A ViewGroup holds one hierarchy-change listener, so this replaces any listener the
            // group already had.
            view.setOnHierarchyChangeListener(WebViewFinderOnHierarchyChangeListener(crashEventListener))
            for (i in 0..view.childCount) {
                view.getChildAt(i)?.apply { findWebViewRecursive(this, crashEventListener) }
            }
        }
    }
}

class WebViewFinderOnHierarchyChangeListener(
    private val crashEventListener: ((RendererCrashEvent) -> Unit)?
) : ViewGroup.OnHierarchyChangeListener {
    override fun onChildViewAdded(parent: View?, child: View?) {
        child?.let { findWebViewRecursive(it, crashEventListener) }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) = Unit
}

object WebViewToggles {
    var crashTrackingEnabled = false
}
