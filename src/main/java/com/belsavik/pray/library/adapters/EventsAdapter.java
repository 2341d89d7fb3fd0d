/*
 * Lays out calendar events for several Hijri years as a sticky-header list. Each row holds one to
 * three columns, and the column count is read from a resource. The constructor asks the shared app
 * data for the events covering a number of years and builds one year label per year for the
 * fast-scroll index. getView and getHeaderView turn a row number into an event index with the same
 * block arithmetic, and each further column reads TOTALEVENTS entries later. The SectionIndexer
 * methods invert that mapping so the list can jump between rows and years.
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
import com.belsavik.pray.library.model.Event;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

//This adapter is used in the stickylistheaders library to create sticky headers/separators.
public class EventsAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {

    private LayoutInflater inflater; //handles all views
    private Context mContext;
    /**
     * This flat list comes from calculateISODates. getView reads it in blocks of TOTALEVENTS *
     * cols entries, where each column of a block takes the next TOTALEVENTS consecutive entries.
     */
    private ArrayList<Event> events;
    /**
     * Holds one label per Hijri year, starting at the current one. The labels serve as fast-scroll
     * sections, and getSectionForPosition matches an event's year back to a label's index.
     */
    private ArrayList<String> sections;
    /**
     * Events per year block. Each column of a row shows the same slot from a different year,
     * TOTALEVENTS apart in events.
     */
    private static final int TOTALEVENTS = 6;

    public EventsAdapter(Context context, SharedAppData app) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        // A single column gives 10 years; otherwise there are five years per column. For example,
        // 2 columns give 10 years and 3 columns give 15.
        int cols = mContext.getResources().getInteger(R.integer.events_cols);
        //amount of years to cycle through
        int maxYears = cols * 5;
        if (cols == 1){
            maxYears = 10;
        }

        events = app.calculateISODates(context, maxYears);
        sections = new ArrayList<>();

        //create year headers
        int currentIslamicYear = app.hijriDate.getYear();

        for (int i = 0; i < maxYears; i++) {
            // For a current Hijri year Y and ten years, the labels run from Y to Y+9 as decimal
            // strings.
            sections.add((currentIslamicYear + i) + "");
        }
    }

    @Override
    public int getCount() {
        //each row shows one event per column
        int cols = mContext.getResources().getInteger(R.integer.events_cols);
        // Integer division drops a trailing partial row. For example, 61 events in 2 columns give
        // 30 rows.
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
        int cols = mContext.getResources().getInteger(R.integer.events_cols);

        // The column views are looked up only when the layout has them. With fewer columns the
        // extra holder fields stay null, and the cols checks below never touch them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_events_list_item, parent, false);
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
        // Rows form blocks of TOTALEVENTS, and block b starts at event b * TOTALEVENTS * cols.
        // With 2 columns, row 6 gives 6 + 1*6 = 12, so it shows events 12 and 18. With 3 columns,
        // row 7 gives 7 + 1*12 = 19, so it shows 19, 25 and 31. The first block, and any
        // single-column layout, use the row number unchanged.
        if (position <= TOTALEVENTS - 1) {
            index = position;
        } else if (cols == 2) {
            index = position + (position / TOTALEVENTS) * TOTALEVENTS;
        } else if (cols == 3) {
            index = position + (position / TOTALEVENTS) * TOTALEVENTS * 2;
        }

        // The title's first character is dropped from the display. getHeaderId uses that same
        // character as the header key.
        holder.textTitle.setText(events.get(index).getTitle().subSequence(1, events.get(index).getTitle().length()));
        holder.textDate.setText(events.get(index).getDate());

        // Every row needs index + TOTALEVENTS * (cols - 1) inside events, or get throws.
        if (cols >= 2) {
            holder.textTitle2.setText(events.get(index + TOTALEVENTS).getTitle().subSequence(1, events.get(index + TOTALEVENTS).getTitle().length()));
            holder.textDate2.setText(events.get(index + TOTALEVENTS).getDate());
        }
        if (cols >= 3) {
            holder.textTitle3.setText(events.get(index + (TOTALEVENTS * 2)).getTitle().subSequence(1, events.get(index + (TOTALEVENTS * 2)).getTitle().length()));
            holder.textDate3.setText(events.get(index + (TOTALEVENTS * 2)).getDate());
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        int cols = mContext.getResources().getInteger(R.integer.events_cols);

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.fragment_events_list_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.events_item_year);
            convertView.setTag(holder);
            if (cols >= 2) {
                holder.text2 = (TextView) convertView.findViewById(R.id.events_item_year2);
            }
            if (cols >= 3) {
                holder.text3 = (TextView) convertView.findViewById(R.id.events_item_year3);
            }
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        //get the position of item
        int index = position;
        // This repeats getView's mapping, so a header shows the years of the same events as the
        // row it heads.
        if (position <= TOTALEVENTS - 1) {
            index = position;
        } else if (cols == 2) {
            index = position + (position / TOTALEVENTS) * TOTALEVENTS;
        } else if (cols == 3) {
            index = position + (position / TOTALEVENTS) * TOTALEVENTS * 2;
        }

        // The Formatter uses the default locale, so the year's digits follow the device locale.
        holder.text.setText(new Formatter(java.util.Locale.getDefault()).format("%d", events.get(index).getYear()).toString());
        if (cols >= 2) {
            holder.text2.setText(new Formatter(java.util.Locale.getDefault()).format("%d", events.get(index + TOTALEVENTS).getYear()).toString());
        }
        if (cols >= 3) {
            holder.text3.setText(new Formatter(java.util.Locale.getDefault()).format("%d", events.get(index + (TOTALEVENTS * 2)).getYear()).toString());
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        //return the first character of the event title as ID because this is what headers are based upon
        return events.get(position).getTitle().charAt(0);
    }

    /**
     * Holds a recycled header's year views, one per column, and is stored as the view's tag.
     */
    class HeaderViewHolder {
        TextView text;
        TextView text2;
        TextView text3;
    }

    /**
     * Holds a recycled row's title and date views, one pair per column, and is stored as the row's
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
        int cols = mContext.getResources().getInteger(R.integer.events_cols);

        // Returns the row that shows the first event in that Hijri year in one of its columns, as
        // getView lays them out, or 0 when none matches.
        for (int i = 0; i < events.size(); i++) {
            if (sectionYear == events.get(i).getYear()) {
                // This inverts getView's mapping: i / (TOTALEVENTS * cols) is the block and i %
                // TOTALEVENTS is the row within it. With 2 columns, i = 20 gives 1*6 + 2 = 8, and
                // row 8 shows events 14 and 20.
                position = i / (TOTALEVENTS * cols) * TOTALEVENTS + i % TOTALEVENTS;
                break;
            }
        }

        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The row's first column shows the entry at the index getView works out.
        int cols = mContext.getResources().getInteger(R.integer.events_cols);
        // With 2 columns, row 8 becomes 8 + 1*6*1 = 14, which is the event getView shows in that
        // row's first column.
        position = position + (position / TOTALEVENTS) * TOTALEVENTS * (cols - 1);
        // Requires a non-empty events list. A year missing from sections gives -1.
        if (position >= events.size()) {
            position = events.size() - 1;
        } else if (position < 0) {
            position = 0;
        }
        // The year is matched by its decimal string, which finds the label the constructor added
        // for that year.
        return sections.indexOf(events.get(position).getYear() + "");
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[sections.size()]);
    }
}
