/*
 * Loads one month's events for EventsFragment in the background. The worker step requests
 * events/index/<month>/<year>.json for the month of fragment.currentDate and records whether the
 * request worked, leaving the body in the ApiClient. On the UI thread, onPostExecute parses that
 * body into fragment.events, passes the days that have events to the calendar grid and installs a
 * new EventsAdapter. The progress spinner is shown in onPreExecute and hidden when the task
 * finishes or is cancelled.
 */
package br.com.eldalio.fragment;

import android.os.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.eldalio.api.ApiClient;

class LoadEventsTask extends AsyncTask<String, Void, String> {
    /**
     * Written on the worker thread in fetchEvents and read on the UI thread in applyEvents;
     * AsyncTask runs those two steps in that order.
     */
    private boolean success;
    /**
     * Kept between the two steps so applyEvents can read the body that the request stored.
     */
    private ApiClient apiClient;
    final EventsFragment fragment;

    LoadEventsTask(EventsFragment eventsFragment) {
        fragment = eventsFragment;
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchEvents(strings);
    }

    protected String fetchEvents(String... strings) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(fragment.currentDate);
        apiClient = new ApiClient(fragment.context);
        // Calendar.MONTH is zero-based, hence the +1: a date in March (MONTH 2) requests
        // events/index/3/<year>.json.
        this.success = apiClient.sendGet("events/index/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR) + ".json");

        // Returns null; the outcome travels through success and apiClient instead.
        return null;
    }

    protected void applyEvents(String result) {
        // The spinner is hidden before the success check, whatever the outcome.
        fragment.getActivity().setProgressBarIndeterminateVisibility(false);
        if(this.success) {
            Calendar monthStart = Calendar.getInstance();
            monthStart.setTime(fragment.currentDate);
            monthStart.set(Calendar.DAY_OF_MONTH, 1);
            Calendar monthEnd = Calendar.getInstance();
            monthEnd.setTime(fragment.currentDate);
            monthEnd.set(Calendar.DAY_OF_MONTH, monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            // A fresh list replaces fragment.events; if parsing fails partway, it keeps the events
            // read before the error and neither the grid nor the list adapter is updated.
            fragment.events = new ArrayList<JSONObject>();
            JSONArray jsonArray;
            ArrayList<String> markedDates = new ArrayList<String>();

            try {
                jsonArray = new JSONArray(apiClient.getResponse());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    fragment.events.add(jsonObject);
                    // The day string built here is what setMarkedDates receives, so "07" becomes
                    // "7"; two events on the same day add that day twice.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(jsonObject.getJSONObject("Event").getString("start_date"));
                    // day of month without leading zeros
                    markedDates.add(new SimpleDateFormat("dd", Locale.getDefault()).format(date).replaceFirst("^0*", ""));
                }

                // Grid marks and the list adapter are set after the whole array parses; a JSON or
                // date error in any item skips both.
                fragment.calendarAdapter.setMarkedDates(markedDates);
                fragment.calendarAdapter.notifyDataSetChanged();
                // A new EventsAdapter is needed because its constructor copies fragment.events,
                // which was just replaced.
                fragment.eventsAdapter = new EventsAdapter(fragment, fragment.context);
                fragment.eventsList.setAdapter(fragment.eventsAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onPreExecute() {
        fragment.getActivity().setProgressBarIndeterminateVisibility(true);
    }

    protected void onPostExecute(String result) {
        applyEvents(result);
    }

    protected void onCancelled() {
        fragment.getActivity().setProgressBarIndeterminateVisibility(false);
    }
}
