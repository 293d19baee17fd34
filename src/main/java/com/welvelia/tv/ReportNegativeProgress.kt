/*
 * Passes the negated megabyte count to the callback on the main thread.
 */
package com.welvelia.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reportNegativeProgress(onProgress: (Int) -> Unit, mb: Int) {
    withContext(Dispatchers.Main) {
        onProgress(-mb)
    }
}
