/*
 * Serializable profile record; every field has a default, so decoding can omit any field.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class AppProfileDto(
    val id: Int = 0,
    val name: String = "",
    val serverUrl: String = "",
    val username: String = "",
    val startupFilter: String = "",
    val streamFormat: String = "",
    val isDefault: Boolean = false
)
