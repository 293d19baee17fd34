/*
 * Serializable pairing status string; config defaults to null, so decoding succeeds without it.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class PairingStatus(val status: String, val config: IptvConfig? = null)
