/*
 * Forwards a progress value unchanged to the callback on the main thread.
 */
package com.welvelia.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reportProgress(onProgress: (Int) -> Unit, value: Int) {
    withContext(Dispatchers.Main) {
        onProgress(value)
    }
}
