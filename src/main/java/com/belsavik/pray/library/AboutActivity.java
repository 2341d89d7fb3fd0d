/*
 * Shows the about screen titled with the app name and an about subtitle, and turns two social
 * icons into links; a tap fires a view intent for a fixed web address, which the system resolves
 * to a suitable app.
 */
package com.belsavik.pray.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class AboutActivity extends BaseActivity implements OnClickListener {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setToolbarTitle(getString(R.string.app_name));
        setToolbarSubTitle(getString(R.string.about));
        
        // The activity itself listens to both icons, so onClick tells them apart only by view id.
        ImageView twitter = (ImageView) findViewById(R.id.about_twitter);
        ImageView fb = (ImageView) findViewById(R.id.about_fb);
        twitter.setOnClickListener(this);
        fb.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_about;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_twitter) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://twitter.com/examplepublisher")));

        } else if (v.getId() == R.id.about_fb) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://facebook.com/examplepublisher")));
        }
    }
    
}
