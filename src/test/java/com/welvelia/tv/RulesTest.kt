/*
 * Checks the app's pure rules under Robolectric: favourite order and per-account channel caching
 * in ConfigStore, EPG name matching and time parsing, VOD title and detail merging, watch-progress
 * merging, update URLs and versions, and credential redaction in logged URLs. Most tests call
 * top-level functions directly, and the two that need storage build a ConfigStore on the
 * Robolectric application.
 */
package com.welvelia.tv

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun favouritesKeepTheirOrderAndToggleOff() {
        val store = ConfigStore(context)
        // Builds a channel whose only set field is its stream id, wrapped as a JSON primitive;
        // favoriteOrder reads the favourites back as these ids.
        val channel = { id: Int -> LiveStreamDto(streamIdElement = JsonPrimitive(id)) }
        store.toggleFavorite(channel(5))
        store.toggleFavorite(channel(2))
        store.toggleFavorite(channel(9))
        assertEquals(listOf(5, 2, 9), store.favoriteOrder())
        // Toggling an id that is already a favourite removes it. The call returns the remaining
        // set, {5, 9}, and the order list still keeps 5 before 9.
        assertEquals(setOf(5, 9), store.toggleFavorite(channel(2)))
        assertEquals(listOf(5, 9), store.favoriteOrder())
    }

    @Test
    fun channelCacheIsPerAccountAndSurvivesOnlyADay() {
        val store = ConfigStore(context)
        val config = IptvConfig(serverUrl = "http://panel", username = "a", password = "p")
        store.saveChannelCache(config, listOf(CategoryDto("1", "News")), listOf(LiveStreamDto(name = "PL | TVP 1")))
        assertEquals("News", store.loadChannelCache(config)!!.categories.single().name)
        // Changing only the username misses the cache, so the account is part of what the cache is
        // keyed on.
        assertNull(store.loadChannelCache(config.copy(username = "b")))
        // The cache is a file in filesDir whose name starts with channel_cache_, and exactly one
        // exists after the save above.
        val file = context.filesDir.listFiles()!!.single { it.name.startsWith("channel_cache_") }
        // Sets savedAt to 25 hours ago (25 × 3,600,000 ms = 90,000,000 ms), one hour past a day,
        // so the next load must give null.
        val stale = file.readText().replace(Regex("\"savedAt\":\\d+"), "\"savedAt\":${System.currentTimeMillis() - 25 * 3_600_000L}")
        file.writeText(stale)
        assertNull(store.loadChannelCache(config))
    }

    @Test
    fun epgNamesMatchWholeWordsOnlyAndShortEpgTextIsDecoded() {
        // Normalising drops the "PL |" prefix and the HD suffix, then lowercases the rest.
        assertEquals("tvp 1", "PL | TVP 1 HD".normalizeEpgName())
        // An exact name outscores one with an extra word. A differing number scores 0, so "tvp 1"
        // is never matched to "tvp 2".
        assertTrue(scoreEpgName("bbc one", "bbc one") > scoreEpgName("bbc one", "bbc one extra"))
        assertEquals(0, scoreEpgName("tvp 1", "tvp 2"))
        assertEquals("Morning news", "TW9ybmluZyBuZXdz".decodeEpgText())
        // A timestamp in seconds becomes milliseconds: 1,700,000,000 × 1000.
        assertEquals(1_700_000_000_000L, "1700000000".toEpgMillis())
        // An XMLTV time too short to hold a full date and time parses to 0 instead of throwing.
        assertEquals(0L, parseXmlTvTime("2024"))
        // The +0100 offset is honoured: 13:00 at +01:00 is noon UTC, which gives 1,704,110,400,000
        // ms.
        assertEquals(1_704_110_400_000L, parseXmlTvTime("20240101130000 +0100"))
    }

    @Test
    fun titlesAndDetailsMerge() {
        // The bracketed tag and the 4K marker are dropped, and the parenthesised year is split off
        // into its own field.
        assertEquals(CleanTitle("Matrix", "1999"), cleanTitle("[PL] Matrix (1999) 4K"))
        val panel = VodMediaDetails("Matrix", "Short.", "8.7", "1999", "Sci-Fi", "", "", "http://panel/p.png", "IPTV")
        val tmdb = VodMediaDetails("The Matrix", "A longer plot.", "8.2", "1999", "", "", "", "", "TMDB")
        // The merge takes the longer TMDB plot but keeps the panel poster, since TMDB has none,
        // and names both sources.
        val merged = mergeVodDetails(panel, tmdb, "fallback")
        assertEquals("TMDB + IPTV", merged.source)
        assertEquals("A longer plot.", merged.plot)
        assertEquals("http://panel/p.png", merged.posterUrl)
        // With no details from either side, the result still names IPTV as its source.
        assertEquals("IPTV", mergeVodDetails(null, null, "x").source)
        val panelJson = { json: String -> JsonFormat.parseToJsonElement(json).jsonObject }
        // An info field that is a JSON array, not an object, still yields details, titled with the
        // fallback name passed in.
        assertEquals("Heat", xtreamInfoFromJson(panelJson("{\"info\":[]}"), "Heat").title)
        // A null plot falls back to the description field.
        assertEquals("Plot.", xtreamInfoFromJson(panelJson("{\"info\":{\"plot\":null,\"description\":\"Plot.\"}}"), "x").plot)
    }

    @Test
    fun progressMergesByKeyAndAsksToResumeOnlyMidway() {
        val old = VodProgressDto(key = "movie:1", kind = "Movie", streamId = 1, positionSeconds = 20.0, durationSeconds = 600.0, updatedAt = "2026-01-01T00:00:00Z")
        val newer = old.copy(positionSeconds = 300.0, updatedAt = "2026-01-02T00:00:00Z")
        val episode = old.copy(key = "episode:4:1:2", kind = "Episode", streamId = 5, updatedAt = "2026-01-03T00:00:00Z")
        // Entries merge by key, and the later updatedAt wins (position 300 over 20). The result is
        // newest first, so the episode comes before the movie.
        assertEquals(listOf(episode, newer), mergeVodProgress(listOf(newer, episode), listOf(old)))
        // Passing series = false keeps only the movie entries.
        assertEquals(listOf(newer), recentVodProgress(listOf(newer, episode), series = false))
        // Resume is offered only midway: 300 of 600 s asks, while 590 s (near the end) and 10 s
        // (near the start) do not.
        assertTrue(newer.shouldAskResume())
        assertFalse(newer.copy(positionSeconds = 590.0).shouldAskResume())
        assertFalse(newer.copy(positionSeconds = 10.0).shouldAskResume())
        // Converting back to a playable needs the series id, season and episode, and the key
        // rebuilt from it has the form episode:series:season:episode.
        val playable = episode.copy(seriesId = 4, season = 1, episodeNum = 2).toPlayable()
        assertTrue(playable.isEpisode)
        assertEquals("episode:4:1:2", vodProgressKey(playable))
    }

    @Test
    fun updatesComeFromTheLinkThenThePortalAndOnlyWhenNewer() {
        assertEquals(listOf("http://portal/files/a.apk"), apkDownloadCandidates("/files/a.apk", "http://portal/"))
        assertEquals(listOf("http://cdn/files/a.apk", "http://portal/files/a.apk"), apkDownloadCandidates("http://cdn/files/a.apk", "http://portal"))
        assertTrue(isNewerVersion("0.4.45", "0.4.44"))
        assertFalse(isNewerVersion("0.4.44", "0.4.44"))
        assertFalse(isNewerVersion("0.3.99", "0.4.44"))
        assertNull(UpdateStore(context).findCachedApk("9.9"))
    }

    @Test
    fun logsHideCredentialsAndJsonIsEscaped() {
        assertEquals("http://p/live/***/***/5.ts", "http://p/live/user/pass/5.ts".redactStreamUrl())
        assertEquals("a?username=***&password=***&x=1", "a?username=u&password=p&x=1".redactStreamUrl())
        assertEquals("\\\"a\\\\b\\n", jsonEscape("\"a\\b\n"))
    }
}
