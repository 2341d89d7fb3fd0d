/*
 * Shows today's prayer times for one saved location, picked by the index in the fragment
 * arguments. onCreateView and initiateRefresh both build a SharedAppData for that location, fill
 * the list and the "now" and "next" header, and set the toolbar date. initiateRefresh runs again
 * on resume, after a swipe refresh and from notifyView. The header first shows a random bundled
 * image with a blurred copy cached on disk. A chain of background threads and UIHandler, running
 * on the UI thread, then fetches a tagged photo and its owner credit. Adding a location opens a
 * country dialog, then a city dialog, and keeps the chosen country between the two callbacks.
 */
package com.belsavik.pray.library.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsavik.pray.library.BaseActivity;
import com.belsavik.pray.library.R;
import com.belsavik.pray.library.adapters.TodayPrayerAdapter;
import com.belsavik.pray.library.data.SharedAppData;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.flickr.FlickrManager;
import com.belsavik.pray.library.flickr.ImageContener;
import com.belsavik.pray.library.fragments.dialogs.CitiesDialogFragment;
import com.belsavik.pray.library.fragments.dialogs.CitySelected;
import com.belsavik.pray.library.fragments.dialogs.CountriesDialogFragment;
import com.belsavik.pray.library.fragments.dialogs.CountrySelected;
import com.belsavik.pray.library.model.City;
import com.belsavik.pray.library.model.Country;
import com.belsavik.pray.library.model.PrayLocation;
import com.belsavik.pray.library.model.Prayer;
import com.belsavik.pray.library.utils.ActionsButtonClicked;
import com.belsavik.pray.library.utils.AlarmStateChanged;
import com.belsavik.pray.library.utils.Blur;
import com.belsavik.pray.library.utils.BlurUtils;
import com.belsavik.pray.library.utils.ImageUtils;
import com.belsavik.pray.library.utils.NotifyDataChanged;
import com.belsavik.pray.library.utils.NotifyLocationAdded;
import com.belsavik.pray.library.utils.ScrollViewListener;
import com.belsavik.pray.library.utils.TopCenterImageView;
import com.belsavik.pray.library.utils.Utils;
import com.belsavik.pray.library.view.CustomScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;

/**
 * Acts as the list's alarm listener, the scroll listener for the header fade and the listener for
 * both selection dialogs, so the adapter, the dialogs and the scroll view all call back into this
 * one instance.
 */
@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public class TodayFragment extends Fragment implements NotifyDataChanged,
        View.OnClickListener, AlarmStateChanged,CitySelected,CountrySelected, ScrollViewListener {

    public static final String BLURRED_IMG_PATH = "0_blurred_image.png";
    private RelativeLayout topRoot;
    private TextView mainTodayHijri, mainTodayDate;
    private TextView nowPrayerName,nowPrayerTime, nextPrayerName,nextPrayerTime,nowPrayerTimeAMPM,nextPrayerTimeAMPM,
                                                    nowText,nextText;
    private ImageView nextPrayerIcon,nowPrayerIcon;
    private TopCenterImageView mNormalImage;
    private TopCenterImageView mBlurredImage;
    private View headerView;
    private View imageContainer;
    private TextView copyrightTextView;
    public UIHandler uihandler;

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    private int        messuredHeight;
    private ListView prayersList;
    /**
     * Position of the checked prayer row, or -1 when no row is checked; the click listeners use it
     * to toggle a row off on a second tap.
     */
    private int currentItem = -1;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Index into SharedUserData's mLocations list, not a city identifier; every lookup does
     * mLocations.get(cityID), which throws if that entry is gone.
     */
    private int cityID;
    private boolean mTwoPane;
    /**
     * Stays null until onCreateView runs, so onResume and notifyView use it to tell whether the
     * views exist.
     */
    private TodayPrayerAdapter adapter = null ;
    private Country country;
    private SharedAppData appData;
    private TextView cityNameText;

    private int imageIndex;
    /**
     * Current opacity of the blurred overlay, kept within 0.5 to 1 by onScrollChanged; it starts
     * at the lower bound.
     */
    private float alpha = 0.5f;
    /**
     * Photo chosen from the search results; the handler and the getUserMetadata thread both read
     * it to build the owner credit.
     */
    private ImageContener imageInfo;
    /**
     * Bundled fallback backgrounds; the random index chosen in onCreateView also names the cached
     * blur file, so index 2 gives "2_blurred_image.png".
     */
    public static int[] defaultImages = {R.drawable.makkah, R.drawable.jama_masjid, R.drawable
            .islamicwallpapersimage , R.drawable.kazan_mosque};
    public String BLURRED_IMG = "blurred_image.png";


    @Override
    public void onResume() {
        super.onResume();

        // adapter is set in onCreateView, which runs before any onResume, so every resume with a
        // view rebuilds the day's data and times.
        if (adapter!=null)
        {
            initiateRefresh();
            try {
                // If the location was removed while away, the index no longer exists; the
                // exception is swallowed and the previous city name stays.
                cityNameText.setText(SharedUserData.getInstance().mLocations.get(cityID).getCity().getCityName());
            } catch (IndexOutOfBoundsException ex){

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cityID = getArguments().getInt(ARG_SECTION_NUMBER, 0);
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Scales by the horizontal physical dpi over 160, not by the density factor; with xdpi
        // 320, 10 dp gives 20 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_today, container, false);
        //initiate swipe layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color
                .swipe_color_4);
        // A pull always shows the spinner for about three seconds, then rebuilds the data, and
        // hides the spinner in every case.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The page may have been left during the wait.
                        if (isAdded())
                            initiateRefresh();
                        // Runs even when the fragment has left, because the spinner belongs to the
                        // inflated view held in the field.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }.execute();
            }
        });

        uihandler = new UIHandler();
        CustomScrollView scroll = (CustomScrollView) rootView.findViewById(R.id.main_scroll);
        scroll.setScrollViewListener(this);
        mBlurredImage = (TopCenterImageView)rootView.findViewById(R.id.main_transparency);
        copyrightTextView = (TextView)rootView.findViewById(R.id.main_copyright_text);
        copyrightTextView.setVisibility(View.GONE);
        headerView = rootView.findViewById(R.id.main_topContainer);
        prayersList = (ListView) rootView.findViewById(R.id.main_prayers_list);
        cityID = getArguments().getInt(ARG_SECTION_NUMBER, 0);
        // Computes the dates and prayer times for this location; the adapter below shares the same
        // prayerTimingsList, so alarm positions map to these entries.
        appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(cityID));
        appData.calculateDates();
        appData.getPrayerTimes(getActivity());
        adapter = new TodayPrayerAdapter(getActivity(),this, R.layout
                .ipray_cell_todaypray, appData.prayerTimingsList,this,cityID);
        prayersList.setAdapter(adapter);
        prayersList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Tapping the checked row again unchecks it; tapping another row moves the single check
        // there and scrolls to it.
        prayersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //uncheck if previously checked.
                if (currentItem == position){
                    prayersList.setItemChecked(position,false);
                    currentItem = -1;
                }
                else {
                    currentItem = position;
                    prayersList.setItemChecked(position, true);
                    prayersList.setSelection(position);

                }
            }
        });

        topRoot = (RelativeLayout) rootView.findViewById(R.id.main_top);

        mNormalImage = (TopCenterImageView)rootView.findViewById(R.id.main_sun_image);
        ((BaseActivity)getActivity()).applyColorFromBitmap(((BitmapDrawable) mNormalImage.getDrawable()).getBitmap());
        imageContainer = rootView.findViewById(R.id.main_image_container);

        // Posted so it runs after layout, when the container has a real height; the top block is
        // then made 10 dp shorter than the image area.
        imageContainer.post(new Runnable() {

            public void run() {
            Log.i("In onCreate", "" + imageContainer.getHeight());
                ViewGroup.LayoutParams params = topRoot.getLayoutParams();
                params.height = imageContainer.getHeight()-(dpToPx(10));
                topRoot.setLayoutParams(params);
                topRoot.requestLayout();

            }
    });

        // Sets the list to its full content height so the outer scroll view, not the list, does
        // the scrolling.
        getTotalHeightofListView(prayersList);

        // In sehr/iftar mode the "now" and "next" captions are hidden and the slots are relabelled
        // below.
        if(Utils.SEHR_IFTAR){
            rootView.findViewById(R.id.main_now_text).setVisibility(View.GONE);
            rootView.findViewById(R.id.main_next_text).setVisibility(View.GONE);
        }
        else{
            rootView.findViewById(R.id.main_now_text).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.main_next_text).setVisibility(View.VISIBLE);}

        cityNameText = (TextView)rootView.findViewById(R.id.main_city_name);
        ((BaseActivity)getActivity()).setToolbarTitle(SharedUserData.getInstance()
                .mLocations.get(cityID).getCity().getCityName());
        mainTodayHijri = (TextView)rootView.findViewById(R.id.main_today_hijri);
        mainTodayDate = (TextView)rootView.findViewById(R.id.main_today_date);
        nowPrayerName = (TextView)rootView.findViewById(R.id.main_now_prayer);
        nowPrayerTime = (TextView)rootView.findViewById(R.id.main_now_time);
        nowPrayerTimeAMPM = (TextView)rootView.findViewById(R.id.main_now_ampm);
        nowText = (TextView)rootView.findViewById(R.id.main_now_text);
        nextText = (TextView)rootView.findViewById(R.id.main_next_text);
        nowPrayerIcon = (ImageView)rootView.findViewById(R.id.main_now_icon);

        nextPrayerName = (TextView)rootView.findViewById(R.id.main_next_prayer);
        nextPrayerTime = (TextView)rootView.findViewById(R.id.main_next_time);
        nextPrayerTimeAMPM = (TextView)rootView.findViewById(R.id.main_next_ampm);
        nextPrayerIcon = (ImageView)rootView.findViewById(R.id.main_next_icon);


        //set Date values and states
        SimpleDateFormat sdf = new SimpleDateFormat("EEEEE, MMM d,yyyy", Locale
                .getDefault());
        mainTodayDate.setText(sdf.format(new Date()));

        // The subtitle takes the month name from the array at month minus one: month 9 reads index
        // 8, giving "<name> 14,1445" style text.
        DateTime hijri = appData.hijriDate;

        ((BaseActivity)getActivity()).setToolbarSubTitle(getResources()
                .getStringArray(R.array.islamic_months)[hijri.getMonthOfYear()-1] + " "
                + new Formatter(Locale
                .getDefault()).format("%d", hijri.getDayOfMonth()).toString() + ","
                + new Formatter(Locale.getDefault()).format("%d",hijri.getYear()).toString());

        //set now times values and states.
        int nowPrayId = SharedUserData.getInstance().getCurrentNowTimePrayer(appData.prayerTimingsList);

        // Sehr/iftar mode ignores the current time and always shows entry 1 as sehr and entry 5 as
        // iftar.
        if(Utils.SEHR_IFTAR)
            nowPrayId = 1;

        String timeNow;
        // A zero adjustment uses the prayer's own localized time; otherwise the offset is added to
        // the raw time before it is formatted.
        if (appData.prayerTimingsList.get(nowPrayId).getAdjustmentTime() == 0)
            timeNow = appData.prayerTimingsList.get(nowPrayId).getLocalizedTime(getActivity());
        else
            timeNow = SharedUserData.getInstance().addTimeOffsetLocale(appData
                    .prayerTimingsList.get(nowPrayId).getPrayerTime(),appData
                    .prayerTimingsList.get(nowPrayId).getAdjustmentTime(), getActivity());
        Prayer nowPrayer = appData.prayerTimingsList.get(nowPrayId);
        nowPrayerName.setText(Utils.SEHR_IFTAR ? getString(R.string.sehr) : nowPrayer.getPrayerName());
        // Assumes the first five characters are the clock time and the rest is the day-half
        // marker; "05:12 am" gives "05:12" and " AM", and anything shorter than five characters
        // throws.
        nowPrayerTime.setText(timeNow.substring(0, 5));
        nowPrayerTimeAMPM.setText(timeNow.substring(5).toUpperCase());
        nowPrayerIcon.setImageDrawable(getResources().obtainTypedArray(R.array
                .prayer_images).getDrawable(nowPrayId));

        // the the rest for the next times.
        int nextPrayId;
        // Moves to the following entry and wraps past the last: now 3 gives next 4, now 6 gives
        // next 0.
        if (nowPrayId <= 5)
            nextPrayId = nowPrayId+1;
        else
            nextPrayId = 0;

        if(Utils.SEHR_IFTAR)
            nextPrayId = 5;

        String timeNext;
        if (appData.prayerTimingsList.get(nextPrayId).getAdjustmentTime() == 0)
            timeNext = appData.prayerTimingsList.get(nextPrayId).getLocalizedTime(getActivity());
        else
            timeNext = SharedUserData.getInstance().addTimeOffsetLocale(appData
                    .prayerTimingsList.get(nextPrayId).getPrayerTime(), appData
                    .prayerTimingsList.get(nextPrayId).getAdjustmentTime(), getActivity());
        Prayer nextPrayer = appData.prayerTimingsList.get(nextPrayId);
        nextPrayerName.setText(Utils.SEHR_IFTAR ? getString(R.string.iftaar) : nextPrayer.getPrayerName());
        nextPrayerTime.setText(timeNext.substring(0,5));
        nextPrayerTimeAMPM.setText(timeNext.substring(5).toUpperCase());
        nextPrayerIcon.setImageDrawable(getResources().obtainTypedArray(R.array
                .prayer_images).getDrawable(nextPrayId));

        // Starts the photo search at once; its result later replaces the bundled image set just
        // below, through UIHandler.
        Thread t = new Thread(getMetadata);
        t.start();
        // Picks one of the four bundled images; the same index selects the cached blur file.
        imageIndex = new Random().nextInt(defaultImages.length);
        mNormalImage.setImageResource(defaultImages[imageIndex]);
        ((BaseActivity)getActivity()).applyColorFromBitmap(((BitmapDrawable) mNormalImage.getDrawable()).getBitmap());

        rootView.findViewById(R.id.drawer_icon).setOnClickListener(this);
        rootView.findViewById(R.id.add_icon).setOnClickListener(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Starts the overlay at the same opacity that onScrollChanged uses for an unscrolled
            // view.
            mBlurredImage.setAlpha(alpha);
        }

        final int screenWidth = ImageUtils.getScreenWidth(getActivity());
        BLURRED_IMG = imageIndex+"_blurred_image.png";


        final File blurredImage = new File(getActivity().getFilesDir() + BLURRED_IMG);
        // A blurred copy already on disk is reused; otherwise it is made once in the background,
        // with this activity kept, as the fragment may have left it by the time the blur is done.
        if (blurredImage.exists() == false) {
            final Activity activity = getActivity();

            new Thread(new Runnable() {
                @Override
                public void run() {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and half height, so the blur works on a quarter of the
                    // pixels before radius 12 is applied.
                    options.inSampleSize = 2;

                    Bitmap image = BitmapFactory.decodeResource(activity.getResources(), defaultImages[imageIndex], options);
                    Bitmap newImg = Blur.fastblur(activity, image, 12);

                    ImageUtils.storeImage(newImg, blurredImage);

                    // Hands the stored file to the view on the UI thread, using the activity
                    // captured before the thread started.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BlurUtils.updateView(screenWidth, BLURRED_IMG, activity,
                                    mBlurredImage);
                        }
                    });
                }
            }).start();

        } else {
            // The cached file is reused, so the blur is done once per bundled image.
            BlurUtils.updateView(screenWidth, BLURRED_IMG, getActivity(), mBlurredImage);
        }

        applyTextColor();
        return rootView;
    }

    /**
     * Uses the vibrant swatch's body-text colour for the header texts; if the image has no vibrant
     * swatch, or its drawable is not a bitmap, the exception is swallowed and the colours stay
     * unchanged.
     */
    private void applyTextColor() {
        try {
            Palette p = Palette.generate(((BitmapDrawable) mNormalImage.getDrawable()).getBitmap());

            final int color = p.getVibrantSwatch().getBodyTextColor();
            nowPrayerName.setTextColor(color);
            nowPrayerTime.setTextColor(color);
            nowPrayerTimeAMPM.setTextColor(color);
            nowText.setTextColor(color);

            nextPrayerName.setTextColor(color);
            nextPrayerTime.setTextColor(color);
            nextPrayerTimeAMPM.setTextColor(color);
            nextText.setTextColor(color);
        }catch (Exception ignored){

        }
    }

    /**
     * Rebuilds the data, adapter and header for cityID with the same steps as onCreateView, except
     * that the background image and the blur are left as they are; callers must only use it once
     * the views exist.
     */
    private void initiateRefresh() {

        appData = new SharedAppData(SharedUserData.getInstance().mLocations.get(cityID));
        appData.calculateDates();
        appData.getPrayerTimes(getActivity());
        adapter = new TodayPrayerAdapter(getActivity(), this, R.layout.ipray_cell_todaypray, appData
                .prayerTimingsList, this, cityID);
        // A new adapter replaces the old one, so the alarm callbacks then index into the new
        // timings list.
        prayersList.setAdapter(adapter);
        prayersList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        prayersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //uncheck if previously checked.
                if (currentItem == position) {
                    prayersList.setItemChecked(position, false);
                    currentItem = -1;
                } else {
                    currentItem = position;
                    prayersList.setItemChecked(position, true);
                    prayersList.setSelection(position);

                }
            }
        });


        ((BaseActivity) getActivity()).applyColorFromBitmap(((BitmapDrawable) mNormalImage
                .getDrawable()).getBitmap());

        ((BaseActivity) getActivity()).setToolbarTitle(SharedUserData.getInstance()
                .mLocations.get(cityID).getCity().getCityName());

        //set Date values and states
        SimpleDateFormat sdf = new SimpleDateFormat("EEEEE, MMM d,yyyy", Locale
                .getDefault());
        mainTodayDate.setText(sdf.format(new Date()));

        DateTime hijri = appData.hijriDate;

        ((BaseActivity) getActivity()).setToolbarSubTitle(getResources()
                .getStringArray(R.array.islamic_months)[hijri.getMonthOfYear() - 1] + " "
                + new Formatter(Locale
                .getDefault()).format("%d", hijri.getDayOfMonth()).toString() + ","
                + new Formatter(Locale.getDefault()).format("%d", hijri.getYear()).toString());

        //set now times values and states.
        int nowPrayId = SharedUserData.getInstance().getCurrentNowTimePrayer(appData.prayerTimingsList);

        // Same sehr/iftar override as in onCreateView: entries 1 and 5.
        if (Utils.SEHR_IFTAR)
            nowPrayId = 1;

        String timeNow;
        if (appData.prayerTimingsList.get(nowPrayId).getAdjustmentTime() == 0)
            timeNow = appData.prayerTimingsList.get(nowPrayId).getLocalizedTime(getActivity());
        else
            timeNow = SharedUserData.getInstance().addTimeOffsetLocale(appData
                    .prayerTimingsList.get(nowPrayId).getPrayerTime(), appData
                    .prayerTimingsList.get(nowPrayId).getAdjustmentTime(), getActivity());
        Prayer  nowPrayer = appData.prayerTimingsList.get(nowPrayId);
        nowPrayerName.setText(Utils.SEHR_IFTAR ? getString(R.string.sehr) : nowPrayer.getPrayerName());
        nowPrayerTime.setText(timeNow.substring(0, 5));
        nowPrayerTimeAMPM.setText(timeNow.substring(5).toUpperCase());
        nowPrayerIcon.setImageDrawable(getResources().obtainTypedArray(R.array
                .prayer_images).getDrawable(nowPrayId));

        // the the rest for the next times.
        int nextPrayId;
        // Same wrap rule as in onCreateView: after entry 6 the next prayer is entry 0.
        if (nowPrayId <= 5)
            nextPrayId = nowPrayId + 1;
        else
            nextPrayId = 0;

        if (Utils.SEHR_IFTAR)
            nextPrayId = 5;

        String timeNext;
        if (appData.prayerTimingsList.get(nextPrayId).getAdjustmentTime() == 0)
            timeNext = appData.prayerTimingsList.get(nextPrayId).getLocalizedTime(getActivity());
        else
            timeNext = SharedUserData.getInstance().addTimeOffsetLocale(appData
                    .prayerTimingsList.get(nextPrayId).getPrayerTime(), appData
                    .prayerTimingsList.get(nextPrayId).getAdjustmentTime(), getActivity());
        Prayer nextPrayer = appData.prayerTimingsList.get(nextPrayId);

        nextPrayerName.setText(Utils.SEHR_IFTAR ? getString(R.string.iftaar) : nextPrayer.getPrayerName());
        nextPrayerTime.setText(timeNext.substring(0, 5));
        nextPrayerTimeAMPM.setText(timeNext.substring(5).toUpperCase());
        nextPrayerIcon.setImageDrawable(getResources().obtainTypedArray(R.array
                .prayer_images).getDrawable(nextPrayId));
        applyTextColor();
    }

    @Override
    public void notifyView() {
        // Does nothing before onCreateView; afterwards it sets the subtitle from the current data,
        // and initiateRefresh then sets it again from freshly computed dates.
        if (adapter!=null) {
            DateTime hijri = appData.hijriDate;

            ((BaseActivity) getActivity()).setToolbarSubTitle(getResources()
                    .getStringArray(R.array.islamic_months)[hijri.getMonthOfYear() - 1] + " "
                    + new Formatter(Locale
                    .getDefault()).format("%d", hijri.getDayOfMonth()).toString() + ","
                    + new Formatter(Locale.getDefault()).format("%d", hijri.getYear()).toString());
            initiateRefresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    /**
     * The list's adapter must be an ArrayAdapter. Each row is measured with no size limit and the
     * heights are summed, with one divider between each pair of rows: seven 60 px rows with 1 px
     * dividers give 420 + 6 = 426 px.
     */
    public static void getTotalHeightofListView(ListView listView) {

        ArrayAdapter mAdapter = (ArrayAdapter)listView.getAdapter();

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();


    }

    @Override
    public void onClick(View v) {
        // The drawer button relies on the host activity implementing ActionsButtonClicked; the add
        // button starts the country-then-city selection.
        if(v.getId() == R.id.drawer_icon)
            ((ActionsButtonClicked)getActivity()).openDrawerClicked();
        else if (v.getId() == R.id.add_icon){
            FragmentManager fm = getActivity().getSupportFragmentManager();
            CountriesDialogFragment countriesDialog = new CountriesDialogFragment();
            countriesDialog.setSelectionListener(this);
            countriesDialog.show(fm,"fragment_countries");
        }
    }
    /**
     * Same as tapping the add icon: the country dialog reports back to onSelected.
     */
    public void addCity(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        CountriesDialogFragment countriesDialog = new CountriesDialogFragment();
        countriesDialog.setSelectionListener(this);
        countriesDialog.show(fm,"fragment_countries");
    }

    @Override
    public void enableAlarm(int position) {
        SharedUserData.getInstance().setAlarm(getActivity(), (appData.prayerTimingsList.get
                (position)), position, cityID);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void cancelAlarm(int position) {
        SharedUserData.getInstance().cancelNotification(getActivity(),position, cityID);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onSelected(Country country) {
        this.country = country;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        CitiesDialogFragment citiesDialog = new CitiesDialogFragment(country);
        citiesDialog.setSelectionListener(this);
        citiesDialog.show(fm,"fragment_cities");
    }

    @Override
    public void onCitySelected(City city) {
        // The first location can always be added; more require the paid build, otherwise the
        // upgrade dialog is shown and nothing is stored.
        if (Utils.IS_PAID || SharedUserData.getInstance().mLocations.isEmpty()) {
            SharedUserData.getInstance().mLocations.add(new PrayLocation(city, country));
            ((NotifyLocationAdded) getActivity()).notifyView();
        }
        else showDialog(0).show();
    }
    /**
     * Builds the upgrade prompt: the positive button opens the store page of the paid package, the
     * negative one closes it; id is not read.
     */
    protected Dialog showDialog(int id) {
        final Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.this_is_pro_feature)
                .setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "http://market.android.com/details?id="
                                        + Utils.PAID_PACKAGE));
                        startActivity(marketIntent);
                    }

                })
                .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create();
        return dialog;
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Fades in the blurred overlay over the first 700 px of scroll, clamped to 0.5 to 1:
        // scrollY 140 stays at 0.5, 490 gives 0.7, and 1400 caps at 1.
        alpha = scrollView.getScrollY() / 700f;

        Log.v("Alpha", "Value:"+alpha+":"+scrollView.getScrollY());
        if (alpha > 1.f)
            alpha = 1.f;

        if (alpha < 0.5f)
            alpha = 0.5f;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mBlurredImage.setAlpha(alpha);
            // Moves both images by half the header's offset so the background scrolls slower than
            // the content.
            mBlurredImage.setTop(headerView.getTop() / 2);
            mNormalImage.setTop(headerView.getTop() / 2);
        }

    }


    /**
     * Created on the UI thread in onCreateView, so each message is handled on that thread and may
     * touch the views. It receives search results, the downloaded photo and owner information from
     * background threads.
     */
    public class UIHandler extends Handler{

        public static final int ID_METADATA_DOWNLOADED = 0;
        public static final int ID_SHOW_IMAGE = 1;
        public static final int ID_UPDATE_ADAPTER = 2;
        public static final int ID_METADATA_USER = 3;

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case ID_METADATA_DOWNLOADED:                //metadata downloaded
                    if(msg.obj != null){
                        // Picks a random result and downloads its large photo on another thread,
                        // which answers with ID_SHOW_IMAGE.
                        ArrayList<ImageContener> imageList = (ArrayList<ImageContener>)msg.obj;
                        if(imageList.size() > 0){
                            int rand = new Random().nextInt(imageList.size());
                            imageInfo = imageList.get(rand);
                            new GetLargePhotoThread(imageInfo, uihandler).start();
                        }
                    }
                    break;

                case ID_SHOW_IMAGE:
                    if(msg.obj != null){
                        try {
                            // Shows the photo, retints the theme and texts, sets a first credit
                            // line, blurs the photo into the overlay, then looks up the owner's
                            // details; any failure here, such as a detached fragment, is
                            // swallowed.
                            mNormalImage.setImageBitmap((Bitmap) msg.obj);
                            mNormalImage.setVisibility(View.VISIBLE);

                            ((BaseActivity)getActivity()).applyColorFromBitmap((Bitmap)msg.obj);
                            applyTextColor();

                            copyrightTextView.setText(Html.fromHtml("\u00a9"+ imageInfo.getOwner()+" on <b>flickr</b>"));
                            copyrightTextView.setVisibility(View.VISIBLE);

                            BlurUtils.makeBlurImage((Bitmap) msg.obj, imageInfo.getId(), getActivity(), mBlurredImage);

                            Thread t = new Thread(getUserMetadata);
                            t.start();
                        }catch (Exception ex){

                        }
                    }
                    break;

                // Accepted but has no effect.
                case ID_UPDATE_ADAPTER:
                    break;

                case ID_METADATA_USER:
                    // Replaces the first credit line with the owner text sent by the lookup.
                    String infoString = (String) msg.obj;
                    copyrightTextView.setText(Html.fromHtml("\u00a9" + infoString + " on <b>flickr</b>"));
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs off the UI thread and searches by a fixed tag; the results come back to uihandler.
     */
    Runnable getMetadata = new Runnable() {
        @Override
        public void run() {
            String tag = "Masjid";
            if(tag != null && tag.length() >= 3)
                FlickrManager.searchImagesByTag(uihandler, getActivity().getApplicationContext(), tag);
        }
    };


    /**
     * Started from the ID_SHOW_IMAGE case once imageInfo is set; errors such as a detached
     * fragment are swallowed.
     */
    Runnable getUserMetadata = new Runnable() {
        @Override
        public void run() {
            try {
                String user = imageInfo.getOwner();
                if (user != null && user.length() >= 3)
                    FlickrManager.getOwnerInfo(uihandler, getActivity().getApplicationContext(), user);
            }catch (Exception ex){

            }
        }
    };

    /**
     * Downloads the large photo for one search result and posts it to the handler; the bitmap is
     * stored in the result, so a result that already has one is not fetched again.
     */
    public class GetLargePhotoThread extends Thread{

        ImageContener ic;
        UIHandler uih;

        public GetLargePhotoThread(ImageContener ic, UIHandler uih) {
            this.ic = ic;
            this.uih = uih;
        }

        @Override
        public void run() {
            if(ic.getPhoto() == null)
                ic.setPhoto(FlickrManager.getImage(ic));
            Bitmap bmp = ic.getPhoto();

            // Sends nothing when the download returns no bitmap, so the previous background stays.
            if(ic.getPhoto() != null){
                Message msg = Message.obtain(uih, UIHandler.ID_SHOW_IMAGE);
                msg.obj = bmp;
                uih.sendMessage(msg);
            }

        }
    }
}
