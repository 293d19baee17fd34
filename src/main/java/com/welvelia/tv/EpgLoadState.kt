/*
 * Three stages of guide loading: unavailable, in progress, ready.
 */
package com.welvelia.tv

enum class EpgLoadState { Unavailable, Loading, Ready }
