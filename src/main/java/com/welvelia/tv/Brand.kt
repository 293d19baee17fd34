package com.welvelia.tv

import androidx.compose.ui.graphics.Color

/**
 * Values are ARGB hex; the leading FF makes every color fully opaque.
 */
object Brand {
    val Bg = Color(0xFF0B0C12)
    val Surface = Color(0xFF1C1535)
    val Card = Color(0xFF2A1F4A)
    val Border = Color(0xFF4C3A78)
    val Accent = Color(0xFF8B5CF6)
    val AccentSoft = Color(0xFFA78BFA)
    val Cyan = Color(0xFF67E8F9)
    val Magenta = Color(0xFFE879F9)
    val Text = Color(0xFFF4F7FF)
    val Muted = Color(0xFF94A3B8)
    val Danger = Color(0xFFF87171)
    val Track = Color(0xFF3D2A66)
}
