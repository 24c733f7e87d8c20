/*
 * Sends tracked events to the metrics endpoint through one Retrofit client per publisher, with
 * Gson-encoded bodies. track checks the event name on the caller's thread, then launches the post
 * in scope and returns at once, so events can arrive in any order. The default scope pairs a
 * SupervisorJob with the IO dispatcher, so one failed post does not cancel the others.
 */
package com.drabenex.ads.metrics.infrastructure

import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.tag.Tags
import com.drabenex.ads.metrics.domain.CrashLogger
import com.drabenex.ads.metrics.infrastructure.config.IntervalRetry
import com.drabenex.ads.metrics.infrastructure.config.PublisherConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Posts one event as JSON to the metrics path under the base URL; the response carries no body.
 */
interface MetricsRetrofitClient {
    @POST("metrics")
    fun publish(@Body event: TrackedEvent): Call<Void>
}

/**
 * Posts each event whose name allowedEvents holds to the metrics service, in the background,
 * retried by IntervalRetry; an event still failing after the last attempt goes to the crash logger.
 */
class MetricsPublisher(
    baseUrl: String,
    httpClient: OkHttpClient,
    private val allowedEvents: Tags,
    private val configuration: PublisherConfiguration,
    private val crashLogger: CrashLogger,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : TrackingService {
    /**
     * Retrofit's baseUrl throws unless the URL ends in "/", so a bad base URL fails when the
     * publisher is constructed.
     */
    private val client = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(MetricsRetrofitClient::class.java)

    override fun track(event: TrackedEvent) {
        if (!allowedEvents.contains(event.name)) return
        scope.launch {
            try {
                // A new Call is built for each event, since a Retrofit Call is executed only once.
                IntervalRetry(configuration, client.publish(event)).execute()
            } catch (exception: Exception) {
                crashLogger.logError(exception)
            }
        }
    }
}
