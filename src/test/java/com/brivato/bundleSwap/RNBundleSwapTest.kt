/*
 * Checks the bundle-swap native module. resetBundleOnBadBackend records each territory once
 * whatever the language, and getTerritories hands them back through a callback. swapBundles stores
 * the new country and language and restarts MainActivity, but only while an activity is running.
 */
package com.brivato.bundleSwap

import account.helper.AccountHelper
import com.brivato.MainActivity
import com.brivato.ReactHost
import com.facebook.react.bridge.WritableArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RNBundleSwapTest {
    private val module: RNBundleSwap = ReactHost().module("RNBundleSwap")

    private fun territories(): Any? {
        var result: Any? = null
        // The result is read right after the call, so the callback must fire synchronously; a null
        // array gives null.
        module.getTerritories { args -> result = args[0] }
        return (result as WritableArray?)?.toArrayList()
    }

    @Test
    fun resetOnBadBackendRecordsTheTerritoryOnce() {
        module.resetBundleOnBadBackend("ae", "en")
        module.resetBundleOnBadBackend("ae", "ar")
        module.resetBundleOnBadBackend("sa", "en")
        assertEquals(setOf("ae", "sa"), (territories() as List<*>).toSet())
        // The same territory reset with two languages is still recorded once, so two entries
        // remain.
        assertEquals(2, (territories() as List<*>).size)
    }

    @Test
    fun swapStoresCountryAndLanguageAndRestartsTheActivity() {
        AccountHelper.setUserData("country_opted", "ae")
        module.swapBundles("kw", "ar")
        // With no activity built yet, the swap leaves the stored country unchanged.
        assertEquals("ae", AccountHelper.getUserData("country_opted"))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        module.swapBundles("kw", "ar")
        // The swap's effects are checked only after the main looper is idled.
        ShadowLooper.idleMainLooper()

        assertEquals("kw", AccountHelper.getUserData("country_opted"))
        assertEquals("ar", AccountHelper.getUserData("selected_lang"))
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
