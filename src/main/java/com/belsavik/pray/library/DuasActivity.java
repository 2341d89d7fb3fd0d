/*
 * Shows a single-page pager holding a duas fragment over a two-layer backdrop, with a side drawer.
 * At creation it starts a background search for tagged pictures. The handler picks one result at
 * random, a worker thread downloads it, and the handler then shows it and a blurred copy.
 * Separately, a blurred copy of a bundled image is built once, cached to a file and shown in the
 * blurred layer. The drawer opens through the ActionsButtonClicked callback and closes on a click,
 * on a city selection or on back.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belsavik.pray.library.adapters.LocationsAdapter;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.flickr.FlickrManager;
import com.belsavik.pray.library.flickr.ImageContener;
import com.belsavik.pray.library.fragments.DuasFragment;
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
import java.util.Locale;
import java.util.Random;

/**
 * Ties the pager, the drawer and the picture pipeline together; the image-loading steps talk to
 * the main thread only through uihandler.
 */
public class DuasActivity extends BaseActivity implements View.OnClickListener, ActionsButtonClicked
{
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which will
     * keep every loaded fragment in memory. If this becomes too memory
     * intensive, it may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private DuasPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TopCenterImageView mBlurredImage;
    private TopCenterImageView mNormalImage;
    public ImageContener imageInfo;
    /**
     * Applied as the blurred layer's opacity on Honeycomb and later; 1 means fully opaque.
     */
    private float alpha = 1;
    private LinearLayout mDrawerContainer;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerCityList;
    private AdView adView;
    
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; getMetadata reads
	 * it, so it must be set before that thread starts.
	 */
	public UIHandler uihandler;
	/**
	 * Runs on a background thread. The handler's ID_METADATA_DOWNLOADED case expects this search
	 * to deliver an ArrayList of ImageContener in msg.obj.
	 */
	Runnable getMetadata = new Runnable()
	{
		public void run()
		{
			String tag = "Masjid";
			if (tag != null && tag.length() >= 3)
			{
				FlickrManager.searchImagesByTag(uihandler, getApplicationContext(), tag);
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must precede the thread start further down, which passes this handler to the search.
		uihandler = new UIHandler();
		if (Utils.IS_SHOW_ADS && !Utils.ADMOB_ID.equalsIgnoreCase(""))
        {
        	startActivity(FullScreen.createIntent(this, "open_duas"));
        	adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(Utils.ADMOB_ID);
			LinearLayout layout = (LinearLayout) findViewById(R.id.adsContainer);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest); 
        }
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerContainer = (LinearLayout) findViewById(R.id.drawer_container);
		mDrawerCityList = (ListView) findViewById(R.id.start_drawer);
		// The list still gets its adapter and click listener although it is hidden.
		mDrawerCityList.setVisibility(View.GONE);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
		LocationsAdapter mCityAdapter = new LocationsAdapter(this, R.layout.spinner_item, SharedUserData.getInstance().mLocations);
		mDrawerCityList.setAdapter(mCityAdapter);
		TodayFragment.getTotalHeightofListView(mDrawerCityList);
		mDrawerCityList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// Picking a city only closes the drawer; the selection itself is not used here.
            	mDrawerLayout.closeDrawer(mDrawerContainer);
            }
        });
		
		// Create the adapter that returns the duas fragment.
		mSectionsPagerAdapter = new DuasPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.duas_pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		
		
		mBlurredImage = (TopCenterImageView)  findViewById(R.id.duas_transparency);
		mNormalImage = (TopCenterImageView) findViewById(R.id.duas_sun_image);
		// The tagged search runs in parallel with the local blur work below.
		new Thread(getMetadata).start();
		// setAlpha exists only from API 11; older devices get a black overlay at alpha 100 of 255
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mBlurredImage.setAlpha(alpha);
		} else {
			mBlurredImage.setBackgroundColor(Color.argb(100, 0, 0, 0));
		}

		final int screenWidth = ImageUtils.getScreenWidth(this);

		// If this file already exists, the cached blur is reused and the decode-and-blur step is
		// skipped.
		final File blurredImage = new File(getFilesDir() + "0_blurred_image.png");

		if (!blurredImage.exists()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at half width and height, so a quarter of the pixels, before
					// blurring. For example, 1080x1920 becomes 540x960, which cuts the cost of the
					// radius-12 blur.
					options.inSampleSize = 2;
					// Load the original image
					Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.makkah, options);
					// Set the blur factor
					Bitmap newImg = Blur.fastblur(DuasActivity.this, image, 12);

					ImageUtils.storeImage(newImg, blurredImage);
					// View updates must run on the UI thread, so the result is posted back after
					// the file is stored.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BlurUtils.updateView(screenWidth, "0_blurred_image.png", DuasActivity.this, mBlurredImage);
						}
					});

				}
			}).start();
		}
		else {
			BlurUtils.updateView(screenWidth, "0_blurred_image.png", this, mBlurredImage);
		}
	}
	
	

	@Override
	protected int getLayoutResource()
	{
		return R.layout.activity_duas;
	}
	
	@Override
    protected void onDestroy()
	{
		if (adView != null)
	    {
	      adView.destroy();
	    }
	    super.onDestroy();
    }
	
	@Override
    public void onClick(View v)
    {
		// Launches whatever target Utils maps from the clicked view, then closes the drawer behind
		// it.
		Utils.startActivity(v, this);
		mDrawerLayout.closeDrawer(mDrawerContainer);
    }

	@Override
    public void openDrawerClicked()
    {
    	mDrawerLayout.openDrawer(mDrawerContainer);
    }

	@Override
	public void newLocationClicked()
	{
		
	}
	
	public class UIHandler extends Handler {
		public static final int ID_METADATA_DOWNLOADED = 0;
		public static final int ID_SHOW_IMAGE = 1;
		public static final int ID_UPDATE_ADAPTER = 2;
		public static final int ID_METADATA_USER = 3;

		public UIHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			// Only the downloaded and show-image codes are handled; ID_UPDATE_ADAPTER and
			// ID_METADATA_USER reach only the superclass call.
			switch (msg.what) {
			case UIHandler.ID_METADATA_DOWNLOADED:
				if (msg.obj != null) {
					ArrayList<ImageContener> imageList = (ArrayList<ImageContener>) msg.obj;
					// nextInt(size) yields 0 to size-1. For example, with 5 results any index 0
					// through 4 is chosen.
					int rand = new Random().nextInt(imageList.size());
					imageInfo = imageList.get(rand);
					// Receive Large Photo
					GetLargePhotoThread glpt = new GetLargePhotoThread(imageInfo, uihandler);
					glpt.start();

				}
				break;
			case UIHandler.ID_SHOW_IMAGE:
				if (msg.obj != null) {
					mNormalImage.setImageBitmap((Bitmap) msg.obj);
					mNormalImage.setVisibility(View.VISIBLE);
					// Uses the id of the imageInfo chosen in the downloaded case, which is the
					// picture this bitmap came from.
					BlurUtils.makeBlurImage((Bitmap) msg.obj, imageInfo.getId(), DuasActivity.this, mBlurredImage);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	public class GetLargePhotoThread extends Thread {
		ImageContener ic;
		UIHandler uih;

		public GetLargePhotoThread(ImageContener ic, UIHandler uih) {
			this.ic = ic;
			this.uih = uih;
		}

		@Override
		public void run() {
			// The bitmap is kept on the container, so a container that already holds a photo skips
			// the network fetch.
			if (ic.getPhoto() == null) {
				ic.setPhoto(FlickrManager.getImage(ic));
			}
			Bitmap bmp = ic.getPhoto();
			// A message is posted only when a bitmap exists; if the fetch returns none, the
			// displayed image stays unchanged.
			if (ic.getPhoto() != null) {
				// Obtaining the message with uih as its target lets sendMessage deliver it to that
				// handler on the main thread.
				Message msg = Message.obtain(uih, UIHandler.ID_SHOW_IMAGE);
				msg.obj = bmp;
				uih.sendMessage(msg);
			}
		}
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	class DuasPagerAdapter extends FragmentPagerAdapter
	{
		public DuasPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// getCount returns 1, so only position 0 is requested, and it gets a new DuasFragment.
			Fragment fragment = new DuasFragment();
			return fragment;
		}

		@Override
		public int getCount()
		{
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			Locale.getDefault();
			return "test";
		}
	}

	@Override
    public void onBackPressed()
    {
        // Back first closes an open drawer; only a second press leaves the activity.
        if (mDrawerLayout.isDrawerOpen(mDrawerContainer))
        	mDrawerLayout.closeDrawer(mDrawerContainer);
        else
    		super.onBackPressed();
    }
}
