/*
 * Shows a pager built by EventsPagerAdapter with a side drawer of saved locations, over a
 * background photo topped by a blurred overlay. onCreate optionally starts ads and links each
 * drawer row to the pager page of the same index. It also starts two background jobs: a tag search
 * for a photo, and a one-time blur of a bundled image saved to a file. Search results come back
 * through UIHandler, which picks one at random and starts GetLargePhotoThread; that thread
 * downloads the bitmap and posts it back so the main thread can show and blur it.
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

import com.belsavik.pray.library.adapters.EventsPagerAdapter;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.playhaven.android.view.FullScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings("deprecation")
public class CalendarActivity extends BaseActivity implements OnClickListener,
		ActionsButtonClicked {

	EventsPagerAdapter mSectionsPagerAdapter;
	private UIHandler uihandler;
	private float alpha = 1.0f;
	private TopCenterImageView mBlurredImage;
	private TopCenterImageView mNormalImage;
	private AdView adView;
    private ListView mDrawerCityList;
    private LocationsAdapter adapter;
    private LinearLayout mDrawerContainer;
    private DrawerLayout mDrawerLayout;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(getString(R.string.islamic_events));
		// Built on the main thread with no looper given, so it binds to the main looper and
		// handleMessage runs there even for messages sent from worker threads; it must exist
		// before getMetadata starts.
		uihandler = new UIHandler();

		// Ads are set up only when switched on and an ad unit id is configured; otherwise adView
		// stays null, which onDestroy checks.
		if (Utils.IS_SHOW_ADS && !Utils.ADMOB_ID.equalsIgnoreCase("")) {
			startActivity(FullScreen.createIntent(this, "open_calendar"));

			// Create the adView
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(Utils.ADMOB_ID);

			LinearLayout layout = (LinearLayout) findViewById(R.id.adsContainer);
			layout.addView(adView);

			// Initiate a general request
			AdRequest adRequest = new AdRequest.Builder().build();
			// Load the request into the adView
			adView.loadAd(adRequest);
		}

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerContainer = (LinearLayout) findViewById(R.id.drawer_container);
        mDrawerCityList = (ListView) findViewById(R.id.start_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        // Rows show SharedUserData's location list, and a row's position doubles as a pager page
        // index.
        adapter = new LocationsAdapter(this, R.layout.spinner_item, SharedUserData.getInstance().mLocations);
        mDrawerCityList.setAdapter(adapter);
        TodayFragment.getTotalHeightofListView(mDrawerCityList);
        mDrawerCityList.setOnItemClickListener(new OnItemClickListener() {

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
        			int position, long id) {
        		mDrawerLayout.closeDrawer(mDrawerContainer);
        		// The row index is used directly as the page: tapping the third location (position
        		// 2) shows page 2, so the pager's pages must follow the location list order.
        		mViewPager.setCurrentItem(position, true);
        	}
        	
        });
        
		mSectionsPagerAdapter = new EventsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.calendar_pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		mBlurredImage = (TopCenterImageView) findViewById(R.id.calendar_transparency);
        mNormalImage = (TopCenterImageView) findViewById(R.id.calendar_sun_image);

        new Thread(getMetadata).start();
        
        // Newer releases keep the overlay fully opaque; older ones instead get a black tint at
        // alpha 100 of 255, about 39 percent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mBlurredImage.setAlpha(alpha);
        } else {
        	mBlurredImage.setBackgroundColor(Color.argb(100, 0, 0, 0));
        }
        
        final int screenWidth = ImageUtils.getScreenWidth(this);
        // CompassActivity builds the same path, so whichever screen runs first creates the blurred
        // file and later launches load it directly.
        final File blurredImage = new File(getFilesDir() + "0_blurred_image.png");
        if (!blurredImage.exists()) {
            new Thread(new Runnable() {
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and height, a quarter of the pixels; a 1200x800 image
                    // becomes 600x400 before blurring.
                    options.inSampleSize = 2;
                    Bitmap image = BitmapFactory.decodeResource(getResources(),
                            R.drawable.makkah, options);
                    final Bitmap newImg = Blur.fastblur(CalendarActivity.this, image, 12);
                    ImageUtils.storeImage(newImg, blurredImage);
                    
                    // Decode, blur and save stay on the worker thread; only the view update is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                             BlurUtils.updateView(screenWidth, "0_blurred_image.png", CalendarActivity.this, mBlurredImage);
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
		return R.layout.activity_calendar;
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Redrawn on each resume so changes to shared data made while this screen was hidden show
        // up.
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
		// Back closes an open drawer first and leaves the screen only when the drawer is shut.
		if (mDrawerLayout.isDrawerOpen(mDrawerContainer)) {
			 mDrawerLayout.closeDrawer(mDrawerContainer);
		} else {
			super.onBackPressed();
		} 
	}

	// ************ GET Flickr metadata *************

    public class UIHandler extends Handler {
        /**
         * Matched against msg.what; only 0 and 1 have cases, so 2 and 3 fall to the default branch
         * and are ignored.
         */
        public static final int ID_METADATA_DOWNLOADED = 0;
        public static final int ID_SHOW_IMAGE = 1;
		public static final int ID_UPDATE_ADAPTER = 2;
        public static final int ID_METADATA_USER = 3;
        /**
         * Set when a result is chosen and read when its bitmap arrives, so ID_SHOW_IMAGE depends
         * on an earlier ID_METADATA_DOWNLOADED.
         */
        private ImageContener imageInfo;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ID_METADATA_DOWNLOADED:
                    if (msg.obj != null) {
                        // obj must be an ArrayList of ImageContener, and nextInt needs a positive
                        // bound, so the list needs at least one entry; with 5 results rand is 0 to
                        // 4.
                        final ArrayList<ImageContener> imageList = (ArrayList<ImageContener>) msg.obj;
                        int rand = new Random().nextInt(imageList.size());
                        imageInfo = imageList.get(rand);
                        new GetLargePhotoThread(imageInfo, uihandler).start();
                    }
                    break;
                case ID_SHOW_IMAGE:
                    if (msg.obj != null) {
                    	// Shows the photo as is, then hands it with the chosen image's id to
                    	// BlurUtils for the overlay.
                    	mNormalImage.setImageBitmap((Bitmap) msg.obj);
                    	mNormalImage.setVisibility(View.VISIBLE);
                    	BlurUtils.makeBlurImage((Bitmap) msg.obj, imageInfo.getId(), CalendarActivity.this, mBlurredImage);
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
                // Results come back as messages to uihandler, not as a return value.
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
            // The bitmap is cached on the container, so one that already holds a photo skips the
            // download.
            if (ic.getPhoto() == null) {
                Bitmap bmp = FlickrManager.getImage(ic);
                ic.setPhoto(bmp);
            }
            Bitmap bmp = ic.getPhoto();
            // No bitmap means no message, so the screen keeps its current images.
            if (ic.getPhoto() != null) {
                Message msg = Message.obtain(uih, UIHandler.ID_SHOW_IMAGE);
                msg.obj = bmp;
                uih.sendMessage(msg);
            }
        }
    }
}
