/*
 * Drives the home screen under Robolectric at 960x540 landscape, one test per class as the note
 * above requires. Each test opens the screen with homeScreen(), acts through click, focus, key and
 * RemoteKeyBus, and then polls screen texts or stores with waitFor. Results are checked in
 * ConfigStore, VodProgressStore and the requests answered by StandIn. They cover lists,
 * favourites, guide, profiles, player, movie progress, paging, series and details.
 */
package com.welvelia.tv

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// One job a class: Compose keeps its main-thread dispatcher across the tests of one JVM.

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class LiveListsTest {
    /**
     * Picking a category stores its id "2". The country toggle and a refresh must then rewrite the
     * channel cache.
     */
    @Test
    fun categoriesCountryFilterCacheAndRefresh() {
        val activity = homeScreen()
        activity.click("Entertainment")
        // Checks both a channel present and one absent, so an unchanged list cannot pass.
        assertTrue(activity.waitFor { activity.screenTexts().let { "PL | Polsat" in it && "DE | ARD" !in it } })
        assertEquals("2", ConfigStore(activity).lastCategoryId())
        activity.click("All")
        activity.click("Country: all")
        assertTrue(activity.waitFor { activity.screenTexts().let { "DE | ARD" in it && "PL | Polsat" !in it } })
        val saved = ConfigStore(activity).loadChannelCache(StandIn.config())!!.savedAt
        // Gives the refreshed cache a chance of a later savedAt than the one just read.
        Thread.sleep(5)
        activity.click("⟳ Refresh")
        assertTrue(activity.waitFor { ConfigStore(activity).loadChannelCache(StandIn.config())!!.savedAt > saved })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class FavouritesTest {
    @Test
    fun longPressTogglesTheFavouriteLocallyAndOnThePortal() {
        val activity = homeScreen()
        // A long click stars the row and must also reach the portal's list 7 for profile 1.
        activity.click("PL | Polsat", long = true)
        activity.expect("★ PL | Polsat")
        assertTrue(activity.waitFor { StandIn.get("/api/favorites/lists/7/items?token=tok-demo&profileId=1").contains("201") })
        activity.click("★ Favorites")
        // The favourites view keeps only starred rows.
        assertTrue(activity.waitFor { activity.screenTexts().let { "★ PL | Polsat" in it && "PL | TVP Info" !in it } })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class GuideTest {
    @Test
    fun focusedChannelShowsItsShortGuideAndInfoFallsBackToXmltv() {
        val activity = homeScreen()
        activity.focus("PL | TVP Info")
        // Focusing a channel alone loads its short guide.
        assertTrue(activity.waitForText("Morning news (description)"))
        activity.focus("DE | ARD")
        activity.key(KeyEvent.KEYCODE_INFO)
        activity.expect("Tatort")
        // A channel with no guide at all: Down in its empty guide throws nothing (on a device, a crash).
        val crashes = mutableListOf<Throwable>()
        // Collects throwables from the test thread so the assertion below can show them.
        Thread.currentThread().setUncaughtExceptionHandler { _, error -> crashes += error }
        activity.key(KeyEvent.KEYCODE_BACK)
        activity.focus("PL | Offline")
        activity.key(KeyEvent.KEYCODE_INFO)
        // With a condition that never holds, these calls serve as pauses of the given length.
        activity.waitFor(2_000) { false }
        activity.key(KeyEvent.KEYCODE_DPAD_DOWN)
        activity.waitFor(1_000) { false }
        assertTrue(crashes.toString(), crashes.isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class ProfilesTest {
    @Test
    fun choosingAProfileLoadsItsLists() {
        val activity = homeScreen()
        // The profile button's label starts with a space. Choosing Kids must save profile id 2 and
        // load its channels.
        activity.click(" Main")
        activity.expect("Kids")
        activity.click("Kids")
        activity.expect("PL | MiniMini")
        assertEquals(2, ConfigStore(activity).load()!!.profileId)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class PlayerTest {
    @Test
    fun playsStepsToTheNextChannelAndAfterOneFormatSwitchShowsTheMissingStream() {
        val activity = homeScreen()
        activity.click("UK | BBC One")
        // BBC One is 4th of 5 and the format is blank, so PlayerScreen shows "4 / 5  ·  auto".
        activity.expect("4 / 5  ·  auto")
        RemoteKeyBus.handle(KeyEvent.KEYCODE_CHANNEL_UP)
        activity.expect("PL | Offline")
        // A long timeout, because one format switch and its failure must both happen before the
        // 404 message shows.
        assertTrue(activity.waitForText("Stream niedostępny (HTTP 404).", 60_000))
        // After the single switch the format shown is Ts, on the 5th item.
        assertTrue(activity.screenTexts().any { it.startsWith("5 / 5  ·  Ts") })
        RemoteKeyBus.handle(KeyEvent.KEYCODE_BACK)
        // Back clears the key handler and returns home. onClose's channel is then saved as the
        // last stream.
        assertTrue(activity.waitFor { RemoteKeyBus.handler == null && "PL | TVP Info" in activity.screenTexts() })
        assertEquals(999, ConfigStore(activity).lastStreamId())
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MovieProgressTest {
    @Test
    fun aWatchedMovieIsStoredSentToThePortalAndOffersToResume() {
        // A panel that takes half a second to answer, as a distant one does: the reload after Back still runs at the click.
        val api = IptvApi()
        IptvApi::class.java.getDeclaredField("client").apply { isAccessible = true }
            .set(api, api.client.newBuilder().addInterceptor { Thread.sleep(500); it.proceed(it.request()) }.build())
        val activity = homeScreen(api = api)
        activity.click("Movies")
        activity.click("Action")
        assertTrue(activity.waitForText("PL | Matrix (1999)"))
        activity.click("PL | Matrix (1999)")
        activity.expect("1 / 2")
        // Lets the movie play long enough for a duration to be known before Back saves progress.
        Thread.sleep(1500)
        activity.waitFor(3_000) { false }
        RemoteKeyBus.handle(KeyEvent.KEYCODE_BACK)
        // At once, while Action reloads for the new progress: the load that this cancels must write nothing.
        activity.click("▶ Continue watching")
        activity.waitFor(2_000) { false }
        val texts = activity.screenTexts()
        // No cancelled-scope error and no stuck "Loading…" text may be left on screen.
        assertTrue(texts.toString(), "PL | Matrix (1999)" in texts && texts.none { it.contains("coroutine scope") || it == "Loading…" })
        val store = VodProgressStore(activity)
        // Local progress under "movie:3001" with a duration, then the same key in the portal's
        // progress answer.
        assertTrue(activity.waitFor { store.loadLocal(1).any { it.key == "movie:3001" && it.durationSeconds > 0 } })
        assertTrue(activity.waitFor { StandIn.post("/api/pairing/vod/progress", "{\"token\":\"tok-demo\",\"profileId\":1}").contains("movie:3001") })

        // 120 of 600 s with a far-future updatedAt, so this entry is newest. formatResume turns
        // 120 into "0:02:00".
        store.upsert(1, store.loadLocal(1).first().copy(positionSeconds = 120.0, durationSeconds = 600.0, updatedAt = "2099-01-01T00:00:00Z"))
        activity.click("PL | Matrix (1999)")
        activity.expect("Resume from 0:02:00")
        // Leaving at the prompt, with the length already known, keeps the resume point.
        activity.waitFor(1_500) { false }
        RemoteKeyBus.handle(KeyEvent.KEYCODE_BACK)
        activity.waitFor(1_000) { false }
        activity.click("PL | Matrix (1999)")
        activity.expect("Resume from 0:02:00")
        // OK answers the prompt with resume, and the prompt text must go away.
        RemoteKeyBus.handle(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.waitFor { activity.screenTexts().none { it.startsWith("Resume from") } })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MoviesPagingTest {
    @Test
    fun aCategoryListsItsFirstPageAndTurnsToTheNext() {
        val activity = homeScreen()
        activity.click("Movies")
        activity.click("Documentaries")
        // The first page reaches Documentary 50 and lacks 51, which appears only after Next page.
        activity.scrollTo("EN | Documentary 1", 50)
        activity.expect("Next page ▶")
        assertTrue("EN | Documentary 51" !in activity.screenTexts())
        activity.click("Next page ▶")
        activity.expect("EN | Documentary 51")
        activity.scrollTo("EN | Documentary 51", 5)
        activity.expect("◀ Previous page")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class SeriesTest {
    @Test
    fun aSeriesOpensItsEpisodesAndAnEpisodePlays() {
        val activity = homeScreen()
        activity.click("Series")
        activity.click("Drama")
        activity.expect("PL | Ranczo")
        activity.click("PL | Ranczo")
        activity.expect("Ranczo S01E02")
        activity.click("Ranczo S01E02")
        // The episode list of two items, with the chosen episode second.
        activity.expect("2 / 2")
        activity.waitFor(3_000) { false }
        RemoteKeyBus.handle(KeyEvent.KEYCODE_BACK)
        // Episode progress is keyed by series 4001, season 1 and episode 2.
        assertTrue(activity.waitFor { VodProgressStore(activity).loadLocal(1).any { it.key == "episode:4001:1:2" && it.durationSeconds > 0 } })
        activity.expect("◀ PL | Ranczo")
        activity.click("◀ PL | Ranczo")
        activity.expect("PL | Ranczo")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class DetailsTest {
    @Test
    fun infoMergesTmdbWithThePanelWhenAKeyIsSet() {
        // Points the TMDB address and image address at StandIn and sets a key, so details merge
        // both sources.
        val settings = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)
        settings.edit().putString("tmdb_url", StandIn.base + "/tmdb/3").putString("tmdb_image_url", StandIn.base + "/tmdb/img")
            .putString("tmdb_api_key", "tmdb-key").commit()
        val activity = homeScreen()
        activity.click("Movies")
        activity.click("Action")
        assertTrue(activity.waitForText("PL | Matrix (1999)"))
        activity.focus("PL | Matrix (1999)")
        activity.key(KeyEvent.KEYCODE_INFO)
        activity.expect("TMDB + IPTV  ·  INFO / BACK closes")
        assertTrue("The Matrix" in activity.screenTexts())
        activity.key(KeyEvent.KEYCODE_BACK)
        // Without a key the lookup returns null, and the panel shows the IPTV source alone.
        settings.edit().remove("tmdb_api_key").commit()
        activity.focus("EN | Heat (1995)")
        activity.key(KeyEvent.KEYCODE_INFO)
        activity.expect("IPTV  ·  INFO / BACK closes")
        // The panel's movie info with a plot and no description keeps its plot.
        assertEquals("A hacker learns the truth.", kotlinx.coroutines.runBlocking { IptvApi().vodMediaDetails(StandIn.config(), 3001, false, "Matrix") }.plot)
    }
}
