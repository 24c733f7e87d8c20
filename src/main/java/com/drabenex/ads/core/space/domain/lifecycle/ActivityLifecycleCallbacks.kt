/*
 * Ties cleanup actions to an activity and runs them when the platform reports that activity
 * destroyed. Every other lifecycle callback does nothing.
 */
package com.drabenex.ads.core.space.domain.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Runs, when an activity is destroyed, what was registered for it (disposing its ad spaces).
 */
class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Each activity stays referenced here until it is destroyed.
     */
    private val onDestroyed = mutableMapOf<Activity, MutableList<() -> Unit>>()

    fun register(activity: Activity, action: () -> Unit) {
        // An activity can have several actions, and they run in the order they were registered.
        onDestroyed.getOrPut(activity) { mutableListOf() }.add(action)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Removing the entry before running means each action runs once.
        onDestroyed.remove(activity)?.forEach { it() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
