/*
 * Response envelope; an absent flag or list decodes to false or empty.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class AppProfilesResponse(
    val ok: Boolean = false,
    val profiles: List<AppProfileDto> = emptyList()
)
