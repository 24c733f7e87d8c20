package com.drabenex.xmediator.core.delivery

import android.content.Context
import android.util.Log
import com.drabenex.xmediator.core.di.MainComponent
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object XMediator {

    /**
     * The mediation service's address; the host sets it before initialize.
     */
    lateinit var baseUrl: String

    lateinit var mainComponent: MainComponent
        private set

    private lateinit var appId: String

    fun initialize(context: Context, appId: String) {
        this.appId = appId
        mainComponent = MainComponent(context, appId)
    }

    /**
     * The callback runs on the main thread once every network has been tried, also when the init
     * configurations could not be fetched.
     */
    fun initializeMediationNetworks(callback: () -> Unit) {
        MainScope().launch {
            Log.i("XMediator", "Initialization: ${mainComponent.createInitialize()(InitRequest(appId))}")
            callback()
        }
    }
}
