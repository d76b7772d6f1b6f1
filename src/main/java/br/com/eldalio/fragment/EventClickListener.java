/*
 * Opens one calendar event on click: the row's JSON event is serialized into the "event" extra of
 * an intent for EventActivity, which the adapter's fragment starts using its stored context.
 */
package br.com.eldalio.fragment;

import android.content.Intent;
import android.view.View;

import br.com.eldalio.activity.EventActivity;

import org.json.JSONObject;

class EventClickListener implements View.OnClickListener {
    private final JSONObject event;
    final EventsAdapter adapter;

    EventClickListener(EventsAdapter adapter, JSONObject event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        Intent it = new Intent(adapter.fragment.context, EventActivity.class);
        it.putExtra("event", event.toString());
        adapter.fragment.startActivity(it);
    }
}
