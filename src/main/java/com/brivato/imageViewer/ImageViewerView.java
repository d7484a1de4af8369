/*
 * Reads image URLs and a start index from the launching intent and pages through them. Each page
 * is a TouchImageView that Glide loads, so every image can be zoomed and panned.
 */
package com.brivato.imageViewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.landmarkgroup.homecentrestores.R;

import java.util.ArrayList;

/**
 * Shows the images that RNImageViewerModule hands over, full screen, one page each, starting at
 * the selected one.
 */
public class ImageViewerView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        ArrayList<String> images = getIntent().getStringArrayListExtra("Images");
        ExtendedViewPager pager = findViewById(R.id.view_pager);
        // A missing Images extra gives an empty pager rather than a null list in the adapter.
        pager.setAdapter(new ImagePagerAdapter(images != null ? images : new ArrayList<>()));
        // Without a selected extra, the pager opens on the first image.
        pager.setCurrentItem(getIntent().getIntExtra("selected", 0));
    }

    private static final class ImagePagerAdapter extends PagerAdapter {
        private final ArrayList<String> images;

        ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new view is made for each page and added to the container. The same view is
            // returned as the page key; isViewFromObject compares it by identity, and destroyItem
            // removes it.
            TouchImageView imageView = new TouchImageView(container.getContext());
            Glide.with(container.getContext()).load(images.get(position)).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
