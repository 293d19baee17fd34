package com.welvelia.tv

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Callback for a possibly null AppProfileDto, passed last after thirteen captures.
 */
internal class MainActivityLambda36(
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val api: IptvApi,
    private val config: String,
    private val store: ConfigStore,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val state4: MutableState<Any?>,
    private val state5: MutableState<Any?>,
    private val state6: MutableState<Any?>,
    private val state7: MutableState<Any?>,
    private val ctx: Context
) : Function1<AppProfileDto?, Unit> {
    override fun invoke(p1: AppProfileDto?) {
        // Eight MutableState captures share one type, so a reorder compiles but swaps holders.
        com.welvelia.tv.mainActivityLambda36(scope, state, state1, api, config, store, state2, state3, state4, state5, state6, state7, ctx, p1)
    }
}

/**
 * Choosing a portal profile: its config from the portal is saved and becomes the current one, so
 * the home screen loads that profile's lists; the profile list closes.
 */
internal fun mainActivityLambda36(
    scope: CoroutineScope,
    configState: MutableState<Any?>,
    profiles: MutableState<Any?>,
    api: IptvApi,
    deviceUuid: String,
    store: ConfigStore,
    loading: MutableState<Any?>,
    error: MutableState<Any?>,
    selectedCategory: MutableState<Any?>,
    pendingFocusStreamId: MutableState<Any?>,
    infoChannel: MutableState<Any?>,
    channels: MutableState<Any?>,
    ctx: Context,
    profile: AppProfileDto?,
) {
    profile ?: return
    scope.launch {
        loading.value = true
        error.value = null
        runCatching { api.configForProfile(configState.value as IptvConfig, deviceUuid, profile.id) }
            .onSuccess { newConfig ->
                store.save(newConfig)
                AppLogger.configure(newConfig, deviceUuid)
                profiles.value = emptyList<AppProfileDto>()
                selectedCategory.value = "all"
                store.saveLastCategoryId("all")
                pendingFocusStreamId.value = null
                infoChannel.value = null
                channels.value = emptyList<LiveStreamDto>()
                configState.value = newConfig
                Toast.makeText(ctx, profile.name, Toast.LENGTH_SHORT).show()
            }
            .onFailure {
                error.value = tr("Nie udało się zmienić profilu: ", "Could not switch profile: ") + it.message
                AppLogger.log("profile", "Profile switch failed", it)
            }
        loading.value = false
    }
}
