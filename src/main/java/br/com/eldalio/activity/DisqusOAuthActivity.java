/*
 * Hosts an OAuthWebView that runs the Disqus authorization and hands the outcome back to the
 * caller as an activity result. On success the whole response JSON goes back as a string in the
 * "accessToken" extra with RESULT_OK. On error the message resolved from the string resource id
 * goes back in "error" with RESULT_CANCELED.
 */
package br.com.eldalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import br.com.eldalio.R;
import br.com.eldalio.util.OAuthListener;
import br.com.eldalio.util.OAuthWebView;

import org.json.JSONObject;

public class DisqusOAuthActivity extends Activity implements OAuthListener {
    private OAuthWebView authView;
    /**
     * Makes authorize run on the first onResume only, not again each time the activity returns to
     * the foreground.
     */
    private boolean started;
    
    @Override
    public void onAuthError(int errorId) {
        Intent i = new Intent();
        i.putExtra("error", getString(errorId));
        setResult(RESULT_CANCELED, i);
        finish();
    }

    @Override
    public void onAuthSuccess(JSONObject jso) {
        Intent i = new Intent();
        i.putExtra("accessToken", jso.toString());
        setResult(RESULT_OK, i);
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.ic_launcher);
        
        authView = new OAuthWebView(this);
        setContentView(authView);
        
        started = false;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Finishing here sets no result, so the caller gets RESULT_CANCELED with null data.
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    } 

    @Override
    protected void onResume() {
        super.onResume();
        
        if (!started) {
            started = true;
            authView.authorize(this);
        }
    }
}
