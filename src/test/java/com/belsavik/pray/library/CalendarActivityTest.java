/*
 * Tests the calendar screen in two modes, through a MainActivity started with two locations. With
 * the Ramadan timetable on, each location's page lists 30 days under day headers, two rows per day
 * (Sehr, then Iftaar). With Utils.RAMADAN_CALENDAR set to false, a newly opened screen lists six
 * events for each of ten years under year headers. The helpers find a page's list by its pager tag
 * and render single rows and headers by calling the adapter directly.
 */
package com.belsavik.pray.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsavik.pray.library.utils.Utils;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.obnorel.ramadan.sehrIftaar.MainActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CalendarActivityTest extends PrayTestBase {

    @Test
    public void theSehrIftaarBuildShowsTheTimetableOfRamadanOfEachLocationUnderDayHeadersElseTheEventsOfTheComingYearsUnderYearHeaders() throws Exception {
        MainActivity main = startWith("Pakistan", "Karachi", "United Kingdom", "London");
        CalendarActivity calendar = open(main, R.id.open_calendar_container, CalendarActivity.class);
        assertEquals(calendar.getString(R.string.islamic_events), ((Toolbar) calendar.findViewById(R.id.toolbar)).getTitle());
        // One pager page per location: Karachi and London.
        assertEquals(2, ((ViewPager) calendar.findViewById(R.id.calendar_pager)).getAdapter().getCount());
        // Page 1 is the second location, London.
        StickyListHeadersListView list = page(calendar, 1);
        StickyListHeadersAdapter days = (StickyListHeadersAdapter) list.getAdapter();
        // Two rows for each of the 30 Ramadan days.
        assertEquals(30 * 2, days.getCount());
        // London, in any month: dawn between 1 and 7 am, sunset between 3 and 10 pm.
        assertTrue(row(list, 0), row(list, 0).matches("Sehr 0[1-6]:\\d\\d am"));
        assertTrue(row(list, 1), row(list, 1).matches("Iftaar 0[3-9]:\\d\\d pm"));
        // Headers start with the Hijri day and year, so "Ramadan 1,14" requires a Hijri year
        // beginning with 14.
        assertTrue(header(list, 0), header(list, 0).startsWith("Ramadan 1,14"));
        assertTrue(header(list, 59), header(list, 59).startsWith("Ramadan 30,14"));
        // Rows 0 and 1 share a day header, and row 2 starts the next day.
        assertEquals(days.getHeaderId(0), days.getHeaderId(1));
        assertNotEquals(days.getHeaderId(1), days.getHeaderId(2));

        // Other builds list the Islamic events of the coming years.
        Utils.RAMADAN_CALENDAR = false;
        // A new CalendarActivity is opened so that the changed flag takes effect; page 0 is the
        // first location.
        StickyListHeadersListView events = page(open(main, R.id.open_calendar_container, CalendarActivity.class), 0);
        StickyListHeadersAdapter adapter = (StickyListHeadersAdapter) events.getAdapter();
        assertEquals(10 * 6, adapter.getCount());
        int year = Integer.parseInt(header(events, 0));
        // Six events per year, so row 6 falls under the next year's header.
        assertEquals(year + 1, Integer.parseInt(header(events, 6)));
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(5));
        assertNotEquals(adapter.getHeaderId(5), adapter.getHeaderId(6));
        // 1 Ramadan of that year as the Umm al-Qura calendar has it, give or take a day.
        String[] ramadan = row(events, 2).split(" ", 2);
        assertEquals("Ramadan", ramadan[0]);
        LocalDate shown = new java.sql.Date(new SimpleDateFormat("MMM d,yyyy", Locale.getDefault()).parse(ramadan[1]).getTime()).toLocalDate();
        // Compares the shown date with java.time's Hijrah chronology and allows one day either
        // way.
        assertTrue(ramadan[1], Math.abs(ChronoUnit.DAYS.between(LocalDate.from(HijrahDate.of(year, 9, 1)), shown)) <= 1);
    }

    /** The list on the calendar's page of that location. */
    private static StickyListHeadersListView page(CalendarActivity calendar, int location) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // which is how this finds the page for a location.
        return (StickyListHeadersListView) calendar.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.calendar_pager + ":" + location).getView().findViewById(R.id.events_list);
    }

    private static String row(StickyListHeadersListView list, int position) {
        // Renders the row straight through the adapter with no view to reuse, so it works for rows
        // that are off screen.
        View row = ((BaseAdapter) list.getAdapter()).getView(position, null, list);
        return ((TextView) row.findViewById(R.id.cell_events_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.cell_events_date)).getText();
    }

    private static String header(StickyListHeadersListView list, int position) {
        return text(((StickyListHeadersAdapter) list.getAdapter()).getHeaderView(position, null, list), R.id.events_item_year);
    }
}
