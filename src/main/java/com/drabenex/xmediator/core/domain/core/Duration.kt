/*
 * Immutable millisecond duration with value equality, created only through fromMilliseconds or
 * ZERO.
 */
package com.drabenex.xmediator.core.domain.core

class Duration private constructor(private val milliseconds: Long) {

    fun inMilliseconds() = milliseconds

    @Suppress("MagicNumber")
    fun inSeconds() = ( milliseconds.toDouble() / 1000.0 )

    /**
     * No clamping is applied, so 200 ms minus 500 ms gives -300 ms.
     */
    operator fun minus(other: Duration) = fromMilliseconds(milliseconds - other.milliseconds)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Duration

        return milliseconds == other.milliseconds
    }

    override fun hashCode(): Int {
        return milliseconds.hashCode()
    }

    companion object {
        fun fromMilliseconds(milliseconds: Long) = Duration(milliseconds)
        val ZERO = fromMilliseconds(0)
    }
}
