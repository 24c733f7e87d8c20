/*
 * Wraps each mediation network so its SDK calls run on the main dispatcher, and caches one wrapper
 * per class name. The provider creates a network by reflection on the first request for a name and
 * returns the same wrapper afterwards. So a network instance, and whatever initialization state it
 * holds, is shared by every later waterfall.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingMediationNetworkProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.withContext

/**
 * Calls its network's SDK on the main dispatcher.
 */
internal class MediationNetworkWrapper(
    private val mediationNetwork: MediationNetwork,
    private val dispatchers: CoroutineDispatchers
) {

    /**
     * Skips initialize when the network reports it is already initialized, so repeated waterfalls
     * do not re-run SDK setup.
     */
    suspend fun initIfRequired(params: Map<String, String>, context: Context): Either<AdapterLoadError, Unit> =
        withContext(dispatchers.main) {
            if (mediationNetwork.isInitialized(context)) {
                Unit.success()
            } else {
                mediationNetwork.initialize(params, context)
            }
        }

    suspend fun createInterstitialAdapter(params: Map<String, String>, context: Context, activity: Activity) =
        withContext(dispatchers.main) {
            mediationNetwork.createInterstitialAdapter(params, context, activity)
        }
}

/**
 * Carries the dispatchers so the provider can build wrappers without holding them itself.
 */
internal class MediationNetworkWrapperFactory(private val dispatchers: CoroutineDispatchers) {
    fun create(mediationNetwork: MediationNetwork) = MediationNetworkWrapper(mediationNetwork, dispatchers)
}

internal class CachingMediationNetworkWrapperProvider(
    private val provider: ReflectingMediationNetworkProvider,
    private val factory: MediationNetworkWrapperFactory
) {
    /**
     * Keyed by class name. A name that fails to resolve is not stored, so every later request for
     * it retries the reflection lookup.
     */
    private val wrappers = mutableMapOf<String, MediationNetworkWrapper>()

    // Initialization runs on the main thread and the waterfall on a pool thread, so both may ask.
    @Synchronized
    operator fun get(classname: String): Either<AdapterLoadError.InvalidClassname, MediationNetworkWrapper> {
        // The first request for a class name instantiates it and stores the wrapper. For example,
        // two get("a.B") calls return the same wrapper, while an unknown name yields
        // InvalidClassname each time.
        val wrapper = wrappers[classname]
            ?: provider.get(classname)?.let { factory.create(it) }?.also { wrappers[classname] = it }
        return wrapper?.success() ?: error(AdapterLoadError.InvalidClassname)
    }
}
