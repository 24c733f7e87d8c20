/*
 * Gives each kind of ad space its target: a view group for embedded ads and an activity for
 * fullscreen ones.
 */
package com.drabenex.ads.core.space.domain

import android.app.Activity
import android.view.ViewGroup

interface AdTargetConfig

class EmbeddedAdTargetConfig(val targetViewGroup: ViewGroup) : AdTargetConfig

class FullscreenAdTargetConfig(val activity: Activity) : AdTargetConfig
