/*
 * Adapts the fragment's list of JSON events to rows that show each event's title and two-digit day
 * of month. The constructor copies fragment.events into the adapter at once, so a new adapter has
 * to be built whenever that list is replaced, which LoadEventsTask does after each fetch. Each row
 * gets an EventClickListener bound to its own event.
 */
package br.com.eldalio.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.eldalio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EventsAdapter extends ArrayAdapter<Object> {
    private LayoutInflater inflater;
    final EventsFragment fragment;

    public EventsAdapter(EventsFragment eventsFragment, Context context) {
        super(context, 0);
        fragment = eventsFragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Requires fragment.events to be non-null, since the for-each loop reads it straight away.
        this.reloadEvents();
    }

    private void reloadEvents() {
        this.clear();

        for (JSONObject event : fragment.events) {
            this.add(event);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject event = (JSONObject) this.getItem(position);
        View rowView = inflater.inflate(R.layout.event_row, null);

        TextView title = (TextView) rowView.findViewById(R.id.list_item_entry_title);
        TextView day = (TextView) rowView.findViewById(R.id.dayEvent);

        try {
            title.setText(event.getJSONObject("Event").getString("post_title"));
            // start_date is read in yyyy-MM-dd HH:mm:ss form and reduced to its two-digit day, so
            // day 7 shows as "07"; a JSON or parse error is printed and leaves the fields after it
            // unset.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(event.getJSONObject("Event").getString("start_date"));
            day.setText(new SimpleDateFormat("dd", Locale.getDefault()).format(date));
        } catch(JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        rowView.setOnClickListener(new EventClickListener(this, event));

        return rowView;
    }

}
