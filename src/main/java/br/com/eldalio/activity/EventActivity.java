/*
 * Screen for a single event: it parses the event JSON passed in the intent and sets the action bar
 * up for up navigation. It then hands itself to EventLoadTask, which can reach the package-visible
 * context, event, web view and progress bar fields.
 */
package br.com.eldalio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import br.com.eldalio.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one event. The "event" extra is the event as JSON ({"Event": {...}}); EventLoadTask fetches
 * the whole event by its ID and renders it.
 */
public class EventActivity extends Activity {
    Context context;
    JSONObject event;
    WebView webView;
    ProgressBar progressBar;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_activity);

        context = this;

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.ic_launcher);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.event_progress);

        // A malformed extra is only logged, leaving event null while the load task still starts.
        try {
            event = new JSONObject(getIntent().getStringExtra("event"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Started last, after the views and the event are set, since the task receives this
        // activity.
        new EventLoadTask(this).execute();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The home icon closes this screen and returns to whatever started it.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
