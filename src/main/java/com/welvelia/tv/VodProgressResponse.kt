/*
 * Server reply carrying progress entries and a clearedAt marker, all defaulted.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class VodProgressResponse(
    val ok: Boolean = false,
    val clearedAt: String = "",
    val progress: List<VodProgressDto> = emptyList(),
)
