/*
 * Binds each Prayer in a list to a card row that shows its name, icon, time, alarm state, time
 * adjustment and adhan sound, and handles the taps on that row. Tapping the time swaps the display
 * between the prayer's clock time and a countdown built from SharedUserData. Taps on the alert,
 * adjustment and sound views go to one ItemsClickListener per row. That listener either cancels or
 * enables the alarm through AlarmStateChanged, opens AdjustmentDialog, or starts
 * SoundSelectorActivity, and then asks the fragment to refresh. Alarm flags and offsets are read
 * from and written to the SharedUserData location at index city, and the row position is used as
 * the prayer index into those arrays and into the icon array.
 */
package com.belsavik.pray.library.adapters;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.SoundSelectorActivity;
import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.fragments.TodayFragment;
import com.belsavik.pray.library.model.Prayer;
import com.belsavik.pray.library.utils.AlarmStateChanged;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import net.simonvt.widget.NumberPicker;

/**
 * The adapter keeps its own reference to the list it hands to the superclass, so getCount and
 * getView read that same list; city must stay a valid index into SharedUserData's mLocations for
 * as long as rows are bound.
 */
public class TodayPrayerAdapter extends ArrayAdapter<Prayer> {
    private AlarmStateChanged alarmHandler;
    private Context mContext;
    private int city;
    private ArrayList<Prayer> data = null;
    /**
     * Holds the built-in adhan names, indexed by a prayer's internal adhan file number when the
     * prayer has no external file.
     */
    private String[] mozzines;
    private TodayFragment fragment;
    private LinearLayout timeContainer;

    public TodayPrayerAdapter(Context context, TodayFragment fragment, int layoutResourceId,
                              ArrayList<Prayer> data, AlarmStateChanged alarmHandler, int city) {
        super(context, layoutResourceId, data);
        this.mContext = context;
        this.data = data;
        this.city = city;
        mozzines = context.getResources().getStringArray(R.array.mozzine_names);
        this.fragment = fragment;
        this.alarmHandler = alarmHandler;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every view shown below, including its colour and
        // click listeners, is set again for the new position.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.ipray_cell_todaypray, null);
        }
        CardView currentCell = (CardView) row.findViewById(R.id.card_pray_cell);
        // Highlights the row whose index matches the current prayer that SharedUserData picks from
        // this list; a reused row of another prayer gets the layout's colour back.
        if (position == SharedUserData.getInstance().getCurrentNowTimePrayer(data)) {
            currentCell.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorControlNormal));
        } else {
            currentCell.setCardBackgroundColor(mContext.getResources().getColor(R.color.pray_card));
        }
        // A single listener bound to this position's Prayer is shared by the alert, adjustment and
        // sound views and their labels.
        final ItemsClickListener clickListener = new ItemsClickListener(data.get(position), position, fragment);
        final TextView prayerTitle = (TextView) row.findViewById(R.id.ipray_cell_today_prayname);
        final TextView prayerTitle_1 = (TextView) row.findViewById(R.id.ipray_cell_today_prayname_1);
        prayerTitle.setText(data.get(position).getPrayerName());
        prayerTitle_1.setText(data.get(position).getPrayerName());
        ImageView prayerIcon = (ImageView) row.findViewById(R.id.ipray_cell_today_icon_prayer);
        // The icon is picked by position, so the order of prayer_images must match the order of
        // the list.
        prayerIcon.setImageDrawable(mContext.getResources().obtainTypedArray(R.array.prayer_images).getDrawable(position));
        final TextView prayerHour = (TextView) row.findViewById(R.id.ipray_cell_today_prayhour);
        timeContainer = (LinearLayout) row.findViewById(R.id.ipray_cell_today_time_container);
        final TextView prayMinutes = (TextView) row.findViewById(R.id.ipray_cell_today_prayminute);
        final TextView prayAMPM = (TextView) row.findViewById(R.id.ipray_cell_today_pray_ampm);
        String time = "";
        // With no adjustment, the prayer's own localized time is shown; otherwise SharedUserData
        // shifts the stored prayer time by the adjustment and localizes the result.
        if (data.get(position).getAdjustmentTime() == 0)
            time = data.get(position).getLocalizedTime(mContext);
        else
            time = SharedUserData.getInstance().addTimeOffsetLocale(data.get(position).getPrayerTime(), data.get(position).getAdjustmentTime(), mContext);
        // The time must look like hour, colon, two minute characters and a suffix: "5:07am" gives
        // hour "5", minutes "07" and suffix "AM". Text after the colon that is shorter than two
        // characters would make substring throw.
        String[] str = time.split(":");
        prayerHour.setText(str[0]);
        prayMinutes.setText(str[1].substring(0, 2));
        prayAMPM.setText(str[1].substring(2).toUpperCase());
        timeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clock time is rebuilt first. The check below replaces it with the countdown
                // when the suffix view does not contain a localized "00" or does contain "PM";
                // otherwise the clock time is put back.
                String time = "";
                if (data.get(position).getAdjustmentTime() == 0)
                    time = data.get(position).getLocalizedTime(mContext);
                else
                    time = SharedUserData.getInstance().addTimeOffsetLocale(data.get(position).getPrayerTime(), data.get(position).getAdjustmentTime(), mContext);
                // Toggle between the prayer time and the time remaining until it
                if (!prayAMPM.getText().toString().contains(new
                        Formatter(Locale.getDefault()).format("%02d", 0).toString()) || prayAMPM.getText().toString().contains("PM")) {
                    String timeLocale = "";
                    // The adjusted prayer time goes through getFutureTimeInMillis, and the result
                    // is divided by 1000 so calculateRemainingTimeLocale receives seconds.
                    long timeInMillis = SharedUserData.getInstance().getFutureTimeInMillis(
                            SharedUserData.getInstance().
                                    addTimeOffset(data.get(position).getPrayerTime(),
                                            data.get(position).getAdjustmentTime()));
                    timeLocale = SharedUserData.getInstance().calculateRemainingTimeLocale((timeInMillis / 1000));
                    time = timeLocale;
                }
                // The countdown text is split the same way as the clock time, so it must follow
                // the same hour:minutes-plus-suffix shape.
                String[] str = time.split(":");
                prayerHour.setText(str[0]);
                prayMinutes.setText(str[1].substring(0, 2));
                prayAMPM.setText(str[1].substring(2).toUpperCase());
            }
        });
        ImageView alarmIcon = (ImageView) row.findViewById(R.id.ipray_cell_today_icon_alarm);
        ImageView adjustIcon = (ImageView) row.findViewById(R.id.ipray_cell_today_icon_timeshift);
        // The alarm flag is read from the same location array that ItemsClickListener and
        // AdjustmentDialog check.
        alarmIcon.setVisibility(SharedUserData.getInstance().mLocations.get(city).getAlarmsArray()[position] ? View.VISIBLE : View.GONE);
        adjustIcon.setVisibility(data.get(position).getAdjustmentTime() != 0 ? View.VISIBLE : View.GONE);
        TextView alertStatusText = (TextView) row.findViewById(R.id.ipray_cell_today_alerts);
        TextView adjustmentText = (TextView) row.findViewById(R.id.ipray_cell_today_timeadjust);
        View adjustTextLabel = row.findViewById(R.id.ipray_cell_today_timeadjust_label);
        adjustTextLabel.setOnClickListener(clickListener);
        adjustmentText.setOnClickListener(clickListener);
        alertStatusText.setText(SharedUserData.getInstance().mLocations.get(city).getAlarmsArray()[position] ? R.string.on : R.string.off);
        // Shows the unshifted localized time, with the signed adjustment in parentheses when it is
        // nonzero, such as "5:07am(-3)" or "5:07am(4)", because %d adds no plus sign.
        adjustmentText.setText(data.get(position).getAdjustmentTime() == 0 ? data.get(position).getLocalizedTime(mContext) : data.get(position).getLocalizedTime(mContext) + "(" + new Formatter(Locale.getDefault()).format("%d", data.get(position).getAdjustmentTime()).toString() + ")");
        alertStatusText.setOnClickListener(clickListener);
        View alertTextLabel = row.findViewById(R.id.ipray_cell_today_alerts_label);
        alertTextLabel.setOnClickListener(clickListener);
        TextView soundFile = (TextView) row.findViewById(R.id.ipray_cell_today_soundfile);
        soundFile.setOnClickListener(clickListener);
        // An external sound is labelled with the last path segment of its Uri; a built-in one is
        // labelled with the mozzines entry at its internal index.
        soundFile.setText(data.get(position).isExternalFile() ? Uri.parse(data.get(position).getAdhanFile()).getLastPathSegment() : mozzines[data.get(position).getInternalAdhanFile()]);
        View soundLabel = row.findViewById(R.id.ipray_cell_today_soundfile_label);
        soundLabel.setOnClickListener(clickListener);
        return row;
    }

    /**
     * Dialog for picking one prayer's offset; as an inner class it reads the adapter's city and
     * alarmHandler when OK is pressed.
     */
    class AdjustmentDialog extends Dialog implements View.OnClickListener {
        private Button okButton;
        private TextView msgText;
        private NumberPicker picker;
        private int number;
        private TodayFragment mFragment;
        private int position;
        private Prayer mPrayer;

        public AdjustmentDialog(Context context, Prayer currentPrayer, int position, TodayFragment fragment) {
            super(context, R.style.Theme_PrayTime_Dialog);
            setContentView(R.layout.repeat_layout);
            setTitle(R.string.app_name);
            mPrayer = currentPrayer;
            mFragment = fragment;
            this.position = position;
            // number starts at the current adjustment, so pressing OK without moving the picker
            // stores the same value again.
            number = currentPrayer.getAdjustmentTime();
            okButton = (Button) findViewById(R.id.adjustButtonOk);
            okButton.setOnClickListener(this);
            msgText = (TextView) findViewById(R.id.repeateInfoText);
            msgText.setText(R.string.adjust_prayer_time);
            picker = (NumberPicker) findViewById(R.id.numberPicker);
            // Picker indices 0 to 118 display i - 59, so index 0 shows "-59", index 59 shows "0"
            // and index 118 shows "59"; the starting index is the adjustment plus 59.
            String[] numbersInString = new String[119];
            for (int i = 0; i <= 118; i++) {
                numbersInString[i] = "" + (i - 59);
            }
            picker.setDisplayedValues(numbersInString);
            picker.setMinValue(0);
            picker.setMaxValue(118);
            picker.setValue(currentPrayer.getAdjustmentTime() + 59);

            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Converts the picker index back to a signed offset, so index 62 gives 3.
                    number = newVal - 59;
                }
            });

        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.adjustButtonOk) {
                // The offset is written to the shared location and to the Prayer, so the stored
                // setting and the shown list agree before the fragment refreshes.
                SharedUserData.getInstance().mLocations.get(city).offsets[position] = number;
                mPrayer.setAdjustmentTime(number);
                mFragment.notifyView();
                boolean isEnabled = SharedUserData.getInstance().mLocations.get(city).getAlarmsArray()[position];
                // Only an enabled alarm is cancelled and enabled again after the offset changes; a
                // disabled alarm is left alone.
                if (isEnabled) {
                    alarmHandler.cancelAlarm(position);
                    alarmHandler.enableAlarm(position);
                }
                dismiss();
            }
        }
    }

    /**
     * Routes a row's taps by view id; the position and Prayer are fixed when the row is bound.
     */
    class ItemsClickListener implements View.OnClickListener {
        private Prayer mPrayer;
        private TodayFragment mFragment;
        private int position;

        public ItemsClickListener(Prayer prayer, int position, TodayFragment fragment) {
            mPrayer = prayer;
            this.position = position;
            mFragment = fragment;

        }

        @Override
        public void onClick(View v) {
            // The alarm is switched by calling cancelAlarm or enableAlarm according to the current
            // flag; this listener does not write the flag itself.
            if (v.getId() == R.id.ipray_cell_today_alerts_label || v.getId() == R.id.ipray_cell_today_alerts) {
                boolean isEnabled = SharedUserData.getInstance().mLocations.get(city).getAlarmsArray()[position];
                if (isEnabled) {
                    alarmHandler.cancelAlarm(position);
                } else {
                    alarmHandler.enableAlarm(position);

                }
            } else if (v.getId() == R.id.ipray_cell_today_timeadjust || v.getId() == R.id.ipray_cell_today_timeadjust_label) {
                AdjustmentDialog dialog = new AdjustmentDialog(mContext, mPrayer, position, mFragment);
                dialog.show();
            } else if (v.getId() == R.id.ipray_cell_today_soundfile || v.getId() == R.id.ipray_cell_today_soundfile_label) {
                SoundSelectorActivity.startActivity(mContext, position, city);
            }
            // This runs after every click, including clicks on ids not matched above. For the
            // adjustment views it runs as soon as the dialog is shown, before any value is picked,
            // and the dialog calls notifyView again on OK.
            mFragment.notifyView();

        }
    }
}
