/*
 * Shows a swipeable pager with one NamesFragment per entry of the transliteration array, and a
 * side drawer listing the translations that jumps the pager to the tapped position. Behind the
 * pages it shows a random bundled background from TodayFragment.defaultImages, with a blurred copy
 * that is made and cached to a file on a worker thread when no cached copy exists. At the same
 * time, getMetadata starts a Flickr tag search that reports back through uihandler. UIHandler
 * picks a random result, GetLargePhotoThread fetches that photo's bitmap, and the ID_SHOW_IMAGE
 * message swaps the photo and its blur into view on the main thread.
 */
package com.belsavik.pray.library;

import android.annotation.TargetApi;
import android.content.Context;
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
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavik.pray.library.flickr.FlickrManager;
import com.belsavik.pray.library.flickr.ImageContener;
import com.belsavik.pray.library.fragments.NamesFragment;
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

public class NamesActivity extends BaseActivity implements View.OnClickListener, ActionsButtonClicked {
	private NamesPagerAdapter mSectionsPagerAdapter;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private LinearLayout mDrawerContainer;
	private ListView mDrawerCityList;
	private ArrayAdapter<String> adapter;
	private ViewPager mViewPager;
	private TopCenterImageView mBlurredImage;
	/**
	 * Opacity given to the blurred overlay on API 11 and newer; at 1f the overlay is fully opaque.
	 */
	private float alpha = 1f;
	/**
	 * Suffix of the cached blur file; it is prefixed with imageIndex so each default image gets
	 * its own file, e.g. index 3 gives "3blurred_image.png".
	 */
	private String BLURRED_IMG = "blurred_image.png";
	/**
	 * The Flickr result chosen in UIHandler; the ID_SHOW_IMAGE case reads its id to name the
	 * blurred copy of the downloaded photo.
	 */
	public ImageContener imageInfo;
	/**
	 * Random index into TodayFragment.defaultImages, picked once in onCreate and reused by the
	 * blur worker thread and for the cache file name.
	 */
	private int imageIndex;
	private TopCenterImageView mNormalImage;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarIcon(R.drawable.ic_drawer);
		setToolbarTitle(getString(R.string.app_name));
		setToolbarSubTitle(getString(R.string.allah_names));

		// The full-screen ad opens only when ads are enabled and an AdMob id is configured.
		if (Utils.IS_SHOW_ADS && !Utils.ADMOB_ID.equalsIgnoreCase("")) {
			startActivity(FullScreen.createIntent(this, "open_names"));
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerContainer = (LinearLayout) findViewById(R.id.drawer_container);
		mDrawerCityList = (ListView) findViewById(R.id.start_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// The drawer shows the translations while the pager pages over the transliterations, and a
		// drawer position is passed straight to setCurrentItem, so both arrays must list the names
		// in the same order.
		adapter = new NamesAdapter(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.allah_names_translation));
		mDrawerCityList.setAdapter(adapter);

		// The drawer layout is shared, so the location-editing controls are hidden on this screen.
		findViewById(R.id.edit_locations_container).setVisibility(View.GONE);
		final ImageView logoImage = (ImageView) findViewById(R.id.drawer_logo);
		logoImage.setImageResource(R.drawable.allah_names);
		TodayFragment.getTotalHeightofListView(mDrawerCityList);
		mDrawerCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				mDrawerLayout.closeDrawer(mDrawerContainer);
				mViewPager.setCurrentItem(position, true);

			}
		});

		// The toggle ties the drawer to the toolbar's navigation icon, and syncState makes the
		// indicator match the drawer's current open or closed state.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getActionBarToolbar(), R.string.allah_names,
				R.string.app_name);
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
		mSectionsPagerAdapter = new NamesPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.names_pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// The handler is built on the main thread, so its messages are handled there; it must
		// exist before the getMetadata thread starts, because that runnable passes uihandler to
		// FlickrManager.
		uihandler = new UIHandler();
		mBlurredImage = (TopCenterImageView) findViewById(R.id.names_transparency);
		mNormalImage = (TopCenterImageView) findViewById(R.id.names_sun_image);
		// nextInt(n) returns 0 to n-1, so with 5 default images the index is 0 to 4.
		imageIndex = new Random().nextInt(TodayFragment.defaultImages.length);
		mNormalImage.setImageResource(TodayFragment.defaultImages[imageIndex]);
		new Thread(getMetadata).start();

		// View.setAlpha exists only from Honeycomb on; older devices get a translucent black
		// background instead (alpha 100 of 255).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mBlurredImage.setAlpha(alpha);
		} else {
			mBlurredImage.setBackgroundColor(Color.argb(100, 0, 0, 0));
		}

		final int screenWidth = ImageUtils.getScreenWidth(this);
		// The path is the files directory, the image index and the suffix joined as plain strings.
		final File blurredImage = new File("" + getFilesDir() + imageIndex + BLURRED_IMG);

		// The blur is computed once per image index; later launches load the cached file directly.
		if (!blurredImage.exists()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 decodes the image at half width and half height, a
					// quarter of the pixels, before the radius-12 blur.
					options.inSampleSize = 2;
					Bitmap image = BitmapFactory.decodeResource(getResources(), TodayFragment.defaultImages[imageIndex], options);
					final Bitmap newImg = Blur.fastblur(NamesActivity.this, image, 12);
					ImageUtils.storeImage(newImg, blurredImage);
					// BlurUtils.updateView sets the image view, so it is posted back to the UI
					// thread once the file is written.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							BlurUtils.updateView(screenWidth, imageIndex + BLURRED_IMG, NamesActivity.this, mBlurredImage);

						}
					});

				}
			}).start();
		} else {
			BlurUtils.updateView(screenWidth, imageIndex + BLURRED_IMG, this, mBlurredImage);
		}

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_names;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notifying both adapters makes the pager and the drawer re-query their counts and rows
		// whenever the activity comes back to the front.
		if (mSectionsPagerAdapter != null) {
			mSectionsPagerAdapter.notifyDataSetChanged();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(final View v) {
		// Navigation for the clicked view is handled by Utils.startActivity, after which the
		// drawer is closed.
		Utils.startActivity(v, this);
		mDrawerLayout.closeDrawer(mDrawerContainer);
	}

	@Override
	public void openDrawerClicked() {
		mDrawerLayout.openDrawer(mDrawerContainer);
		mDrawerToggle.syncState();
	}

	/**
	 * The ArrayAdapter super constructor gets no items, so getCount and getView are overridden to
	 * read the data array directly.
	 */
	public class NamesAdapter extends ArrayAdapter<String> {

		private Context mContext;
		private String data[] = null;

		public NamesAdapter(final Context context, final int layoutResourceId, final String[] data) {
			super(context, layoutResourceId);
			mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public View getView(final int position, View row, final ViewGroup parent) {
			// A row is inflated from names_item only when no recycled row is given; otherwise only
			// its title text is replaced.
			if (row == null) {
				final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.names_item, null);
			}
			final TextView nameTitle = (TextView) row.findViewById(R.id.names_item_title);
			nameTitle.setText(data[position]);
			return row;
		}
	}

	/**
	 * This screen has no location action, so the callback does nothing.
	 */
	@Override
	public void newLocationClicked() {

	}

	@Override
	public void onBackPressed() {
		// While the drawer is open, Back closes it instead of leaving the activity.
		if (mDrawerLayout.isDrawerOpen(mDrawerContainer)) {
			mDrawerLayout.closeDrawer(mDrawerContainer);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Fetches a result's full photo off the main thread and reuses a bitmap already stored in the
	 * container. It posts ID_SHOW_IMAGE only when a bitmap exists, so a failed download leaves the
	 * default background in place.
	 */
	public class GetLargePhotoThread extends Thread {

		ImageContener imageContainer;
		UIHandler uiHandler;

		public GetLargePhotoThread(final ImageContener ic, final UIHandler uih) {
			imageContainer = ic;
			uiHandler = uih;
		}

		@Override
		public void run() {

			if (imageContainer.getPhoto() == null) {
				imageContainer.setPhoto(FlickrManager.getImage(imageContainer));
			}
			Bitmap bmp = imageContainer.getPhoto();

			if (imageContainer.getPhoto() != null) {
				Message msg = Message.obtain(uiHandler, UIHandler.ID_SHOW_IMAGE);
				msg.obj = bmp;
				uiHandler.sendMessage(msg);
			}

		}

	}

	/**
	 * Started on a plain thread from onCreate, this searches Flickr by a fixed tag; the list of
	 * results is consumed in the handler's ID_METADATA_DOWNLOADED case.
	 */
	Runnable getMetadata = new Runnable() {

		@Override
		public void run() {
			final String tag = "Masjid";
			if (tag != null && tag.length() >= 3) {

				FlickrManager.searchImagesByTag(uihandler, NamesActivity.this, tag);
			}
		}
	};

	public UIHandler uihandler;

	/**
	 * Of the four message ids, only ID_METADATA_DOWNLOADED and ID_SHOW_IMAGE are acted on; all
	 * others fall through to default.
	 */
	public class UIHandler extends Handler {

		public static final int ID_METADATA_DOWNLOADED = 0;
		public static final int ID_SHOW_IMAGE = 1;
		public static final int ID_UPDATE_ADAPTER = 2;
		public static final int ID_METADATA_USER = 3;

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {

				case ID_METADATA_DOWNLOADED:
					if (msg.obj != null) {

						final ArrayList<ImageContener> imageList = (ArrayList<ImageContener>) msg.obj;
						// Picks one result at random; the list must be non-empty, since nextInt
						// throws for a bound of 0.
						final int rand = new Random().nextInt(imageList.size());
						imageInfo = imageList.get(rand);
						// imageInfo is assigned before the fetch starts, so the later
						// ID_SHOW_IMAGE case can read its id.
						new GetLargePhotoThread(imageInfo, uihandler).start();

					}

					break;
				case ID_SHOW_IMAGE:
					if (msg.obj != null) {
						mNormalImage.setImageBitmap((Bitmap) msg.obj);
						mNormalImage.setVisibility(View.VISIBLE);
						// The photo's blurred copy is produced under the Flickr image id, separate
						// from the default-image cache files.
						BlurUtils.makeBlurImage((Bitmap) msg.obj, imageInfo.getId(), NamesActivity.this, mBlurredImage);
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * A FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem
	 * runs only for positions without one. Each NamesFragment receives its page index under
	 * KEY_NAME_POSITION.
	 */
	class NamesPagerAdapter extends FragmentPagerAdapter {

		public NamesPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			final Bundle arguments = new Bundle();
			arguments.putInt("KEY_NAME_POSITION", position);

			final NamesFragment fragment = new NamesFragment();
			fragment.setArguments(arguments);
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count and titles come from the transliteration array, which is read from
			// resources on every call.
			return getResources().getStringArray(R.array.allah_names_transliteration).length;
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return getResources().getStringArray(R.array.allah_names_transliteration)[position];
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar home button opens the drawer through the same path as the drawer
			// callback.
			case android.R.id.home:
				openDrawerClicked();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
