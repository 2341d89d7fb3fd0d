/*
 * Fills a list with one row per dua, taken from string-array resources. Each row shows the dua's
 * title, its Arabic text in a bundled font and its translation. The constructor loads the arrays
 * and the font once. getView then reads every array at the same position and reuses a recycled row
 * when the list offers one.
 */
package com.belsavik.pray.library.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.arabic.ArabicUtilities;
import com.belsavik.pray.library.model.Prayer;

public class DuasAdapter extends ArrayAdapter<Prayer> {

    private Context mContext;

    /**
     * These are parallel arrays indexed by list position. getCount uses the Arabic array's length,
     * so the title and translation arrays must be at least that long or getView throws.
     */
    private String[] duasTitle;
    private String[] duasArabic;
    private String[] duasTranslation;
    private String[] duasRef;
    private Typeface arabicFont;

    //constructor
    public DuasAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
        duasTitle = mContext.getResources().getStringArray(R.array.dua_title);
        duasArabic = mContext.getResources().getStringArray(R.array.dua_arabic);
        duasTranslation = mContext.getResources().getStringArray(R.array.dua_translation);
        duasRef = mContext.getResources().getStringArray(R.array.dua_reference);

        // The font is loaded once here and not for each row. getView then sets it on every row's
        // Arabic view.
        arabicFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/me_quran.ttf");
    }

    @Override
    public int getCount() {
        return duasArabic.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated with no parent, so the root's layout attributes are not resolved
            // against the list.
            row = inflater.inflate(R.layout.ipray_cell_dua, null);
        }
        TextView duaTitle = (TextView) row.findViewById(R.id.ipray_cell_dua_title);
        TextView duaText = (TextView) row.findViewById(R.id.ipray_cell_dua_arabic);
        TextView duaTranslation = (TextView) row.findViewById(R.id.ipray_cell_dua_translation);

        duaTitle.setText(this.duasTitle[position]);
        duaText.setTypeface(arabicFont);
        // Below Jelly Bean the Arabic string goes through ArabicUtilities.reshape before it is
        // set. On Jelly Bean and later the raw string is set.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            duaText.setText(ArabicUtilities.reshape(this.duasArabic[position]));
        } else {
            duaText.setText(this.duasArabic[position]);
        }
        duaTranslation.setText(this.duasTranslation[position]);

        return row;
    }
}
