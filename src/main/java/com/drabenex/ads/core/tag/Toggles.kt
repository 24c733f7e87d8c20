/*
 * Holds feature toggle names as compile-time string constants, so callers share one spelling of
 * each name. The string values, not the property names, are what a lookup matches on, and some
 * values differ from their property names, such as "xmetrics_processor_default_enabled".
 */
package com.drabenex.ads.core.tag

object Toggles {
    const val adSpaceLifecycleRefactorEnabled = "ad_space_lifecycle_refactor_enabled"
    const val dfpEmbeddedCacheDisabled = "dfp_embedded_cache_disabled"
    const val adMobNotAdapterInitEnabled = "admob_no_adapter_init_enabled"
    const val adsMetricsEnabled = "is_ads_metrics_service_enabled"
    const val xMetricsProcessorEnabled = "xmetrics_processor_enabled"
    const val processorDefaultEnabled = "xmetrics_processor_default_enabled"
    const val xmediatorPartnersPreinitEnabled = "xmediator_partners_preinit_enabled"
    const val webviewCrashTrackingEnabled = "is_webview_crash_tracking_enabled"
    const val localTrackedEventsConfigEnabled = "local_events_tacker_config_enabled"
    const val xmediatorEnabled = "xmediator_enabled"
}
