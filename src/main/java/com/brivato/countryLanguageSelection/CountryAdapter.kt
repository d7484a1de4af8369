/*
 * Binds a list of country entries to rows, each with an English half and an Arabic half showing a
 * flag and a title. Selection lives in each entry's isEnSelected and isArSelected flags, not in
 * the adapter. A tap on either half rewrites the flags of every entry so only that half is marked.
 * It then reports the entry to the listener and rebinds the whole list to redraw the borders.
 */
package com.brivato.countryLanguageSelection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.landmarkgroup.homecentrestores.R
import databinding.ItemCountryBinding
import model.CountryEntry

/**
 * The entries are mutated in place by the click handlers, so the caller's list objects reflect the
 * current selection.
 */
class CountryAdapter(
        private val context: Context,
        val countryEntries: List<CountryEntry>,
        val countrySelectionListener: CountrySelectionListener
) : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val countryEntry: CountryEntry = countryEntries[position]

        holder.enFlag.setImageResource(countryEntry.flagResId)
        holder.arFlag.setImageResource(countryEntry.flagResId)

        holder.englishTitle.text = context.getString(countryEntry.englishTitleResId)
        holder.arabicTitle.text = context.getString(countryEntry.arabicTitleResId)

        // Both halves are set explicitly on every bind because holders are recycled; otherwise a
        // border from a previous row would remain.
        if (countryEntry.isEnSelected) {
            holder.enContainer.background = ContextCompat.getDrawable(context, R.drawable.border_rectangle)
        } else {
            holder.enContainer.background = null
        }

        if (countryEntry.isArSelected) {
            holder.arContainer.background = ContextCompat.getDrawable(context, R.drawable.border_rectangle)
        } else {
            holder.arContainer.background = null
        }

        holder.enContainer.setOnClickListener {
            // indexOf relies on equals, so if two entries are equal, the first one is the one
            // marked selected.
            val index = countryEntries.indexOf(countryEntry)

            // Example: with three entries, tapping the English half of the second gives index 1.
            // Every isArSelected becomes false and isEnSelected is true only at id 1.
            countryEntries.forEachIndexed { id,  entry ->
                entry.isArSelected = false
                entry.isEnSelected = (index == id)
            }
            // The listener receives the entry only after the flags are updated, so it can read
            // which language was chosen.
            countrySelectionListener.onCountrySelected(countryEntry)
            refresh()
        }


        holder.arContainer.setOnClickListener {
            val index = countryEntries.indexOf(countryEntry)

            countryEntries.forEachIndexed { id,  entry ->
                entry.isEnSelected = false
                entry.isArSelected = (index == id)
            }
            countrySelectionListener.onCountrySelected(countryEntry)
            refresh()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemCountryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return countryEntries.size
    }

    /**
     * Rebinds every row, which is what redraws the changed borders.
     */
    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * Looks up the bound views once per holder so binding does not repeat the lookups.
     */
    inner class ViewHolder(private val binding: ItemCountryBinding) : RecyclerView.ViewHolder(binding.root) {
        val enFlag: ImageView = binding.ivCountryFlagEn
        val arFlag: ImageView = binding.ivCountryFlagAr
        val englishTitle: TextView = binding.tvEnglishTitle
        val arabicTitle: TextView = binding.tvArabicTitle
        val enContainer: ConstraintLayout = binding.clEnCountryContainer
        val arContainer: ConstraintLayout = binding.clArCountryContainer
    }

    /**
     * Receives only the tapped entry; the chosen language must be read from its flags.
     */
    interface CountrySelectionListener {
        fun onCountrySelected(countryEntry: CountryEntry)
    }
}
