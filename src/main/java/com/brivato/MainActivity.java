package com.brivato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivato.bundleSwap.RNBundleSwap;
import com.brivato.countryLanguageSelection.CountrySelectionActivity;

import account.helper.AccountHelper;

/**
 * The launcher activity that hosts React Native. While it lives it is the bundle swap's listener:
 * a swap restarts it, so the JavaScript bundle loads again. On first run, with no country stored
 * yet, it opens the country and language screen.
 */
public class MainActivity extends Activity implements RNBundleSwap.EventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RNBundleSwap.setEventListener(this);
        if (AccountHelper.getUserData("country_opted").isEmpty()) {
            startActivity(new Intent(this, CountrySelectionActivity.class));
        }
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
