/*
 * Tests the image viewer in two parts. In the first, launchImageViewer gets two cached PNG paths
 * and must start ImageViewerView, whose ExtendedViewPager holds both images, opens on index 1 and
 * loads a drawable into its first child. In the second, a TouchImageView zoomed 2x must report
 * horizontal scroll room only toward the side it can still pan to. ExtendedViewPager.canScroll
 * gives the same answer, with the opposite sign of dx. The images are real PNG files, so the
 * viewer has to decode them from disk.
 */
package com.brivato.imageViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brivato.MainApplication;
import com.brivato.ReactHost;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.landmarkgroup.homecentrestores.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RNImageViewerModuleTest {

    /**
     * Writes a blank 40x30 PNG at quality 100 into the cache directory and returns its absolute
     * path, which is the form the images array carries. FileOutputStream overwrites an existing
     * file of the same name.
     */
    private static String imageFile(String name) throws Exception {
        File file = new File(MainApplication.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void launchShowsEveryImageOpeningOnTheGivenPage() throws Exception {
        WritableArray images = new WritableNativeArray();
        images.pushString(imageFile("a.png"));
        images.pushString(imageFile("b.png"));
        WritableNativeMap params = new WritableNativeMap();
        params.putArray("images", images);
        RNImageViewerModule module = new ReactHost().module("RNImageViewer");
        // Index 1 is the second path, b.png. The callback ignores whatever it is invoked with, so
        // the test checks only the started activity.
        module.launchImageViewer(params, 1, "", 0, 0, args -> { });

        Intent intent = shadowOf(MainApplication.getInstance()).getNextStartedActivity();
        assertEquals(ImageViewerView.class.getName(), intent.getComponent().getClassName());
        ImageViewerView screen = Robolectric.buildActivity(ImageViewerView.class, intent).setup().get();
        ExtendedViewPager pager = screen.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // The drawable arrives asynchronously, so the loop polls up to 100 times at 50 ms (about 5
        // seconds), idling the main looper on each pass so that posted results are applied.
        TouchImageView page = (TouchImageView) pager.getChildAt(0);
        for (int i = 0; i < 100 && page.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(page.getDrawable());
    }

    @Test
    public void aZoomedImageScrollsTowardTheSideWithRoomLeft() {
        TouchImageView view = new TouchImageView(MainApplication.getInstance());
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // Measuring and laying out at exactly 100x100 matches the 100x100 bitmap, so at the
        // starting zoom nothing overflows and neither direction can scroll.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        assertFalse(view.scrollHorizontally(1));
        assertFalse(view.scrollHorizontally(-1));

        // After a 2x zoom focused at x = 0, only direction 1 has room. The pager's canScroll is
        // expected to be true for dx -10 and false for dx 10, so its dx sign runs opposite to the
        // view's direction.
        view.zoom(2f, 0, 50);
        assertTrue(view.scrollHorizontally(1));
        assertFalse(view.scrollHorizontally(-1));
        ExtendedViewPager pager = new ExtendedViewPager(MainApplication.getInstance(), null);
        assertTrue(pager.canScroll(view, false, -10, 0, 0));
        assertFalse(pager.canScroll(view, false, 10, 0, 0));

        // A pan of -500 is far more than the zoomed overflow, so the view is expected to end at
        // the opposite edge and the two directions swap.
        view.pan(-500, 0);
        assertFalse(view.scrollHorizontally(1));
        assertTrue(view.scrollHorizontally(-1));
    }
}
