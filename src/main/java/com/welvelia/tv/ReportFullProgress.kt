/*
 * Reports completion as 100 to the callback on the main thread.
 */
package com.welvelia.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reportFullProgress(onProgress: (Int) -> Unit) {
    withContext(Dispatchers.Main) {
        onProgress(100)
    }
}
