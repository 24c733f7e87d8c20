/*
 * Caps a frame layout's height at maxHeight pixels while leaving the width spec alone.
 */
package com.drabenex.ads.core.space.infrastructure.adapter

import android.content.Context
import android.widget.FrameLayout

class MaxHeightFrameLayout(context: Context, private val maxHeight: Int) : FrameLayout(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val unbounded = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
        // With maxHeight 250, an exact 400 or an unspecified spec becomes at most 250, while an
        // exact 200 passes unchanged.
        val limited = if (unbounded || MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, limited)
    }
}
