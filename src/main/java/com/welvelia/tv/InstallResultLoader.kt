package com.welvelia.tv

import android.content.Context
import java.io.File

/**
 * Keeps the activity, file and context so the install can run later as a suspend call.
 */
internal class InstallResultLoader(
    private val activity: MainActivity?,
    private val file: File,
    private val context: Context
) {
    // Falls back to installApk when there is no activity or it gives no result.
    suspend operator fun invoke(): InstallLaunchResult {
    return activity?.startApkInstall(file) ?: installApk(context, file)
}

}
