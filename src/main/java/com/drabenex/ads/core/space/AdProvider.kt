/*
 * Hands out an ad space by name, either embedded in a view group or fullscreen over an activity.
 */
package com.drabenex.ads.core.space

import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig

interface AdProvider {
    fun embedded(targetConfig: EmbeddedAdTargetConfig, adSpaceName: String): AdSpace
    fun fullscreen(targetConfig: FullscreenAdTargetConfig, adSpaceName: String): AdSpace
}
