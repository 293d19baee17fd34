package com.welvelia.tv

import android.content.Context

/**
 * Simple holder for the application [Context], so code that has no [Context] at hand can still
 * reach one once [init] has been called.
 */
internal object AppServices {
    private var appContext: Context? = null

    fun init(context: Context) {
        // Stores the application context so no passed-in activity is retained.
        appContext = context.applicationContext
    }

    fun contextOrNull(): Context? = appContext
}
