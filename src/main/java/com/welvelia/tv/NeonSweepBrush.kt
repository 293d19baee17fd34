/*
 * Paints a conic neon gradient centered in the drawn area and turned by the angle held in the
 * State.
 */
package com.welvelia.tv

import android.graphics.Matrix
import android.graphics.Shader
import android.graphics.SweepGradient

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.toArgb

/** Conic (sweep) neon gradient used for the rotating focus ring. */
class NeonSweepBrush(private val angleDeg: State<Float>) : ShaderBrush() {
    override fun createShader(size: Size): Shader {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // Null positions space the five colors evenly, a quarter turn apart, and cyan repeats at
        // the end so the wrap at 360 degrees has no hard edge.
        val gradient = SweepGradient(
            cx,
            cy,
            intArrayOf(
                Brand.cyan.toArgb(),
                Color.White.toArgb(),
                Brand.magenta.toArgb(),
                Brand.accent.toArgb(),
                Brand.cyan.toArgb()
            ),
            null
        )
        val matrix = Matrix()
        // Rotating about the center rather than the origin makes the ring spin in place.
        matrix.setRotate(angleDeg.value, cx, cy)
        gradient.setLocalMatrix(matrix)
        return gradient
    }
}
