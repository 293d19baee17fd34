/*
 * Fixed Compose colour palette held as read-only values on a singleton.
 */
package com.welvelia.tv

import androidx.compose.ui.graphics.Color

object Brand {
    /**
     * Values are ARGB longs; the leading FF keeps every colour fully opaque.
     */
    val bg = Color(0xFF0B0C12)
    val surface = Color(0xFF1C1535)
    val card = Color(0xFF2A1F4A)
    val border = Color(0xFF4C3A78)
    val accent = Color(0xFF8B5CF6)
    val accentSoft = Color(0xFFA78BFA)
    val cyan = Color(0xFF67E8F9)
    val magenta = Color(0xFFE879F9)
    val text = Color(0xFFF4F7FF)
    val muted = Color(0xFF94A3B8)
    val danger = Color(0xFFF87171)
    val track = Color(0xFF3D2A66)
}
