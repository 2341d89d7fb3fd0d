/*
 * Shows a qibla compass for one stored location. On creation it reads a location index and a
 * layout flag from the arguments and measures the display. It then computes the bearing from that
 * location to the fixed point the code names Makkah and adds a custom view that draws a dial
 * bitmap and a needle bitmap. An orientation-sensor listener, registered in onResume and removed
 * in onPause and onStop, keeps the latest readings in mValues and invalidates the view, so each
 * redraw turns the dial by the azimuth and the needle by the azimuth plus the bearing. When ads
 * are enabled, a banner is added as well.
 */
package com.belsavik.pray.library.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belsavik.pray.library.BaseActivity;
import com.belsavik.pray.library.R;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.utils.ActionsButtonClicked;
import com.belsavik.pray.library.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CompassFragment extends Fragment implements View.OnClickListener {
	
	private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";
	/**
	 * The argument is stored under the key "isTwoPane"; when it is true, degreesOffset becomes 90,
	 * which makes the view use scale 3 instead of 1.4 and a left-side position.
	 */
	public static final String ARG_DEGREE_OFFSET = "isTwoPane";
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private float qiblaDegrees;
	private int firstVisible;
	/**
	 * Latest orientation readings, where index 0 is the azimuth in degrees; it is null until the
	 * first event, and onDraw checks for that.
	 */
	private float[] mValues;
	private int deviceRotation;
	private AdView adView;
	/**
	 * Only ever 0 or 90, set in onCreate, and read by SampleView for its scale and placement.
	 */
	private int degreesOffset;
	/**
	 * Index into SharedUserData's location list, taken from the section-number argument with a
	 * default of 0; every lookup of the city, its name and its coordinates goes through it.
	 */
	private int cityID;
	/**
	 * Display size in pixels, filled in onCreateView and used by SampleView for bitmap size and
	 * drawing offsets.
	 */
	int width, height;
	
	/**
	 * Each sensor event replaces the stored readings and schedules a redraw; accuracy changes are
	 * ignored.
	 */
	private final SensorEventListener mListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			mValues = event.values;
			if (mView != null)
				mView.invalidate();
		}
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	private SampleView mView;
	
	
	public CompassFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set on the fragment; with no arguments, getArguments() returns
		// null and this line throws.
		if (getArguments().getBoolean(CompassFragment.ARG_DEGREE_OFFSET)) {
			degreesOffset = 90;
		}
		cityID = getArguments().getInt(DuasFragment.ARG_SECTION_NUMBER, 0);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.qibla_compass, container, false);
		((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.action_compass));
		((BaseActivity) getActivity()).setToolbarSubTitle(SharedUserData.getInstance().mLocations.get(cityID).getCity().getCityName());
		RelativeLayout li = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);
		
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// Before API 13, the deprecated display.getWidth and getHeight are used; from API 13 on,
		// getSize fills a Point.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			height = display.getHeight();
			width = display.getWidth();
		} else {
			Point p = new Point();
			display.getSize(p);
			height = p.y;
			width = p.x;
		}
		
		int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
		// The screen's top lies rotation * 90 degrees clockwise of the device's top, from which the
		// azimuth is measured; kept as the turn back: 90 for ROTATION_270, 270 for ROTATION_90.
		deviceRotation = (360 - rotation * 90) % 360;
		
		mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		// For this sensor type, values[0] is the azimuth in degrees, which onDraw subtracts from
		// both rotations.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// The bearing is computed here for the first draw and again on every onResume, so it
		// follows changes to the stored location.
		qiblaDegrees = getQiblaAngle(SharedUserData.getInstance().mLocations.get(cityID).getCity().getPosition().latitude,
				SharedUserData.getInstance().mLocations.get(cityID).getCity().getPosition().longitude);
		
		
		// The view is created only after width, height and degreesOffset are set, because its
		// constructor sizes the bitmaps from them.
		mView = new SampleView(getActivity());
		li.addView(mView);
		
		// show a banner ad only when ads are enabled and an ad unit id is configured
		if (Utils.IS_SHOW_ADS && !Utils.ADMOB_ID.equalsIgnoreCase("")) {
			
			adView = new AdView(getActivity());
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(Utils.ADMOB_ID);
			
			LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adsContainer);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
		}
		return rootView;
		
	}
	
	@Override
	public void onDestroy() {
		// adView stays null when no ad was shown; it is destroyed both here and in onDestroyView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Any exception in this block is caught and ignored, so the previous bearing and toolbar
		// titles stay as they were.
		try {
			mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
			qiblaDegrees = getQiblaAngle(SharedUserData.getInstance().mLocations.get(cityID).getCity().getPosition().latitude,
					SharedUserData.getInstance().mLocations.get(cityID).getCity().getPosition().longitude);
			((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.action_compass));
			((BaseActivity) getActivity()).setToolbarSubTitle(SharedUserData.getInstance().mLocations.get(cityID).getCity().getCityName());
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onPause() {
		// Stops sensor updates while the fragment is not in the foreground; onResume registers the
		// listener again.
		mSensorManager.unregisterListener(mListener);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		mSensorManager.unregisterListener(mListener);
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		if (adView != null)
			adView.destroy();
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Draws the dial and needle bitmaps, both rotated about their own centres, and reads the
	 * enclosing fragment's size, offset, bearing and sensor fields.
	 */
	private class SampleView extends View {
		private boolean mAnimate;
		private Paint mPaint = new Paint();
		private Paint paint2 = new Paint();
		private Path mPath = new Path();
		private Path mPath2 = new Path();
		/**
		 * Both bitmaps are squares of width/scaleFactor pixels; for width 1080 that gives 771 px
		 * at 1.4 and 360 px at 3.
		 */
		float scaleFactor = 1.4f;
		/**
		 * The needle and dial resources are chosen through indexes stored in SharedUserData into
		 * Utils arrays, and are decoded once when the view is built.
		 */
		Bitmap needle = BitmapFactory.decodeResource(this.getResources(), Utils.qibla_needle[SharedUserData.getInstance().qiblaNeedle]);
		
		Bitmap clock = BitmapFactory.decodeResource(this.getResources(), Utils.qibla_dial[SharedUserData.getInstance().qiblaDial]);
		Bitmap scaledNeedle;
		Bitmap scaledClock;
		
		public SampleView(Context context) {
			super(context);
			if (degreesOffset == 90)
				scaleFactor = 3f;
			// The dial and needle are scaled to the same square, so rotating each about its own
			// centre keeps the two centres aligned.
			scaledClock = Bitmap.createScaledBitmap(clock, (int) (width / scaleFactor), (int) (width / scaleFactor), true);
			scaledNeedle = Bitmap.createScaledBitmap(needle, (int) (width / scaleFactor), (int) (width / scaleFactor), true);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// prepare positions
			Paint paint = mPaint;
			paint.setTextSize(18);
			paint.setFakeBoldText(true);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			
			Matrix transformMatrix = new Matrix();
			Matrix transformMatrix2 = new Matrix();
			// Before the first sensor event, both bitmaps are drawn unrotated at (width/6,
			// height/8).
			transformMatrix.postTranslate(width / 6, height / 8);
			transformMatrix2.postTranslate(width / 6, height / 8);
			
			
			canvas.translate(0, 0);
			if (mValues != null) {
				// setRotate below resets each matrix and drops the translation set above, so
				// position is applied again by postTranslate afterwards. Both turn back by the
				// screen's rotation; upright the dial turns by -azimuth-90.
				int compassRotation = 90 - deviceRotation;
				int needleRotation = deviceRotation;
				// rotate needle and clock around their centers
				transformMatrix.setRotate(-mValues[0] + needleRotation + qiblaDegrees, scaledNeedle.getWidth() / 2, scaledNeedle.getHeight() / 2);
				transformMatrix2.setRotate(-mValues[0] - compassRotation, scaledClock.getWidth() / 2, scaledClock.getHeight() / 2);
				
				// In the offset layout, the bitmaps sit at width/12 from the left; otherwise they
				// are centred, for example width 1080 at scale 1.4 gives 540 - 385.7 = 154.3 px
				// from the left.
				if (degreesOffset == 90) {
					transformMatrix.postTranslate(width / 12, height / 8);
					transformMatrix2.postTranslate(width / 12, height / 8);
				} else {
					// transform matrix, centering both clock and needle horizontally
					transformMatrix.postTranslate(width / 2 - (((float) width / scaleFactor) / 2), height / 6);
					transformMatrix2.postTranslate(width / 2 - (((float) width / scaleFactor) / 2), height / 6);
				}
				
			}
			// The dial is drawn first, so the needle is painted on top of it.
			canvas.drawBitmap(scaledClock, transformMatrix2, null);
			canvas.drawBitmap(scaledNeedle, transformMatrix, null);
		}
		
		@Override
		protected void onAttachedToWindow() {
			mAnimate = true;
			super.onAttachedToWindow();
		}
		
		@Override
		protected void onDetachedFromWindow() {
			mAnimate = false;
			super.onDetachedFromWindow();
		}
	}
	
	/**
	 * Returns the initial great-circle bearing, in degrees clockwise from north, from the given
	 * latitude and longitude to a fixed target. atan2 yields radians in (-π, π], the sign-keeping
	 * modulo leaves negatives as they are, and 360 is added after the conversion to degrees, so
	 * the result lies in [0, 360). Example: latitude 0 at the target's longitude gives deltaLong 0
	 * and a positive second argument, so atan2 returns 0, which means due north.
	 */
	public float getQiblaAngle(double mlat, double mlong) {
		double currentLat = Math.toRadians(mlat);
		double currentLong = Math.toRadians(mlong);
		double MakkahLat = Math.toRadians(21.421d);
		double MakkahLong = Math.toRadians(39.8247d);
		double deltaLong = MakkahLong - currentLong;
		
		double y = Math.atan2(Math.sin(deltaLong) * Math.cos(MakkahLat), (Math.cos(currentLat) * Math.sin(MakkahLat)) - (Math.sin(currentLat) * Math.cos(MakkahLat) * Math.cos(deltaLong)));
		double tc = mod(y, 2 * Math.PI);
		float degree = (float) Math.toDegrees(tc);
		if (degree < 0)
			degree = degree + 360;
		return degree;
	}
	
	/**
	 * Java's % keeps the dividend's sign, so -1.0 % 2π stays -1.0; that is why the caller adds 360
	 * to negative degrees.
	 */
	private double mod(double dividend, double divisor) {
		return dividend % divisor;
	}
	
	@Override
	public void onClick(View v) {
		// The host activity must implement ActionsButtonClicked, or this cast throws.
		if (v.getId() == R.id.drawer_icon) {
			((ActionsButtonClicked) getActivity()).openDrawerClicked();
		}
		
	}
}
