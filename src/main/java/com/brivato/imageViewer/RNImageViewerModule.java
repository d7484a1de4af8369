package com.brivato.imageViewer;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.HashMap;

import utils.MapConverter;

public class RNImageViewerModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;

    /**
     * Instantiates a new Rn image viewer module.
     *
     * @param reactContext the react context
     */
    public RNImageViewerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNImageViewer";
    }

    /**
     * Launch image viewer.
     *
     * @param params        the params
     * @param initialPage   the initial page
     * @param backgroundImg the background img
     * @param height        the height
     * @param width         the width
     * @param callback      the callback
     */
    @ReactMethod
    public void launchImageViewer(ReadableMap params, int initialPage, String backgroundImg, int height, int width, Callback callback) {
        // Only the "images" key is read from params. The cast checks only for ArrayList, so any
        // other value type throws here.
        HashMap props = MapConverter.toMap(params);
        ArrayList<String> imageList = (ArrayList<String>) props.get("images");
        try {
            // A failed launch is caught here and nothing is reported back to JavaScript.
            showFullImage(imageList, initialPage);
        } catch (Exception e) {
        }
    }

    /**
     * Show full image.
     *
     * @param imageList    the image list
     * @param selectedItem the selected item
     */
    public void showFullImage(ArrayList<String> imageList, int selectedItem) {
        Intent intent = new Intent(reactContext, ImageViewerView.class);
        // The React context is not an Activity, and starting an activity from a non-Activity
        // context needs NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The keys "Images" and "selected" must match the ones the viewer activity reads.
        intent.putStringArrayListExtra("Images", imageList);
        intent.putExtra("selected", selectedItem);
        reactContext.startActivity(intent);
    }
}
