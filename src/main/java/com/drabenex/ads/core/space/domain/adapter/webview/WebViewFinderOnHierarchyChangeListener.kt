package com.drabenex.ads.core.space.domain.adapter.webview

import android.view.View
import android.view.ViewGroup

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
