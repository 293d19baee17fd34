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
    @Test
    fun categoriesCountryFilterCacheAndRefresh() {
        val activity = homeScreen()
        activity.click("Entertainment")
        assertTrue(activity.waitFor { activity.screenTexts().let { "PL | Polsat" in it && "DE | ARD" !in it } })
        assertEquals("2", ConfigStore(activity).lastCategoryId())
        activity.click("All")
        activity.click("Country: all")
        assertTrue(activity.waitFor { activity.screenTexts().let { "DE | ARD" in it && "PL | Polsat" !in it } })
        val saved = ConfigStore(activity).loadChannelCache(StandIn.config())!!.savedAt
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
        activity.click("PL | Polsat", long = true)
        assertTrue(activity.waitForText("★ PL | Polsat"))
        assertTrue(activity.waitFor { StandIn.get("/api/favorites/lists/7/items?token=tok-demo&profileId=1").contains("201") })
        activity.click("★ Favorites")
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
        assertTrue(activity.waitForText("Morning news (description)"))
        activity.focus("DE | ARD")
        activity.key(KeyEvent.KEYCODE_INFO)
        assertTrue(activity.waitForText("Tatort"))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class ProfilesTest {
    @Test
    fun choosingAProfileLoadsItsLists() {
        val activity = homeScreen()
        activity.click(" Main")
        assertTrue(activity.waitForText("Kids"))
        activity.click("Kids")
        assertTrue(activity.waitForText("PL | MiniMini"))
        assertEquals(2, ConfigStore(activity).load()!!.profileId)
    }
}
