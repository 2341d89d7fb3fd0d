/*
 * Shows one image full screen in a zoomable TouchImageView: start launches it with a
 * shared-element transition from the tapped view and passes the image URL, and onCreate loads that
 * URL with Picasso and gives the view the same transition name so the animation connects.
 */
package com.belsavik.socialnetwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.belsavik.socialnetwork.views.TouchImageView;
import com.squareup.picasso.Picasso;

public class PictureDetailActivity extends BaseActivity {


    /**
     * Used both as the intent key for the URL and as the transition name.
     */
    public static final String EXTRA_IMAGE = "DetailActivity:image";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getIntent().getStringExtra(EXTRA_IMAGE);
        final TouchImageView image = (TouchImageView) findViewById(R.id.image);
        // Limits zoom to a factor of three.
        image.setMaxZoom(3f);
        Picasso.with(this)
                .load(url)
                .fit()
                .centerInside()
                .error(R.drawable.test)
                .placeholder(R.drawable.test)
                .into(image);
        ViewCompat.setTransitionName(image, EXTRA_IMAGE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_detail;
    }



    public static void start(BaseActivity activity, final View transitionView, final String url) {
        final ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, EXTRA_IMAGE);
        final Intent intent = new Intent(activity, PictureDetailActivity.class);
        intent.putExtra(EXTRA_IMAGE, url);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

}
