/*
 * Builds one CountryEntry per country code from three parallel resource arrays and shows them in a
 * list. Picking one stores the country code and the language through AccountHelper, then closes
 * the screen.
 */
package com.brivato.countryLanguageSelection

import account.helper.AccountHelper
import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landmarkgroup.homecentrestores.R
import model.CountryEntry

/**
 * The country and language screen: a choice stores the country and the language where the app
 * reads them, then closes the screen.
 */
class CountrySelectionActivity : Activity(), CountryAdapter.CountrySelectionListener {
    private lateinit var countryCodes: Array<String>
    private lateinit var countryEntries: List<CountryEntry>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_selection)
        countryCodes = resources.getStringArray(R.array.country_codes)
        val flags = resources.obtainTypedArray(R.array.country_flags)
        val englishTitles = resources.obtainTypedArray(R.array.country_english_titles)
        val arabicTitles = resources.obtainTypedArray(R.array.country_arabic_titles)
        // Entry i takes item i of each typed array, so these arrays must follow the order of
        // countryCodes; an item that is not a resource gives id 0.
        countryEntries = countryCodes.indices.map {
            CountryEntry(flags.getResourceId(it, 0), englishTitles.getResourceId(it, 0), arabicTitles.getResourceId(it, 0))
        }
        // The typed arrays are recycled only after every entry has read its ids.
        flags.recycle()
        englishTitles.recycle()
        arabicTitles.recycle()

        val countryList = findViewById<RecyclerView>(R.id.rv_countries)
        countryList.layoutManager = LinearLayoutManager(this)
        countryList.adapter = CountryAdapter(this, countryEntries, this)
    }

    override fun onCountrySelected(countryEntry: CountryEntry) {
        // The code is found by the entry's index in countryEntries, which lines up with
        // countryCodes. The language is "en" when the English side is selected and "ar" otherwise,
        // so an entry with neither flag set stores "ar".
        AccountHelper.setUserData("country_opted", countryCodes[countryEntries.indexOf(countryEntry)])
        AccountHelper.setUserData("selected_lang", if (countryEntry.isEnSelected) "en" else "ar")
        finish()
    }
}
