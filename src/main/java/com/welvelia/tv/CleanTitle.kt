/*
 * Holds a title alongside a year, both as plain strings.
 */
package com.welvelia.tv

data class CleanTitle(
    val title: String,
    val year: String
)
