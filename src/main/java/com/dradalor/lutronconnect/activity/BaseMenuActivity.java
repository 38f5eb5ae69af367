package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the screens opened from a menu (settings, help, alerts, ...): a connected screen whose
 * action bar shows the up arrow, which goes back through {@link #navigateUp()}.
 */
public abstract class BaseMenuActivity extends BaseConnectedActivity {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        // Also done in setSupportActionBar. A toolbar set after this call replaces the action bar
        // and would otherwise lose the up arrow.
        showUpButton();
    }

    /**
     * A screen whose layout brings its own toolbar gets the up arrow on it too.
     */
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        showUpButton();
    }

    private void showUpButton() {
        final ActionBar actionBar = getSupportActionBar();
        // Null when the theme has no action bar and no toolbar has been set; the arrow is then
        // skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
