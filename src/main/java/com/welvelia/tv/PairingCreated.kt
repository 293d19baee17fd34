/*
 * Serializable model holding a pairing code and its expiresAt, both as plain strings.
 */
package com.welvelia.tv

import kotlinx.serialization.Serializable

@Serializable
data class PairingCreated(val code: String, val expiresAt: String)
