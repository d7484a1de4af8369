package com.brivato;

import android.app.Activity;
import android.os.Bundle;

import com.brivato.bundleSwap.RNBundleSwap;

/**
 * The launcher activity that hosts React Native. While it lives it is the bundle swap's listener:
 * a swap restarts it, so the JavaScript bundle loads again.
 */
public class MainActivity extends Activity implements RNBundleSwap.EventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RNBundleSwap.setEventListener(this);
    }

    @Override
    protected void onDestroy() {
        RNBundleSwap.setEventListener(null);
        super.onDestroy();
    }

    @Override
    public void onEvent(String event) {
        if ("code_push_event".equals(event)) {
            finish();
            startActivity(getIntent());
        }
    }
}
