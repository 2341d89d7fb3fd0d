package com.belsavik.pray.library;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;

/**
 * The social network's base activity (layout from getLayoutResource, toolbar as action bar) with
 * the toolbar helpers that the prayer screens and their fragments call.
 */
public abstract class BaseActivity extends com.belsavik.socialnetwork.BaseActivity {

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setToolbarSubTitle(String subTitle) {
        getActionBarToolbar().setSubtitle(subTitle);
    }

    public void setActionBarIcon(int iconRes) {
        getActionBarToolbar().setNavigationIcon(iconRes);
    }

    /**
     * Colours the toolbar and the status bar from the vibrant swatch of the header image; without
     * such a swatch the colours stay.
     */
    public void applyColorFromBitmap(Bitmap bitmap) {
        Palette.Swatch swatch = Palette.from(bitmap).generate().getVibrantSwatch();
        if (swatch == null) {
            return;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(swatch.getRgb(), hsv);
        hsv[2] *= 0.8f;
        updateToolbarColor(swatch.getRgb(), Color.HSVToColor(hsv), swatch.getTitleTextColor());
    }
}
