/*
 * Deserialized portal reply holding an ok flag and optional config, both defaulted.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class PortalConfigResponse(
    val ok: Boolean = false,
    val config: IptvConfig? = null,
)
