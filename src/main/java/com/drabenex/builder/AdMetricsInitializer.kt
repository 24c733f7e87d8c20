/*
 * Builds the metrics tracking service. It picks the allowed event names, creates a
 * MetricsPublisher for the metrics base URL with fixed retry settings, and wraps the publisher so
 * that every event gains user and app properties before it is published.
 */
package com.drabenex.builder

import android.app.Application
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.tag.Tags
import com.drabenex.ads.core.tag.Toggles
import com.drabenex.ads.metrics.domain.CrashLogger
import com.drabenex.ads.metrics.infrastructure.MetricsPublisher
import com.drabenex.ads.metrics.infrastructure.config.PublisherConfiguration
import okhttp3.OkHttpClient

interface AdMetricsInitializer {
    fun init(): TrackingService
}

@Suppress("LongParameterList", "UnusedPrivateMember")
class DefaultAdMetricsInitializer(
    application: Application,
    private val crashLogger: CrashLogger,
    private val appConfiguration: AppConfiguration,
    private val userIdSupplier: UserIdSupplier,
    private val userInfoSupplier: UserInfoSupplier,
    private val adMetricsSupplier: () -> String,
    private val allowedEvents: Tags,
    private val httpClient: OkHttpClient,
    private val toggles: Tags
) : AdMetricsInitializer {

    /** Every event published carries the app and the user. */
    override fun init(): TrackingService {
        // With the local toggle on, the fixed DefaultEventsAllowed list replaces the host's
        // allowedEvents.
        val events = if (toggles.contains(Toggles.localTrackedEventsConfigEnabled)) DefaultEventsAllowed() else allowedEvents
        // adMetricsSupplier is read once here, so a later URL change does not reach this
        // publisher.
        val publisher = MetricsPublisher(
            adMetricsSupplier(),
            httpClient,
            events,
            PublisherConfiguration(interval = 1000.0, intervalMultiplier = 2.0, retryMaxAttempts = 3),
            crashLogger
        )
        // The suppliers are read on each event, so a changed user id or user info shows up in
        // later events.
        return TrackingService { event ->
            val user = userInfoSupplier.getUserInfo() + mapOf(
                "user_id" to userIdSupplier.userId,
                "app_id" to appConfiguration.appId,
                "app_version" to appConfiguration.appVersion
            )
            // In Map plus, the right side wins on a shared key. If the event already has app_id,
            // it is overwritten, and user_id replaces any user_id from getUserInfo.
            publisher.track(event.copy(properties = event.properties + user))
        }
    }
}
