package com.belsavik.socialnetwork;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the social screens: sets the layout that the subclass names and its R.id.toolbar as the
 * action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    protected abstract int getLayoutResource();

    protected Toolbar getActionBarToolbar() {
        return toolbar;
    }

    /**
     * Colours the toolbar, the status bar (API 21 and up) and the toolbar's title and subtitle.
     */
    protected void updateToolbarColor(int toolbarColor, int statusBarColor, int titleTextColor) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(toolbarColor);
            toolbar.setTitleTextColor(titleTextColor);
            toolbar.setSubtitleTextColor(titleTextColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
        }
    }
}
