/*
 * Shows a month calendar grid, a weekday header, a month title and the list of that month's
 * events. A GregorianCalendar field holds the shown month. The next and previous menu items move
 * it, refresh the grid and title, and start a fresh LoadEventsTask, which reads currentDate to
 * fetch and mark that month's events. The first load starts in onCreateView, and the task fills
 * the events list and its adapter when it finishes.
 */
package br.com.eldalio.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

import br.com.eldalio.R;
import br.com.eldalio.adapter.CalendarAdapter;

public class EventsFragment extends Fragment {
    /**
     * Month being shown; this same instance is handed to CalendarAdapter in onCreateView.
     */
    private GregorianCalendar calendar;
    CalendarAdapter calendarAdapter;
    private TextView titleView;
    ListView eventsList;
    EventsAdapter eventsAdapter;
    /**
     * Flipped by the activate and deactivate sync menu items.
     */
    private boolean syncEnabled;
    /**
     * Events of the last fetched month; replaced by LoadEventsTask on a successful load and copied
     * by EventsAdapter's constructor.
     */
    ArrayList<JSONObject> events;
    /**
     * LoadEventsTask requests this date's month and year; it starts at the fragment's creation
     * time and is synced from calendar in refreshCalendar.
     */
    Date currentDate = new Date();
    Context context;
    /**
     * Latest load task, kept so a month change can cancel it before starting another.
     */
    private LoadEventsTask loadTask;

    /**
     * At the last month (MONTH 11, December) it wraps to the first month of the next year on day
     * 1; otherwise MONTH goes up by one and the day is kept. The three-argument set leaves the
     * time of day alone.
     */
    protected void advanceMonth() {
        if (calendar.get(GregorianCalendar.MONTH) == calendar.getActualMaximum(GregorianCalendar.MONTH)) {
            calendar.set((calendar.get(GregorianCalendar.YEAR) + 1), calendar.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            calendar.set(GregorianCalendar.MONTH, calendar.get(GregorianCalendar.MONTH) + 1);
        }
    }

    /**
     * Mirror of advanceMonth: January wraps to December 1 of the previous year, and any other
     * month drops MONTH by one with the day kept.
     */
    protected void previousMonth() {
        if (calendar.get(GregorianCalendar.MONTH) == calendar.getActualMinimum(GregorianCalendar.MONTH)) {
            calendar.set((calendar.get(GregorianCalendar.YEAR) - 1), calendar.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            calendar.set(GregorianCalendar.MONTH, calendar.get(GregorianCalendar.MONTH) - 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu add the events menu with the month and sync items.
        this.setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.events_fragment, container, false);
        // The adapters and tasks read the context through this field, so it must be set before
        // LoadEventsTask runs; fetchEvents builds its ApiClient from it.
        context = getActivity();
        calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        calendarAdapter = new CalendarAdapter(context, this.calendar);

        GridView calendarView = (GridView) rootView.findViewById(R.id.calendar);
        calendarView.setAdapter(this.calendarAdapter);
        calendarView.setBackgroundColor(Color.parseColor("#dadcdd"));
        calendarView.setVerticalSpacing(1);
        calendarView.setHorizontalSpacing(1);

        GridView headerView = (GridView) rootView.findViewById(R.id.calendar_header);
        // Seven weekday labels from string resources, one per cell of the header grid, in the
        // order given.
        headerView.setAdapter(new ArrayAdapter<String>(context, R.layout.calendar_header, new String[]{getString(R.string.dom), getString(R.string.seg), getString(R.string.ter), getString(R.string.qua), getString(R.string.qui), getString(R.string.sex), getString(R.string.sab)}));
        headerView.setGravity(Gravity.CENTER_HORIZONTAL);

        this.titleView = (TextView) rootView.findViewById(R.id.title);
        // MMMM yyyy renders the full month name followed by the four-digit year.
        this.titleView.setText(DateFormat.format("MMMM yyyy", this.calendar));

        calendarView.setSelected(false);
        eventsList = (ListView) rootView.findViewById(R.id.listEvents);

        // currentDate still holds the creation time here, so the first fetch loads the current
        // month.
        loadTask = new LoadEventsTask(this);
        loadTask.execute();

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.events, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sync items set the flag and ask the activity to rebuild its menu;
        // onPrepareOptionsMenu here adds nothing of its own.
        if (item.getItemId() == R.id.activate_sync_events) {
            this.syncEnabled = true;
            this.getActivity().invalidateOptionsMenu();
        } else if (item.getItemId() == R.id.deactivate_sync_events) {
            this.syncEnabled = false;
            this.getActivity().invalidateOptionsMenu();
        }

        if(item.getItemId() == R.id.next_item || item.getItemId() == R.id.previous_item) {
            if (item.getItemId() == R.id.previous_item) {
                previousMonth();
            } else if (item.getItemId() == R.id.next_item) {
                advanceMonth();
            }

            // Marks from the old month are cleared before the grid is refreshed, so the new month
            // shows no marks until the fetch sets them.
            calendarAdapter.setMarkedDates(null);
            // refreshCalendar has to run before the new task because it copies calendar into
            // currentDate, which the task reads.
            this.refreshCalendar();

            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a load still in
            // flight for the old month cannot overwrite the new one; passing true also interrupts
            // its worker thread.
            if(!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }

            loadTask = new LoadEventsTask(this);
            loadTask.execute();
        }

        // Every item, handled here or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the grid for calendar's month, then syncs currentDate and the title to it; callers
     * move calendar first.
     */
    public void refreshCalendar() {
        calendarAdapter.refreshDays();
        calendarAdapter.notifyDataSetChanged();
        this.currentDate = calendar.getTime();
        titleView.setText(DateFormat.format("MMMM yyyy", calendar));
    }
}
