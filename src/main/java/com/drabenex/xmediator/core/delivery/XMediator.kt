package com.drabenex.xmediator.core.delivery

import android.content.Context
import android.util.Log
import com.drabenex.xmediator.core.di.MainComponent
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object XMediator {

    // The mediation service's address, set by the host before initialize.
    lateinit var baseUrl: String

    lateinit var mainComponent: MainComponent
        private set

    private lateinit var appId: String

    fun initialize(context: Context, appId: String) {
        this.appId = appId
        mainComponent = MainComponent(context, appId)
    }

    // Calls back on the main thread once every network was tried, also when the fetch failed.
    fun initializeMediationNetworks(callback: () -> Unit) {
        MainScope().launch {
            Log.i("XMediator", "Initialization: ${mainComponent.createInitialize()(InitRequest(appId))}")
            callback()
        }
    }
}
