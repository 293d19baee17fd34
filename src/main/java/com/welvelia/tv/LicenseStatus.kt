/*
 * Serializable result with a success flag and message, both defaulting when absent.
 */
package com.welvelia.tv

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("")
data class LicenseStatus(
    @SerialName("") val ok: Boolean = false,
    val message: String = "",
)
