/*
 * Attaches a banner ad view to a host container, wrapped in a frame whose height is capped at the
 * banner_height dimension. Callers must set both the ad and the target through the setters before
 * calling safeAttachAd, because both fields are lateinit. When crash tracking is toggled on, the
 * wrapper frame gets a hierarchy listener that hands renderCrashEventListener on to any WebView
 * found among added views. Only embedded target configs supply a container; any other target
 * attaches nothing.
 */
package com.drabenex.ads.core.space.domain.adapter

import android.view.View
import android.view.ViewGroup
import com.drabenex.ads.core.R
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.webview.RendererCrashEvent
import com.drabenex.ads.core.space.domain.adapter.webview.WebViewFinderOnHierarchyChangeListener
import com.drabenex.ads.core.space.domain.adapter.webview.WebViewToggles
import com.drabenex.ads.core.space.infrastructure.adapter.MaxHeightFrameLayout
import com.drabenex.ads.core.utils.AdsLogger

class BannerViewHandler {
    private lateinit var currentAd: View
    private lateinit var currentTarget: AdTargetConfig
    var renderCrashEventListener: ((RendererCrashEvent) -> Unit)? = null

    /**
     * Any exception is caught and logged; a second call adds the same ad view, which already has a
     * parent, so Android's addView throws.
     */
    fun safeAttachAd() {
        try {
            getTargetViewGroup(currentTarget)?.apply {
                attachView(this)
            }
        } catch (ex: Exception) {
            AdsLogger.debug("Banner", "Attempt to attach banner twice")
        }
    }

    fun setCurrentAd(ad: View) {
        currentAd = ad
    }

    fun setCurrentTarget(target: AdTargetConfig) {
        currentTarget = target
    }

    private fun attachView(viewGroup: ViewGroup) {
        viewGroup.context.apply {
            val maxHeight = resources.getDimensionPixelSize(R.dimen.banner_height)
            MaxHeightFrameLayout(this, maxHeight).apply {
                when {
                    WebViewToggles.crashTrackingEnabled -> {
                        // Set before addView so the listener already sees the ad view being added.
                        setOnHierarchyChangeListener(
                            WebViewFinderOnHierarchyChangeListener(renderCrashEventListener)
                        )
                    }
                }
                addView(currentAd, createViewLayoutParams())
            }.also(viewGroup::addView)
        }
    }

    private fun createViewLayoutParams() =
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * Non-embedded targets give null, so safeAttachAd does nothing for them.
     */
    private fun getTargetViewGroup(target: AdTargetConfig) =
        (target as? EmbeddedAdTargetConfig)?.targetViewGroup
}
