/*
 * Broadcast receiver whose onReceive does nothing for any intent.
 */
package com.welvelia.tv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PackageReplacedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) = Unit
}
