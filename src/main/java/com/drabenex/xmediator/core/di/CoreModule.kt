/*
 * Declares what feature components read from the shared core: the application context, app
 * details, dispatchers and the cached network-wrapper provider.
 */
package com.drabenex.xmediator.core.di

import android.content.Context
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal interface CoreModule {
    val applicationContext: Context
    val appDetails: AppDetails
    val coroutineDispatchers: CoroutineDispatchers
    val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider
}

/**
 * Looks up this app's own package by its own name; a null version name becomes an empty string.
 */
internal fun getAppVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
