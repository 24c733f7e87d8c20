/*
 * Talks to the mediation service over HTTP with Retrofit and Gson, and exposes the results as the
 * initialization and waterfall repositories. Both repositories start from an app-details query
 * built once at construction and merge their own parameters on top. Each call goes through fetch,
 * which turns HTTP and I/O failures into an HttpError result instead of throwing.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.delivery.XMediator
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.InitializationRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.QueryMap

// Every request to the mediation service carries the app details as query parameters.
internal class NetworkingModuleDefault(coreModule: CoreModule) {

    /**
     * Retrofit implements these suspend methods, and the Gson converter decodes each JSON response
     * body into the listed type.
     */
    private interface MediationService {
        @GET("init")
        suspend fun init(@QueryMap query: Map<String, String>): List<InitConfiguration>

        @GET("waterfall")
        suspend fun waterfall(@QueryMap query: Map<String, String>): List<WaterfallAdapterConfiguration>
    }

    /**
     * Built once when the module is constructed, using the base URL as read at that moment.
     */
    private val service = Retrofit.Builder()
        .baseUrl(XMediator.baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(MediationService::class.java)

    /**
     * Computed once from the app details; both repositories start every request from this map.
     */
    private val appDetailsQuery = with(coreModule.appDetails) {
        mapOf(
            "app_id" to appId, "platform" to platform, "sdk_version" to sdkVersion,
            "bundle_id" to bundleId, "app_version" to appVersion
        )
    }

    val initializationRepository = object : InitializationRepository {
        // Map `+` keeps the right-hand value for a duplicate key, so the request's app id replaces
        // the one from app details. For example, {app_id=a, ...} + (app_id to b) sends app_id=b.
        override suspend fun find(initRequest: InitRequest) =
            fetch { service.init(appDetailsQuery + ("app_id" to initRequest.appId)) }
    }

    val waterfallRepository = object : WaterfallRepository {
        override suspend fun find(waterfallRequest: WaterfallRequest) = with(waterfallRequest) {
            // Later maps win on key clashes: extras override app details, and these four fixed
            // keys override both. So an extra named test cannot change the test flag.
            val query =
                mapOf("test" to "$test", "verbose" to "$verbose", "ad_type" to adType.name, "ad_unit_id" to adunitId)
            fetch { service.waterfall(appDetailsQuery + extras + query) }
        }
    }

    /**
     * Only HttpException (a non-2xx response, kept with its status code) and IOException (no
     * response, code null) are mapped. Any other exception, including cancellation or a JSON
     * decoding error, propagates to the caller.
     */
    private suspend fun <T> fetch(call: suspend () -> T): Either<HttpError, T> =
        try {
            success(call())
        } catch (e: HttpException) {
            error(HttpError(e.code()))
        } catch (e: IOException) {
            error(HttpError(null))
        }
}
