/*
 * Lets the user choose the alarm sound for one prayer of one saved location, either a bundled
 * recording from a list or an audio file picked through the system chooser. The prayer and
 * location indices come through static fields that startActivity sets before launching, not
 * through intent extras. Each choice is written into that location's entry in SharedUserData. When
 * the alarm for that prayer is on, its time is recomputed through SharedAppData and the alarm is
 * set again.
 */
package com.belsavik.pray.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belsavik.pray.library.data.SharedAppData;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.model.Prayer;
import com.belsavik.pray.library.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.playhaven.android.view.FullScreen;

public class SoundSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView soundsListView;
	/**
	 * Request code for the audio chooser, matched again in onActivityResult.
	 */
	private final int SELECT_FILE = 100;
	private RadioButton customFileSelect;
	private MediaPlayer mPlayer;
	/**
	 * Both indices are static, so the values from the most recent startActivity call apply to
	 * every instance.
	 */
	private static int index;
	private static int city = 0;
	private AdView adView;

	public static void startActivity(final Context context, final int prayerIndex, final int cityIndex) {
		index = prayerIndex;
		city = cityIndex;
		context.startActivity(new Intent(context, SoundSelectorActivity.class));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(getString(R.string.app_name));
		setToolbarSubTitle(getString(R.string.title_sound));

		customFileSelect = (RadioButton) findViewById(R.id.ipray_media_sound);
		// The radio button starts checked when this prayer of this location uses an external file.
		customFileSelect.setChecked(SharedUserData.getInstance().mLocations.get(city).isExternalFile[index]);
		customFileSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Only becoming checked is acted on, so the programmatic uncheck in onItemClick
				// does nothing here. Unpaid builds revert the check and show dialog 0, the
				// pro-feature prompt.
				if (isChecked) {
					if (Utils.IS_PAID) {
						// Any running preview is stopped and released before leaving for the
						// chooser.
						if (mPlayer != null) {
							mPlayer.stop();
							mPlayer.release();
							mPlayer = null;
						}
						Intent intent = new Intent();
						intent.setType("audio/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent, getString(R.string.complete_action_using)), SELECT_FILE);
					} else {
						customFileSelect.setChecked(false);
						showDialog(0);
					}
				}
			}
		});

		ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.mozzine_names));

		soundsListView = (ListView) findViewById(R.id.ipray_sounds_list);
		soundsListView.setAdapter(ad);
		soundsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		soundsListView.setOnItemClickListener(this);
		// The stored bundled sound's row is checked only when no external file is in use;
		// otherwise the same call leaves that row unchecked.
		soundsListView.setItemChecked(SharedUserData.getInstance().mLocations.get(city).internalSound[index], !SharedUserData.getInstance().mLocations.get(city).isExternalFile[index]);

		// With ads enabled, an interstitial opens and a smart banner is added to adsContainer;
		// otherwise adView stays null, which onDestroy checks.
		if (Utils.IS_SHOW_ADS && !Utils.ADMOB_ID.equalsIgnoreCase("")) {
			startActivity(FullScreen.createIntent(this, "select_sound"));

			// Create an ad.
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(Utils.ADMOB_ID);
			LinearLayout layout = (LinearLayout) findViewById(R.id.adsContainer);
			layout.addView(adView);

			// Create an ad request.
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			// Start loading the ad.
			adView.loadAd(adRequestBuilder.build());
		}

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.ipray_fragment_sound_selector;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// A cancelled pick or any other request code skips the update, but the super call still
		// runs.
		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_FILE) {
			Uri selectedSound = data.getData();
			SharedUserData.getInstance().mLocations.get(city).isExternalFile[index] = true;
			SharedUserData.getInstance().mLocations.get(city).externalSound[index] = selectedSound.toString();
			// The alarm is set again only when it is enabled for this prayer; prayerTimingsList is
			// indexed by the same prayer index.
			if (SharedUserData.getInstance().mLocations.get(city).getAlarmsArray()[index]) {
				SharedAppData appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(city));
				appData.calculateDates();
				appData.getPrayerTimes(this);
				Prayer p = appData.prayerTimingsList.get(index);
				SharedUserData.getInstance().setAlarm(this, p, index, city);
			}

			// The radio label shows the picked file's path, and the bundled-sound row is unchecked
			// to match.
			customFileSelect.setText(selectedSound.getPath());
			soundsListView.setItemChecked(SharedUserData.getInstance().mLocations.get(city).internalSound[index], false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

		// The list position is both the stored sound and the index into Utils.muazan_azan, so the
		// names array and that array must line up; tapping row 2 stores 2 and plays
		// muazan_azan[2].
		SharedUserData.getInstance().mLocations.get(city).internalSound[index] = position;
		SharedUserData.getInstance().mLocations.get(city).isExternalFile[index] = false;
		if (SharedUserData.getInstance().mLocations.get(city).getAlarmsArray()[index]) {
			SharedAppData appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(city));
			appData.calculateDates();
			appData.getPrayerTimes(this);
			Prayer p = appData.prayerTimingsList.get(index);
			SharedUserData.getInstance().setAlarm(this, p, index, city);
		}
		// Choosing a bundled sound clears the external-file radio button; its listener ignores the
		// uncheck.
		customFileSelect.setChecked(false);
		// Only one preview player is kept: the previous one is stopped and released before a new
		// one is created.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		mPlayer = MediaPlayer.create(this, Utils.muazan_azan[position]);
		mPlayer.start();
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed, then any preview player is stopped and released so no audio
		// outlives the screen.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// The same pro-feature dialog is built for any id; only id 0 is ever requested.
		return new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.this_is_pro_feature)
				.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The Buy button opens the store page of the paid package.
						Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=" + Utils.PAID_PACKAGE));
						startActivity(marketIntent);
					}
				}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				}).create();
	}
}
