/*
 * Inflates the country row layout and keeps the views it finds by id in final fields, so an
 * adapter reads them without further lookups. The constructor is private, so inflate is the way to
 * build one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.landmarkgroup.homecentrestores.R;

/**
 * The view binding of res/layout/item_country.xml, as a generated binding is written.
 */
public final class ItemCountryBinding {
    private final LinearLayout rootView;
    public final ConstraintLayout clArCountryContainer;
    public final ConstraintLayout clEnCountryContainer;
    public final ImageView ivCountryFlagAr;
    public final ImageView ivCountryFlagEn;
    public final TextView tvArabicTitle;
    public final TextView tvEnglishTitle;

    private ItemCountryBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Each lookup runs once, here; an id missing from the layout leaves its field null.
        this.clArCountryContainer = rootView.findViewById(R.id.cl_ar_country_container);
        this.clEnCountryContainer = rootView.findViewById(R.id.cl_en_country_container);
        this.ivCountryFlagAr = rootView.findViewById(R.id.iv_country_flag_ar);
        this.ivCountryFlagEn = rootView.findViewById(R.id.iv_country_flag_en);
        this.tvArabicTitle = rootView.findViewById(R.id.tv_arabic_title);
        this.tvEnglishTitle = rootView.findViewById(R.id.tv_english_title);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemCountryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false keeps the root separate. It is added to parent only
        // on request, and parent must be non-null in that case.
        View root = inflater.inflate(R.layout.item_country, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast expects the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException.
        return new ItemCountryBinding((LinearLayout) root);
    }
}
