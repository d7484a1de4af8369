/*
 * Drives the country selection screen. The list shows three countries, each row with English and
 * Arabic titles and flags. Tapping a row's English or Arabic side highlights only that side across
 * the list, stores the country and language, and finishes the screen. A second test checks that
 * MainActivity starts the selection screen only while no country is stored.
 */
package com.brivato.countryLanguageSelection

import account.helper.AccountHelper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brivato.MainActivity
import com.landmarkgroup.homecentrestores.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CountryAdapterTest {

    /**
     * Idles the main looper so pending rebinds are applied, then lists each visible side whose
     * container has a background, as row index and language; an empty list means nothing is
     * highlighted.
     */
    private fun highlighted(list: RecyclerView): List<String> {
        ShadowLooper.idleMainLooper()
        return (0 until list.childCount).flatMap { row ->
            val holder = list.getChildViewHolder(list.getChildAt(row)) as CountryAdapter.ViewHolder
            listOfNotNull(
                if (holder.enContainer.background != null) "$row:en" else null,
                if (holder.arContainer.background != null) "$row:ar" else null,
            )
        }
    }

    @Test
    fun oneSelectionAcrossTheListIsStoredAsCountryAndLanguage() {
        val screen = Robolectric.buildActivity(CountrySelectionActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_countries)
        ShadowLooper.idleMainLooper()
        // childCount counts the rows laid out, three here.
        assertEquals(3, list.childCount)
        val kuwait = list.getChildViewHolder(list.getChildAt(2)) as CountryAdapter.ViewHolder
        assertEquals("Kuwait", kuwait.englishTitle.text)
        assertEquals("الكويت", kuwait.arabicTitle.text)
        // Both sides of a row show the same flag drawable, checked through the resource it was
        // created from.
        assertEquals(R.drawable.flag_kw, shadowOf(kuwait.enFlag.drawable).createdFromResId)
        assertEquals(R.drawable.flag_kw, shadowOf(kuwait.arFlag.drawable).createdFromResId)
        assertEquals(listOf<String>(), highlighted(list))

        (list.getChildViewHolder(list.getChildAt(0)) as CountryAdapter.ViewHolder).enContainer.performClick()
        assertEquals(listOf("0:en"), highlighted(list))
        assertEquals("ae", AccountHelper.getUserData("country_opted"))
        assertEquals("en", AccountHelper.getUserData("selected_lang"))
        // The selection finishes the screen at once, but the list stays usable for the next tap in
        // this test.
        assertTrue(screen.isFinishing)

        (list.getChildViewHolder(list.getChildAt(1)) as CountryAdapter.ViewHolder).arContainer.performClick()
        // The second tap clears the first highlight, so at most one side of one row is highlighted
        // at a time.
        assertEquals(listOf("1:ar"), highlighted(list))
        assertEquals("sa", AccountHelper.getUserData("country_opted"))
        assertEquals("ar", AccountHelper.getUserData("selected_lang"))
    }

    @Test
    fun mainActivityOpensTheScreenOnlyWhileNoCountryIsStored() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(CountrySelectionActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)

        AccountHelper.setUserData("country_opted", "kw")
        // Once a country is stored, building MainActivity starts no other activity.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).nextStartedActivity)
    }
}
