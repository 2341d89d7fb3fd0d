/*
 * Shows a pager built by CompassPagerAdapter beside a drawer of saved locations, over a background
 * photo with a blurred overlay. onCreate may open a full-screen ad, then starts a tag search for a
 * photo. If the cached blur file is missing, it also blurs a bundled image on a worker thread.
 * UIHandler receives the search results, picks one at random into imageInfo and starts
 * GetLargePhotoThread, whose bitmap comes back to the main thread to be shown and blurred.
 */
package com.belsavik.pray.library;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belsavik.pray.library.adapters.CompassPagerAdapter;
import com.belsavik.pray.library.adapters.LocationsAdapter;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.flickr.FlickrManager;
import com.belsavik.pray.library.flickr.ImageContener;
import com.belsavik.pray.library.fragments.TodayFragment;
import com.belsavik.pray.library.utils.ActionsButtonClicked;
import com.belsavik.pray.library.utils.Blur;
import com.belsavik.pray.library.utils.BlurUtils;
import com.belsavik.pray.library.utils.ImageUtils;
import com.belsavik.pray.library.utils.TopCenterImageView;
import com.belsavik.pray.library.utils.Utils;
import com.playhaven.android.view.FullScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class CompassActivity extends BaseActivity implements OnClickListener,
		ActionsButtonClicked {

	private CompassPagerAdapter mSectionsPagerAdapter;
	public UIHandler uihandler;
	private float alpha = 1.0f;
	private TopCenterImageView mBlurredImage;
	private TopCenterImageView mNormalImage;
	private ViewPager mViewPager;
	public ImageContener imageInfo;
    private ListView mDrawerCityList;
    private LocationsAdapter adapter;
    private LinearLayout mDrawerContainer;
    private DrawerLayout mDrawerLayout;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created on the main thread without a looper, so it handles its messages on the main
		// looper; it has to be set before getMetadata runs, because that runnable passes it to the
		// search.
		uihandler = new UIHandler();

		// Only the full-screen placement is opened here, as a separate activity on top; no banner
		// is added on this screen.
		if (Utils.IS_SHOW_ADS && !Utils.ADMOB_ID.equalsIgnoreCase("")) {
			startActivity(FullScreen.createIntent(this, "open_compass"));
		}
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerContainer = (LinearLayout) findViewById(R.id.drawer_container);
        mDrawerCityList = (ListView) findViewById(R.id.start_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        // Backed by the location list held in SharedUserData; the row index is reused as a pager
        // page index below.
        adapter = new LocationsAdapter(this, R.layout.spinner_item, SharedUserData.getInstance().mLocations);
        mDrawerCityList.setAdapter(adapter);
        TodayFragment.getTotalHeightofListView(mDrawerCityList);
        mDrawerCityList.setOnItemClickListener(new OnItemClickListener() {

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
        			int position, long id) {
        		mDrawerLayout.closeDrawer(mDrawerContainer);
        		// A tap on row 0 selects page 0, row 1 page 1, and so on, which assumes the
        		// pager's pages follow the location list order.
        		mViewPager.setCurrentItem(position, true);
        	}
        	
        });
        
		mSectionsPagerAdapter = new CompassPagerAdapter(
				getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.compus_pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		mBlurredImage = (TopCenterImageView) findViewById(R.id.compass_transparency);
        mNormalImage = (TopCenterImageView) findViewById(R.id.compass_sun_image);

        new Thread(getMetadata).start();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// With alpha 1.0 the overlay stays opaque on Honeycomb and later; earlier versions get
        	// a black background at alpha 100 of 255, about 39 percent.
        	mBlurredImage.setAlpha(alpha);
        } else {
        	mBlurredImage.setBackgroundColor(Color.argb(100, 0, 0, 0));
        }
        
        final int screenWidth = ImageUtils.getScreenWidth(this);
        // Same path as CalendarActivity uses, so the file made by either screen is reused by both.
        final File blurredImage = new File(getFilesDir() + "0_blurred_image.png");
        if (!blurredImage.exists()) {
            new Thread(new Runnable() {
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Half-size decode: a 1000x600 image is read as 500x300, a quarter of the
                    // pixels to blur.
                    options.inSampleSize = 2;
                    Bitmap image = BitmapFactory.decodeResource(getResources(),
                            R.drawable.makkah, options);
                    final Bitmap newImg = Blur.fastblur(CompassActivity.this, image, 12);
                    ImageUtils.storeImage(newImg, blurredImage);
                    
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                             BlurUtils.updateView(screenWidth, "0_blurred_image.png", CompassActivity.this, mBlurredImage);
                        }
                    });
                }
            }).start();
        } else {
            BlurUtils.updateView(screenWidth, "0_blurred_image.png", this, mBlurredImage);
        }
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_compus_detail;
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so updates to shared data made while away are redrawn.
        if (mSectionsPagerAdapter != null)
        	mSectionsPagerAdapter.notifyDataSetChanged();
        if (adapter != null)
        	adapter.notifyDataSetChanged();
    }
	
	@Override
	public void onClick(View view) {
		Utils.startActivity(view, this);
		mDrawerLayout.closeDrawer(mDrawerContainer);
	}

	@Override
	public void openDrawerClicked() {
		mDrawerLayout.openDrawer(mDrawerContainer);
	}	
	
	@Override
	public void newLocationClicked() {
		
	}

	@Override
	public void onBackPressed() {
		// With the drawer open, back only closes it; otherwise the activity handles back as usual.
		if (mDrawerLayout.isDrawerOpen(mDrawerContainer)) {
			 mDrawerLayout.closeDrawer(mDrawerContainer);
		} else {
			super.onBackPressed();
		} 
	}

	// ************ GET Flickr metadata *************

    public class UIHandler extends Handler {
        /**
         * Compared with msg.what; handleMessage has cases for 0 and 1 only.
         */
        public static final int ID_METADATA_DOWNLOADED = 0;
        public static final int ID_SHOW_IMAGE = 1;
		public static final int ID_UPDATE_ADAPTER = 2;
        public static final int ID_METADATA_USER = 3;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ID_METADATA_DOWNLOADED:
                    if (msg.obj != null) {
                        // Expects an ArrayList of ImageContener as obj; nextInt throws for a bound
                        // of 0, so the list must be non-empty, and for 3 results rand is 0, 1 or
                        // 2.
                        final ArrayList<ImageContener> imageList = (ArrayList<ImageContener>) msg.obj;
                        int rand = new Random().nextInt(imageList.size());
                        // Kept on the activity so the later ID_SHOW_IMAGE branch can pass this
                        // image's id to BlurUtils.
                        imageInfo = imageList.get(rand);
                        new GetLargePhotoThread(imageInfo, uihandler).start();
                    }
                    break;
                case ID_SHOW_IMAGE:
                    if (msg.obj != null) {
                    	// The unblurred photo becomes visible here, and the same bitmap is handed
                    	// on to produce the blurred overlay.
                    	mNormalImage.setImageBitmap((Bitmap) msg.obj);
                    	mNormalImage.setVisibility(View.VISIBLE);
                    	BlurUtils.makeBlurImage((Bitmap) msg.obj, imageInfo.getId(), CompassActivity.this, mBlurredImage);
                    }
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    }

    Runnable getMetadata = new Runnable() {

        public void run() {
            String query = "Masjid";
            if (query != null && query.length() >= 3) {
                // Runs on the thread started in onCreate; the search reports back to uihandler
                // rather than returning a value.
                FlickrManager.searchImagesByTag(uihandler, getApplicationContext(), query);
            }
        }
    };

    public class GetLargePhotoThread extends Thread {

        ImageContener ic;
        UIHandler uih;

        public GetLargePhotoThread(ImageContener ic, UIHandler uih) {
            this.ic = ic;
            this.uih = uih;
        }

        @Override
        public void run() {
            // Reuses a bitmap already stored on the container; otherwise fetches it and stores it
            // there.
            if (ic.getPhoto() == null) {
                Bitmap bmp = FlickrManager.getImage(ic);
                ic.setPhoto(bmp);
            }
            Bitmap bmp = ic.getPhoto();
            // Sends ID_SHOW_IMAGE only when a bitmap exists, so a fetch that yields null changes
            // nothing on screen.
            if (ic.getPhoto() != null) {
                Message msg = Message.obtain(uih, UIHandler.ID_SHOW_IMAGE);
                msg.obj = bmp;
                uih.sendMessage(msg);
            }
        }
    }

}
