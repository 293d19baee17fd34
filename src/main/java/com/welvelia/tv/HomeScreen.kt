/*
 * Builds the home screen with its TV, Movies and Series tabs, keeping all of its state in
 * MutableStates remembered in HomeScreen. Loading happens in LaunchedEffect blocks keyed on the
 * config, tab, category and lists. Live channels come from the stored channel cache when one
 * exists, otherwise from the panel; favourites and guide data load alongside them. VOD categories,
 * entries and watch progress load only on a non-TV tab. Callbacks for favourites, refresh, profile
 * choice, closing the player and the list contents are callable classes that receive these states
 * in erased form and write their results back into them. The private cache and catalog classes
 * each wrap one store or API step of the channel effect.
 */
package com.welvelia.tv

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * These are pseudo category ids kept in selectedCategory and vodCategory next to panel ids.
 * Selecting one shows favourites or recent progress instead of a panel category.
 */
internal const val FAVORITES_CATEGORY = "favorites"
internal const val CONTINUE_CATEGORY = "continue"
/**
 * This is the number of entries per VOD page. safePage uses it to clamp the page index: for
 * example, 120 entries give pages 0 to 2.
 */
internal const val VOD_PAGE_SIZE = 50

/** The home screen behind the licence check: live TV, Movies and Series for [initialConfig]. */
@Composable
fun HomeScreen(store: ConfigStore, api: IptvApi, initialConfig: IptvConfig) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val deviceUuid = remember { store.deviceUuid() }
    // The callbacks receive this state, so the config can change after the first composition.
    // Every effect keyed on config then restarts with the new value.
    val configState = remember { mutableStateOf(initialConfig) }
    val config = configState.value
    val epgApi = remember { EpgApi(context.applicationContext, api) }
    val progressStore = remember { VodProgressStore(context) }
    var tab by remember { mutableStateOf(store.lastMediaTab()) }
    val categories = remember { mutableStateOf(emptyList<CategoryDto>()) }
    val channels = remember { mutableStateOf(emptyList<LiveStreamDto>()) }
    // The last category is restored, with "all" when none was saved. null can still appear later
    // and is treated the same as "all".
    val selectedCategory = remember { mutableStateOf<String?>(store.lastCategoryId() ?: "all") }
    // A stored id of 0 or less means nothing to restore. Once the visible channels contain this
    // id, focus is requested for the channel list.
    val pendingFocusStreamId = remember { mutableStateOf(store.lastStreamId().takeIf { it > 0 }) }
    val infoChannel = remember { mutableStateOf<LiveStreamDto?>(null) }
    val focusedChannel = remember { mutableStateOf<LiveStreamDto?>(null) }
    val favoriteIds = remember { mutableStateOf(store.favoriteIds()) }
    val favoriteOrder = remember { mutableStateOf(store.favoriteOrder()) }
    val favoriteListId = remember { mutableStateOf(store.lastFavoriteListId()) }
    val countryFilter = remember { mutableStateOf(initialConfig.startupFilter.ifBlank { "all" }) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val profiles = remember { mutableStateOf(emptyList<AppProfileDto>()) }
    // Holds the channel being played together with the list it was started from; null means the
    // player is closed.
    val playingState = remember { mutableStateOf<Pair<LiveStreamDto, List<LiveStreamDto>>?>(null) }
    val playing = playingState.value
    val channelFocus = remember { FocusRequester() }
    val vodCategories = remember { mutableStateOf(emptyList<CategoryDto>()) }
    val vodCategory = remember { mutableStateOf<String?>(null) }
    val vodPage = remember { mutableStateOf(0) }
    val vodEntries = remember { mutableStateOf(emptyList<VodEntry>()) }
    val vodCountryFilter = remember { mutableStateOf("all") }
    val vodLoading = remember { mutableStateOf(false) }
    val vodError = remember { mutableStateOf<String?>(null) }
    val vodEpisodeParent = remember { mutableStateOf<VodEntry?>(null) }
    val vodEpisodes = remember { mutableStateOf(emptyList<LiveStreamDto>()) }
    val vodInfoEntry = remember { mutableStateOf<VodEntry?>(null) }
    val focusedVod = remember { mutableStateOf<VodEntry?>(null) }
    val pendingVodFocusId = remember { mutableStateOf(store.lastVodFocusId().takeIf { it > 0 }) }
    // Starts from the local progress of the profile. The tab effect later replaces it with the
    // merge of local and remote progress.
    val vodProgress = remember { mutableStateOf(progressStore.loadLocal(initialConfig.profileId)) }
    val vodItemFocus = remember { FocusRequester() }
    var latest by remember { mutableStateOf<AppLatest?>(null) }
    var updateProgress by remember { mutableStateOf<Int?>(null) }
    var updateMessage by remember { mutableStateOf("") }

    // The parameters are Any? because the list-content classes call this with erased types. The
    // channel is cast back, and the list is reduced to its LiveStreamDto items.
    val onPlay: (Any?, Any?) -> Unit = remember {
        { channel, list -> playingState.value = (channel as LiveStreamDto) to (list as List<*>).filterIsInstance<LiveStreamDto>() }
    }
    // These are remembered without keys, so they are built once. They read the current config
    // through configState rather than a value captured at build time.
    val onToggleFavorite = remember {
        MainActivityLambda22(scope, configState.erased(), favoriteIds.erased(), api, store, favoriteListId.erased(), favoriteOrder.erased())
    }
    val onRefresh = remember {
        MainActivityLambda33(scope, configState.erased(), api, store, categories.erased(), channels.erased(), loading.erased(), error.erased(), epgApi)
    }
    val onChooseProfile = remember {
        MainActivityLambda36(
            scope, configState.erased(), profiles.erased(), api, deviceUuid, store, loading.erased(), error.erased(),
            selectedCategory.erased(), pendingFocusStreamId.erased(), infoChannel.erased(), channels.erased(), context,
        )
    }
    // This callback is rebuilt when the tab changes, because the tab and the matching
    // pending-focus state (channel or VOD) are passed in as values.
    val onClosePlayer = remember(tab) {
        MainActivityLambda108(
            scope, configState.erased(), context, store, api, tab, playingState.erased(),
            (if (tab == "tv") pendingFocusStreamId else pendingVodFocusId).erased(), vodProgress.erased(),
        )
    }
    // The local store and state are updated first. The upload then runs in the background only
    // when the config has an app token, and an upload failure is only logged and leaves the local
    // entry in place.
    val onSaveVodProgress: (VodProgressDto) -> Unit = { entry ->
        val current = configState.value
        vodProgress.value = progressStore.upsert(current.profileId, entry)
        if (current.appToken.isNotBlank()) {
            scope.launch {
                // Uses the config captured when the entry was saved, so a later config change does
                // not redirect this upload.
                runCatching { withContext(Dispatchers.IO) { saveVodProgress(current, listOf(entry), api) } }
                    .onFailure { AppLogger.log("progress", "Progress upload failed for ${entry.key}", it) }
            }
        }
    }

    // Live lists: a fresh cache at once (brought up to date in the background), else the panel.
    LaunchedEffect(config) {
        // Runs again for each new config. Loading and error are reset first so a previous failure
        // does not linger.
        loading.value = true
        error.value = null
        val cache = ChannelCacheLoad(store, config)()
        if (cache != null) {
            categories.value = cache.categories
            channels.value = cache.streams
            loading.value = false
            // With a cache, the lists show at once and the refresh runs inside this effect. Its
            // result goes only into the store, so the shown channels stay those of the cache until
            // a later load.
            ChannelRefresh(api, config, store, cache.categories)()
            return@LaunchedEffect
        }
        runCatching {
            val loadedCategories = api.liveCategories(config).sortedWith(CategoryNameComparator())
            categories.value = loadedCategories
            val selected = selectedCategory.value
            // Only the remembered category is fetched first, and only when the panel still lists
            // it. A saved id the panel no longer has gives an empty list here, which leads to the
            // full stream list below.
            val firstChannels = if (loadedCategories.any { it.id == selected }) {
                api.liveStreamsForCategories(config, listOfNotNull(selected))
            } else {
                emptyList()
            }
            // Without a first category, every stream is loaded, shown and cached, and loading
            // stays true until the end of the effect.
            if (firstChannels.isEmpty()) {
                val all = api.liveStreams(config)
                channels.value = all
                ChannelCacheSave(store, config, loadedCategories, all)()
            } else {
                // Loading is cleared early so the partial list can be used while the full catalog
                // is fetched and written to the cache. The full list is then read back from the
                // store.
                channels.value = firstChannels
                loading.value = false
                FullCatalogLoad(api, config, store, loadedCategories)()
                // Stops an effect that was cancelled, for example by a new config, so it cannot
                // overwrite channels with the old config's cache.
                ensureActive()
                store.loadChannelCache(config)?.let { channels.value = it.streams }
            }
        }.onFailure {
            // runCatching also catches cancellation. This rethrows it, so a cancelled effect does
            // not report its cancellation as a load error.
            ensureActive()
            error.value = tr("Nie udało się wczytać kanałów: ", "Could not load channels: ") + it.message
            AppLogger.log("channels", "Channel load failed", it)
        }
        loading.value = false
    }
    // Fetches the channels of a selected panel category when none of them are loaded yet, and
    // merges them in without duplicate stream ids. Pseudo ids such as "all" or favourites are not
    // in categories, so they are skipped. A failure adds nothing.
    LaunchedEffect(selectedCategory.value, categories.value) {
        val selected = selectedCategory.value ?: return@LaunchedEffect
        if (categories.value.none { it.id == selected } || channels.value.any { it.categoryId == selected }) return@LaunchedEffect
        val more = runCatching { api.liveStreamsForCategories(config, listOf(selected)) }.getOrDefault(emptyList())
        channels.value = (channels.value + more).distinctBy { it.streamId }
    }
    // Runs only with an app token. The remembered list is used, else the default one, else the
    // first. When the portal has no lists, the effect returns and the stored favourites stay as
    // they are.
    LaunchedEffect(config) {
        if (config.appToken.isBlank()) return@LaunchedEffect
        runCatching {
            val lists = api.favoriteLists(config)
            val list = lists.firstOrNull { it.id == favoriteListId.value } ?: lists.firstOrNull { it.isDefault }
                ?: lists.firstOrNull() ?: return@LaunchedEffect
            favoriteListId.value = list.id
            store.saveLastFavoriteListId(list.id)
            val ids = api.favoriteListItems(config, list.id)
            // The order is saved and also put into state; the favourites row follows this order.
            store.saveFavoriteOrder(ids)
            favoriteIds.value = ids.toSet()
            favoriteOrder.value = ids
        }.onFailure { AppLogger.log("favorites", "Favorite lists failed", it) }
    }
    // Guide data is warmed up and prefetched again for each config.
    LaunchedEffect(config) {
        epgApi.warmUpEpg(config)
        epgApi.prefetchEpg(config)
    }
    // Keyed on Unit, so the update check runs only once, with the first config. A reply counts
    // only when isNewerVersion ranks it above the running appVersion.
    LaunchedEffect(Unit) {
        latest = runCatching { api.latestApp(config.portalBaseUrl()) }.getOrNull()?.takeIf { isNewerVersion(it.version, appVersion) }
    }

    // The favourites row is added only when the ordered favourites list is not empty. "all" always
    // comes next, followed by the panel categories.
    val liveRows = buildList {
        if (favoriteOrder.value.isNotEmpty()) add(CategoryDto(FAVORITES_CATEGORY, tr("★ Ulubione", "★ Favorites")))
        add(CategoryDto("all", tr("Wszystkie", "All")))
        addAll(categories.value)
    }
    // Favourites keep their saved order, and ids missing from the loaded channels are dropped. The
    // country filter then applies to every selection. The result is recomputed only when one of
    // the four keys changes.
    val visibleChannels = remember(channels.value, selectedCategory.value, favoriteOrder.value, countryFilter.value) {
        val byId = channels.value.associateBy { it.streamId }
        when (val selected = selectedCategory.value) {
            FAVORITES_CATEGORY -> favoriteOrder.value.mapNotNull { byId[it] }
            null, "all" -> channels.value
            else -> channels.value.filter { it.categoryId == selected }
        }.filter { matchesCountry(countryFilter.value, it.displayName) }
    }
    LaunchedEffect(visibleChannels) {
        // runCatching absorbs the exception requestFocus throws when the focus target is not
        // attached yet.
        if (visibleChannels.any { it.streamId == pendingFocusStreamId.value }) runCatching { channelFocus.requestFocus() }
        // The short guide is prefetched for at most 8 visible channels on constrained devices and
        // 24 on others.
        epgApi.prefetchShortEpg(config, visibleChannels, if (DevicePerformance.isConstrained(context)) 8 else 24)
    }

    val isSeriesTab = tab == "series"
    // Skipped on the TV tab. It closes any open episode list and loads movie or series categories;
    // on failure the list is empty and the error is shown. It then merges remote progress: the
    // remote clearedAt is stored first, and local entries not updated after the stored value are
    // dropped before the merge.
    LaunchedEffect(tab, config) {
        if (tab == "tv") return@LaunchedEffect
        vodEpisodeParent.value = null
        vodCategories.value = runCatching {
            if (isSeriesTab) api.seriesCategories(config) else api.vodCategories(config)
        }.onFailure { ensureActive(); vodError.value = it.message }.getOrDefault(emptyList()).sortedWith(CategoryNameComparator())
        runCatching { withContext(Dispatchers.IO) { api.fetchVodProgress(config) } }.onSuccess { remote ->
            progressStore.saveClearedAt(config.profileId, remote.clearedAt)
            val clearedAt = progressStore.clearedAt(config.profileId)
            val local = progressStore.loadLocal(config.profileId).filter { it.updatedAt > clearedAt }
            vodProgress.value = mergeVodProgress(local, remote.progress)
        }
    }
    // Recomputed on every composition. It is a key of the next effect, so new progress refreshes
    // the Continue list.
    val recent = recentVodProgress(vodProgress.value, isSeriesTab)
    LaunchedEffect(vodCategory.value, tab, recent) {
        val category = vodCategory.value ?: return@LaunchedEffect
        // The Continue row is built from progress alone, with no network call. Other categories
        // fetch series or movie entries, and an error leaves the list empty.
        if (category == CONTINUE_CATEGORY) {
            vodEntries.value = recent.map { it.toVodEntry() }
            vodLoading.value = false
            return@LaunchedEffect
        }
        vodLoading.value = true
        vodError.value = null
        vodEntries.value = runCatching {
            if (isSeriesTab) api.seriesList(config, category).map { it.toVodEntry() } else api.vodStreams(config, category).map { it.toVodEntry() }
        }.onFailure { ensureActive(); vodError.value = it.message }.getOrDefault(emptyList())
        vodLoading.value = false
    }
    // The Continue row is offered only when some recent progress exists for this tab.
    val vodRows = (if (recent.isNotEmpty()) listOf(CategoryDto(CONTINUE_CATEGORY, tr("▶ Kontynuuj", "▶ Continue watching"))) else emptyList()) +
        vodCategories.value
    val filteredVod = vodEntries.value.filter { matchesCountry(vodCountryFilter.value, it.name) }
    // Clamps the stored page to the filtered list, so a narrower filter cannot leave an empty
    // page. For example, 30 entries give a highest page of (30 - 1) / 50 = 0, and an empty list
    // also gives 0.
    val safePage = vodPage.value.coerceIn(0, maxOf(0, (filteredVod.size - 1) / VOD_PAGE_SIZE))
    LaunchedEffect(filteredVod) {
        // Focus returns to the VOD list only when the pending entry is part of the filtered list.
        if (filteredVod.any { it.id == pendingVodFocusId.value }) runCatching { vodItemFocus.requestFocus() }
    }

    Box(Modifier.fillMaxSize().background(Brand.bg)) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                for ((id, label) in listOf("tv" to "TV", "movies" to tr("Filmy", "Movies"), "series" to tr("Seriale", "Series"))) {
                    // The chosen tab is saved so the next start opens on it.
                    Button(onClick = {
                        tab = id
                        store.saveLastMediaTab(id)
                    }) { Text(if (tab == id) "● $label" else label) }
                }
                if (tab == "tv") {
                    // The cycle is built from the channels loaded so far, so a country appears
                    // only once one of its channels is in the list.
                    Button(onClick = { countryFilter.value = nextCountryFilter(countryFilter.value, channels.value.map { it.displayName }) }) {
                        CountryFilterLabel(countryFilter)
                    }
                    Button(onClick = onRefresh) { Text(tr("⟳ Odśwież", "⟳ Refresh")) }
                } else {
                    // The page goes back to 0 because the new, differently filtered list would
                    // otherwise keep an old page index.
                    Button(onClick = {
                        vodCountryFilter.value = nextCountryFilter(vodCountryFilter.value, vodEntries.value.map { it.name })
                        vodPage.value = 0
                    }) { VodCountryFilterLabel(vodCountryFilter) }
                }
                // Reads configState.value when clicked rather than the composed config. A
                // non-empty result opens the profile overlay; an empty one shows an error instead.
                Button(onClick = {
                    scope.launch {
                        profiles.value = withContext(Dispatchers.IO) { profiles(configState.value, api, deviceUuid) }
                        if (profiles.value.isEmpty()) error.value = tr("Brak profili w portalu.", "The portal has no profiles.")
                    }
                }) {
                    Image(painterResource(R.drawable.ic_manage_account), contentDescription = tr("Profil", "Profile"), modifier = Modifier.size(20.dp))
                    Text(" " + config.profileName.ifBlank { tr("Profil", "Profile") })
                }
                Text(epgApi.status.value.message, color = Brand.muted, fontSize = 12.sp)
            }
            latest?.let { update ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(tr("Nowa wersja ", "New version ") + update.version + ": " + update.message, color = Brand.cyan)
                    // Setting updateProgress to 0 shows the busy overlay before the download
                    // starts. The callback then keeps updating the same value.
                    Button(onClick = {
                        updateProgress = 0
                        scope.launch {
                            runCatching {
                                api.downloadApk(update.version, context, update.apkUrl, config.portalBaseUrl()) { updateProgress = it }
                            }.onSuccess { file ->
                                updateProgress = null
                                // context as? MainActivity passes null when the context is not
                                // that activity.
                                updateMessage = InstallResultLoader(context as? MainActivity, file, context)().message
                            }.onFailure {
                                updateProgress = null
                                updateMessage = tr("Aktualizacja nieudana: ", "Update failed: ") + it.message
                                AppLogger.log("update", "Update download failed", it)
                            }
                        }
                    }, modifier = Modifier.padding(start = 8.dp)) { Text(tr("Aktualizuj", "Update")) }
                }
            }
            // Blank and null messages are left out. VOD errors show only outside the TV tab, and
            // one loading line covers both lists.
            listOfNotNull(
                updateMessage.ifBlank { null },
                InstallStatusReceiver.message.value.ifBlank { null },
                error.value,
                vodError.value.takeIf { tab != "tv" },
                tr("Wczytuję…", "Loading…").takeIf { loading.value || vodLoading.value },
            ).forEach { Text(it, color = Brand.text, fontSize = 14.sp) }
            Row(Modifier.fillMaxWidth().weight(1f).padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                if (tab == "tv") {
                    val categoryRow = CategoryRowContent(liveRows, visibleChannels, store, selectedCategory, pendingFocusStreamId)
                    LazyColumn(Modifier.width(240.dp).fillMaxHeight()) { items(liveRows.size) { categoryRow(this, it) } }
                    // The list content gets the visible channels, the playing stream id and the
                    // focus requester that the pending-focus effect uses.
                    LazyColumn(
                        Modifier.weight(1f).fillMaxHeight(),
                        content = MainActivityLambda16(
                            visibleChannels, favoriteIds.value, playing?.first?.streamId, channelFocus, store, onPlay,
                            { onToggleFavorite(it as LiveStreamDto?) }, pendingFocusStreamId.erased(), selectedCategory.erased(),
                            infoChannel.erased(), focusedChannel.erased(),
                        ),
                    )
                    GuidePanel(config, epgApi, infoChannel, focusedChannel.value, Modifier.width(380.dp).fillMaxHeight())
                } else {
                    val categoryItem = CategoryItemContent(vodRows, vodCategory, vodPage)
                    LazyColumn(Modifier.width(240.dp).fillMaxHeight()) { items(vodRows.size) { categoryItem(this, it) } }
                    LazyColumn(
                        Modifier.weight(1f).fillMaxHeight(),
                        // Each page, category and episode list starts at its top.
                        state = remember(safePage, vodCategory.value, vodEpisodeParent.value) { LazyListState() },
                        content = MainActivityLambda14(
                            filteredVod, vodPage.erased(), vodCategory.erased(), safePage, VOD_PAGE_SIZE, playing?.first?.streamId,
                            vodItemFocus, scope, api, config, store, onPlay, pendingVodFocusId.erased(), vodLoading.erased(),
                            vodEpisodeParent.erased(), vodEpisodes.erased(), vodError.erased(), vodInfoEntry.erased(), focusedVod.erased(),
                        ),
                    )
                }
            }
        }
        // This overlay is drawn over the columns while profiles is non-empty. Close empties the
        // list, and choosing a row passes that profile to onChooseProfile.
        if (profiles.value.isNotEmpty()) {
            Column(Modifier.align(Alignment.Center).width(420.dp).background(Brand.surface).padding(16.dp)) {
                Text(tr("Profile", "Profiles"), color = Brand.accent, fontSize = 20.sp)
                profiles.value.forEach { profile ->
                    TvRow(profile.name, profile.serverUrl, profile.id == config.profileId, null, { onChooseProfile(profile) })
                }
                TvRow(tr("Zamknij", "Close"), "", false, null, { profiles.value = emptyList() })
            }
        }
        vodInfoEntry.value?.let { entry ->
            var details by remember(entry) { mutableStateOf<VodMediaDetails?>(null) }
            var detailsLoading by remember(entry) { mutableStateOf(true) }
            LaunchedEffect(entry) {
                // A series with a positive seriesId is looked up by that id, anything else by its
                // entry id. On failure details stay null once loading ends.
                val id = if (entry.isSeries && entry.seriesId > 0) entry.seriesId else entry.id
                details = runCatching {
                    withContext(Dispatchers.IO) { api.fetchVodMediaDetails(entry.isSeries, config, id, entry.name) }
                }.getOrNull()
                detailsLoading = false
            }
            VodMediaDetailsOverlay(details, detailsLoading) { vodInfoEntry.value = null }
        }
        // The overlay takes focus and routes keys through BusyOverlayKeyHandler while the download
        // runs. A negative progress is shown as megabytes: for example, -12 reads "12 MB".
        updateProgress?.let { progress ->
            val busyFocus = remember { FocusRequester() }
            LaunchedEffect(Unit) { runCatching { busyFocus.requestFocus() } }
            Box(
                Modifier.fillMaxSize().background(Brand.bg.copy(alpha = 0.85f)).focusRequester(busyFocus)
                    .onPreviewKeyEvent(BusyOverlayKeyHandler).focusable(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    tr("Pobieram aktualizację ", "Downloading update ") + if (progress < 0) "${-progress} MB" else "$progress%",
                    color = Brand.text,
                    fontSize = 24.sp,
                )
            }
        }
        // The player is drawn last, so it covers every other layer.
        playing?.let { (channel, list) ->
            PlayerScreen(config, channel, list, progressStore, onClose = { onClosePlayer(it) }, onSaveVodProgress = onSaveVodProgress)
        }
    }
}

/** The programme guide of the channel with Info open, else of the focused one; Up/Down scroll it. */
@Composable
private fun GuidePanel(config: IptvConfig, epgApi: EpgApi, infoChannel: MutableState<LiveStreamDto?>, focused: LiveStreamDto?, modifier: Modifier) {
    // The channel with Info open wins over the focused one; with neither, the panel shows only its
    // title.
    val channel = infoChannel.value ?: focused
    var programs by remember { mutableStateOf(emptyList<EpgProgram>()) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val guideFocus = remember { FocusRequester() }
    // Reloads on each change of channel and scrolls to the programme running now, or to the first
    // item when none is. It takes focus only when Info opened the panel.
    LaunchedEffect(channel) {
        programs = channel?.let { runCatching { epgApi.programsForChannel(config, it) }.getOrDefault(emptyList()) }.orEmpty()
        listState.scrollToItem(programs.indexOfFirst { it.isNow() }.coerceAtLeast(0))
        if (infoChannel.value != null) runCatching { guideFocus.requestFocus() }
    }
    Column(
        modifier.background(Brand.surface).padding(8.dp).focusRequester(guideFocus).onPreviewKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            when (event.key) {
                Key.DirectionUp -> scope.launch { listState.scrollToPreviousItem() }
                Key.DirectionDown -> scope.launch { epgScrollToNext(listState, programs) }
                Key.Back, Key.Escape, Key.Info -> infoChannel.value = null
                else -> return@onPreviewKeyEvent false
            }
            true
        }.focusable(),
    ) {
        Text(channel?.cleanName ?: tr("Przewodnik", "Guide"), color = Brand.accent, fontSize = 18.sp)
        // While a channel has no programmes, the guide status text explains why.
        if (channel != null && programs.isEmpty()) Text(epgApi.status.value.message, color = Brand.muted, fontSize = 13.sp)
        LazyColumn(state = listState) { items(programs.size) { ProgramItem(programs, it) } }
    }
}

/**
 * Wraps the cache read so the channel effect can call it as one step; it holds only its
 * constructor arguments.
 */
private class ChannelCacheLoad(
    private val store: ConfigStore,
    private val config: IptvConfig
) {
    /**
     * Returns exactly what the store gives, including null, for this config.
     */
    suspend operator fun invoke(): ChannelCache? {
        return store.loadChannelCache(config)
    }
}

/**
 * Used when no cache existed: it writes the categories and full stream list just loaded.
 */
private class ChannelCacheSave(
    private val store: ConfigStore,
    private val config: IptvConfig,
    private val loadedCategories: List<CategoryDto>,
    private val loadedChannels: List<LiveStreamDto>
) {
    /**
     * Unlike the background loaders, errors from saving reach the caller here.
     */
    suspend operator fun invoke() {
        store.saveChannelCache(config, loadedCategories, loadedChannels)
    }
}

/**
 * Used after a cached list was shown. It fetches all live streams again and rewrites the cache
 * with the categories from that cache, and a failure is only logged.
 */
private class ChannelRefresh(
    private val api: IptvApi,
    private val config: IptvConfig,
    private val store: ConfigStore,
    private val loadedCategories: List<CategoryDto>
) {
    suspend operator fun invoke() {
        runCatching {
            // Categories are kept as already loaded; only the live stream list is fetched again.
            store.saveChannelCache(config, loadedCategories, api.liveStreams(config))
        }.onFailure { error ->
            AppLogger.log("channels", "Background channel refresh failed", error)
        }
    }
}

/**
 * Used after a first single-category load. It stores the full stream list with the categories just
 * loaded, and the channel effect reads that list back from the store.
 */
private class FullCatalogLoad(
    private val api: IptvApi,
    private val config: IptvConfig,
    private val store: ConfigStore,
    private val loadedCategories: List<CategoryDto>
) {
    suspend operator fun invoke() {
        // Any failure is only logged, so this background load never throws to its caller.
        runCatching {
            store.saveChannelCache(config, loadedCategories, api.liveStreams(config))
        }.onFailure { error ->
            AppLogger.log("channels", "Background full catalog load failed", error)
        }
    }
}

/**
 * Declared on RowScope so it can be called from a Button's content.
 */
@Composable
private fun RowScope.CountryFilterLabel(countryFilter: MutableState<String>) {
    // Reading the state value here recomposes the label whenever the filter changes.
    Text(
        text = countryLabel(countryFilter.value),
        color = Brand.text
    )
}

@Composable
private fun RowScope.VodCountryFilterLabel(vodCountryFilter: MutableState<String>) {
    // Same label as the live filter, but driven by the separate VOD filter state.
    Text(
        text = countryLabel(vodCountryFilter.value),
        color = Brand.text
    )
}
