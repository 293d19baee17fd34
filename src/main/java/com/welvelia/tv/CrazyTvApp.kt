/*
 * Picks the top-level screen. While the store holds no config, the pairing screen polls the
 * portal. Once a config exists, the licence gate checks it and composes the home screen only when
 * the check says ok. The config lives in one remembered state in CrazyTvApp: pairing fills it
 * through its callback, and the gate's Change account action empties both the store and that
 * state, which brings pairing back. The pairing loop and the licence check each run in a
 * LaunchedEffect, so recomposition does not restart them unless their keys change.
 */
package com.welvelia.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import kotlinx.coroutines.delay
import com.welvelia.tv.checkLicense as checkLicenseStatus

/**
 * The app's screens: pairing while no config is stored, then the licence check, and the home
 * screen only once the licence is ok.
 */
@Composable
fun CrazyTvApp(store: ConfigStore, api: IptvApi, pairingApi: PairingApi) {
    // store.load() is read only when this is first composed. After that the screen follows this
    // state alone and never reads the store again.
    var config by remember { mutableStateOf(store.load()) }
    val current = config
    if (current == null) {
        // PairingScreen saves the config before it calls onPaired, so the store and this state
        // already agree when HomeScreen appears.
        PairingScreen(store, pairingApi) { config = it }
    } else {
        // Setting the state to null switches the branch above back to PairingScreen. The store is
        // cleared first.
        LicenseGate(store, api, current, onChangeAccount = {
            store.clear()
            config = null
        }) {
            HomeScreen(store, api, current)
        }
    }
}

/** Shows the portal's pairing code and polls until the portal hands over this device's config. */
@Composable
internal fun PairingScreen(store: ConfigStore, pairingApi: PairingApi, onPaired: (IptvConfig) -> Unit) {
    val context = LocalContext.current
    val portal = remember { AppSettings.portalUrl(context) }
    var code by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf(tr("Łączę z portalem…", "Connecting to the portal…")) }
    // The portal URL is remembered once, so this loop starts once and stops only when it returns
    // or the screen leaves composition.
    LaunchedEffect(portal) {
        val deviceUuid = store.deviceUuid()
        // Session creation is retried every 5 s until it succeeds, and the failure text stays on
        // screen in the meantime.
        while (true) {
            val created = runCatching { pairingApi.createSession(portal, deviceUuid) }
                .onFailure { message = tr("Portal niedostępny: ", "Portal unreachable: ") + it.message }
                .getOrNull()
            if (created == null) {
                delay(5_000)
                continue
            }
            code = created.code
            message = tr("Wpisz kod na ", "Enter the code at ") + portal
            // This inner loop never asks for a new session. A failed or empty poll just waits
            // another 3 s, so the loop ends only when a config arrives or the effect is cancelled.
            while (true) {
                delay(3_000)
                val config = runCatching { pairingApi.pollConfig(portal, created.code) }.getOrNull() ?: continue
                // The config is saved and the logger set up before onPaired swaps this screen out.
                // The return then ends the effect.
                store.save(config)
                AppLogger.configure(config, deviceUuid)
                onPaired(config)
                return@LaunchedEffect
            }
        }
    }
    CenteredMessage(code, message)
}

/** Runs the licence check for [config]; only an ok status shows [content]. */
@Composable
internal fun LicenseGate(
    store: ConfigStore,
    api: IptvApi,
    config: IptvConfig,
    onChangeAccount: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Keyed on config, so a new config resets status to null and the checking message shows again
    // instead of the old result.
    var status by remember(config) { mutableStateOf<LicenseStatus?>(null) }
    LaunchedEffect(config) {
        val deviceUuid = store.deviceUuid()
        AppLogger.configure(config, deviceUuid)
        // A thrown check becomes a not-ok status that carries the error text, so the user sees the
        // Change account screen with that reason.
        status = runCatching { api.checkLicenseStatus(config, deviceUuid) }
            .getOrElse { LicenseStatus(false, tr("Nie udało się sprawdzić licencji: ", "Could not check the licence: ") + it.message) }
    }
    val current = status
    when {
        current == null -> CenteredMessage(null, tr("Sprawdzam licencję…", "Checking licence…"))
        current.ok -> content()
        else -> Column(
            Modifier.fillMaxSize().background(Brand.bg).padding(48.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A blank message from the check falls back to a generic inactive-licence text.
            Text(current.message.ifBlank { tr("Licencja nieaktywna.", "Licence inactive.") }, color = Brand.danger, fontSize = 22.sp)
            Button(onClick = onChangeAccount, modifier = Modifier.padding(top = 24.dp)) {
                Text(tr("Zmień konto", "Change account"))
            }
        }
    }
}

/**
 * The code is drawn large above the message only when it is not null; the licence gate always
 * passes null.
 */
@Composable
private fun CenteredMessage(code: String?, message: String) {
    Box(Modifier.fillMaxSize().background(Brand.bg), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            if (code != null) Text(code, color = Brand.cyan, fontSize = 64.sp)
            Text(message, color = Brand.text, fontSize = 20.sp)
        }
    }
}
