/*
 * Shows SehrIftaarEvent entries as a sticky-header list of one to three columns, with the column
 * count read from a resource. The constructor takes the entries from the shared app data and
 * builds one Hijri-year label per year for fast scrolling. getView and getHeaderView map a row to
 * an entry index with the same block arithmetic, and each further column reads TOTALEVENTS entries
 * later. Headers show each entry's Ramadan date. The SectionIndexer methods convert between rows
 * and year labels with the matching formulas.
 */
package com.belsavik.pray.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belsavik.pray.library.R;
import com.belsavik.pray.library.data.SharedAppData;
import com.belsavik.pray.library.model.SehrIftaarEvent;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

public class SehrIftaarAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * getView reads this flat list in blocks of TOTALEVENTS * cols entries, where each column of a
     * block takes the next TOTALEVENTS consecutive entries.
     */
    private ArrayList<SehrIftaarEvent> events;
    private ArrayList<String> sections;
    /**
     * Offset in events between the entries shown in neighbouring columns of a row.
     */
    private static final int TOTALEVENTS = 2;

    public SehrIftaarAdapter(Context context, SharedAppData app) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        // Here maxYears only sets how many section labels are built; getSehrIftaar is called
        // without it. A single column gives 10 years, and otherwise there are 5 years per column.
        int cols = mContext.getResources().getInteger(R.integer.calendar_cols);
        int maxYears = cols * 5;

        if (cols == 1){
            maxYears = 10;
        }

        events = app.getSehrIftaar(context);
        sections = new ArrayList<String>();

        //create year headers
        int currentIslamicYear = app.hijriDate.getYear();

        for (int i = 0; i < maxYears; i++) {
            // For a current Hijri year Y and 10 years, the labels run from Y to Y+9 as decimal
            // strings.
            sections.add((currentIslamicYear + i) + "");
        }
    }

    @Override
    public int getCount() {
        //each row shows one entry per column
        int cols = mContext.getResources().getInteger(R.integer.calendar_cols);
        // Integer division drops a trailing partial row. For example, 9 entries in 2 columns give
        // 4 rows.
        return events.size() / cols;
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int cols = mContext.getResources().getInteger(R.integer.calendar_cols);

        // The extra column views are looked up only when the layout has those columns. Otherwise
        // the holder fields stay null, and the cols checks below never touch them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_calendar_list_item, parent, false);
            holder.textTitle = (TextView) convertView.findViewById(R.id.cell_events_title);
            holder.textDate = (TextView) convertView.findViewById(R.id.cell_events_date);
            convertView.setTag(holder);

            if (cols >= 2) {
                holder.textTitle2 = (TextView) convertView.findViewById(R.id.cell_events_title2);
                holder.textDate2 = (TextView) convertView.findViewById(R.id.cell_events_date2);
            }
            if (cols >= 3) {
                holder.textTitle3 = (TextView) convertView.findViewById(R.id.cell_events_title3);
                holder.textDate3 = (TextView) convertView.findViewById(R.id.cell_events_date3);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //get the position of item
        int index = position;
        // Here blocks are TOTALEVENTS = 2 rows long. With 2 columns, row 2 gives 2 + 1*2 = 4,
        // showing entries 4 and 6. With 3 columns, row 3 gives 3 + 1*4 = 7, showing 7, 9 and 11.
        // Rows 0 and 1, and any single-column layout, use the row number directly.
        if (position <= TOTALEVENTS - 1) {
            index = position;
        } else if (cols == 2) {
            index = position + (position / TOTALEVENTS) * TOTALEVENTS;
        } else if (cols == 3) {
            index = position + (position / TOTALEVENTS) * TOTALEVENTS * 2;
        }

        // The title's first character is dropped from the display, since getHeaderId uses that
        // character as the header key.
        holder.textTitle.setText(events.get(index).getTitle().subSequence(1, events.get(index).getTitle().length()));
        holder.textDate.setText(events.get(index).getDate());

        // Extra columns show getLocalizedTime, while the first column shows getDate. Each row
        // needs index + TOTALEVENTS * (cols - 1) within events, or get throws.
        if (cols >= 2) {
            holder.textTitle2.setText(events.get(index + TOTALEVENTS).getTitle().subSequence(1, events.get(index + TOTALEVENTS).getTitle().length()));
            holder.textDate2.setText(events.get(index + TOTALEVENTS).getLocalizedTime(mContext));
        }
        if (cols >= 3) {
            holder.textTitle3.setText(events.get(index + (TOTALEVENTS * 2)).getTitle().subSequence(1, events.get(index + (TOTALEVENTS * 2)).getTitle().length()));
            holder.textDate3.setText(events.get(index + (TOTALEVENTS * 2)).getLocalizedTime(mContext));
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        int cols = mContext.getResources().getInteger(R.integer.calendar_cols);

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.fragment_calendar_list_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.events_item_year);
            // These labels are hidden only when a header is first inflated. Recycled headers come
            // back through the else branch with them still hidden.
            convertView.findViewById(R.id.islamic_text).setVisibility(View.GONE);
            convertView.setTag(holder);
            if (cols >= 2) {
                holder.text2 = (TextView) convertView.findViewById(R.id.events_item_year2);
                convertView.findViewById(R.id.islamic_text2).setVisibility(View.GONE);
            }
            if (cols >= 3) {
                holder.text3 = (TextView) convertView.findViewById(R.id.events_item_year3);
                convertView.findViewById(R.id.islamic_text3).setVisibility(View.GONE);
            }
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        //get the position of item
        int index = position;
        // This repeats getView's mapping, so each header column labels the entry shown beneath it.
        if (position <= TOTALEVENTS - 1) {
            index = position;
        } else if (cols == 2) {
            index = position + (position / TOTALEVENTS) * TOTALEVENTS;
        } else if (cols == 3) {
            index = position + (position / TOTALEVENTS) * TOTALEVENTS * 2;
        }

        // Each header column shows the Ramadan date of the entry at the matching index, turned
        // into text by concatenation.
        holder.text.setText(events.get(index).getRamadanDate() + "");
        if (cols >= 2) {
            holder.text2.setText(events.get(index + TOTALEVENTS).getRamadanDate() + "");
        }
        if (cols >= 3) {
            holder.text3.setText(events.get(index + (TOTALEVENTS * 2)).getRamadanDate() + "");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        //return the first character of the event title as ID because this is what headers are based upon
        return events.get(position).getTitle().charAt(0);
    }

    /**
     * Holds a recycled header's date views, one per column, and is stored as the view's tag.
     */
    class HeaderViewHolder {
        TextView text;
        TextView text2;
        TextView text3;

    }

    /**
     * Holds a recycled row's title and time views, one pair per column, and is stored as the row's
     * tag.
     */
    class ViewHolder {
        TextView textTitle;
        TextView textTitle2;
        TextView textTitle3;
        TextView textDate;
        TextView textDate2;
        TextView textDate3;
    }

    @Override
    public int getPositionForSection(int section) {
        // An out-of-range section is clamped to the first or last year rather than throwing.
        if (section >= sections.size()) {
            section = sections.size() - 1;
        } else if (section < 0) {
            section = 0;
        }

        int position = 0;
        int sectionYear = Integer.parseInt(sections.get(section));
        int cols = mContext.getResources().getInteger(R.integer.calendar_cols);

        // Returns the row that shows the first entry in the section's Hijri year in one of its
        // columns, as getView lays them out, or 0 when none matches.
        for (int i = 0; i < events.size(); i++) {
            if (sectionYear == events.get(i).getYear()) {
                // This inverts getView's mapping with blocks of TOTALEVENTS rows. With 2 columns,
                // i = 5 gives 5 / 4 * 2 + 5 % 2 = 3, and row 3 shows entry 5 in its first column
                // and entry 7 in its second.
                position = i / (TOTALEVENTS * cols) * TOTALEVENTS + i % TOTALEVENTS;
                break;
            }
        }

        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The row's first column shows the entry at the index getView works out.
        int cols = mContext.getResources().getInteger(R.integer.calendar_cols);
        // With 2 columns, row 3 becomes 3 + 1*2*1 = 5, which is the entry getView shows first in
        // that row.
        position = position + (position / TOTALEVENTS) * TOTALEVENTS * (cols - 1);
        // events must be non-empty. A year absent from sections yields -1.
        if (position >= events.size()) {
            position = events.size() - 1;
        } else if (position < 0) {
            position = 0;
        }
        // The year is matched by its decimal string against the labels built in the constructor.
        return sections.indexOf(events.get(position).getYear() + "");
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[sections.size()]);
    }
}
