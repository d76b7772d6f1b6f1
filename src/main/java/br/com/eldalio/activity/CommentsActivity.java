/*
 * Shows a post's comments and lets the user post new ones through Disqus requests. onCreate reads
 * the post JSON from the launching intent, fills the static prefs, wires the submit button and
 * starts a CommentsLoadTask. postComment builds the request fields and sends them with a
 * DisqusRequestTask. Results for request code 20 carry either an error message or an authorization
 * JSON, which storeAccessToken saves under "disqus_access_token" before starting a profile task;
 * prefs must already be set by onCreate when that happens.
 */
package br.com.eldalio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.eldalio.R;
import br.com.eldalio.api.DisqusRequestTask;
import br.com.eldalio.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends Activity {
    Context context;
    JSONObject post;
    /**
     * When non-null, postComment adds it as the "parent" field; null leaves that field out of the
     * request.
     */
    String parentId = null;
    TextView commentInput;
    Button postButton;
    LinearLayout commentsLayout;
    ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance and holds whatever the latest onCreate assigned.
     */
    static SharedPreferences prefs;
    
    /**
     * Saves the authorization response to preferences and runs the profile task with its access token.
     */
    void storeAccessToken(String json) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("disqus_access_token", json);
        editor.commit();
        
        // If the JSON has no "access_token" or cannot be parsed, accessToken stays null and the
        // profile task is still started with null.
        String accessToken = null;
        try {
            accessToken = new JSONObject(json).getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new DisqusProfileTask(this, editor, json).execute(accessToken);
    }
    
    /**
     * Post comments
     */
    void postComment(String... params) {
        progressBar.setVisibility(View.VISIBLE);
        
        // With three params the order is post name, message, access token; any other count is read
        // as post name, message, author name, author email, so fewer than three throws an index
        // error.
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("post_name", params[0]);
        fields.put("message",   params[1]);
        
        if (params.length == 3) {
            fields.put("access_token", params[2]);
        } else {
            fields.put("author_name",  params[2]);
            fields.put("author_email", params[3]);
        }
        
        if (parentId != null) fields.put("parent", parentId);
        
        // The callback receives the same fields map that was sent.
        new DisqusRequestTask(context, fields, new CommentPostCallback(this, fields)).execute();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 20: 
            // A result without data is ignored in both branches.
            if (resultCode == RESULT_CANCELED && data != null) {
            	AppUtils.showError(context, data.getStringExtra("error"));
            } else if (resultCode == RESULT_OK && data != null) { 
                storeAccessToken(data.getStringExtra("accessToken"));
            }
            break;
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        
        progressBar = (ProgressBar) findViewById(R.id.progress);
        context = this;
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.ic_launcher);
        getActionBar().setSubtitle(getString(R.string.comments));
        
        Intent intent = getIntent();
        // Assigns the static prefs for all instances; storeAccessToken depends on this having run
        // first.
        prefs = context.getApplicationContext().getSharedPreferences("br.com.eldalio", Context.MODE_PRIVATE);
        
        // Layout for comments
        commentsLayout = (LinearLayout) findViewById(R.id.listComments).findViewById(R.id.viewComments);
        
        // Post data related to comments
        try {
            // Malformed post JSON is only logged, leaving post null.
            post = new JSONObject(intent.getStringExtra("post"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        commentInput = (TextView) findViewById(R.id.edtComment);
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // Post comment
        postButton   = (Button) findViewById(R.id.btnPostComment);
        postButton.setOnClickListener(new CommentSubmitListener(this, inputMethodManager));
        
        // Loading starts last, once every view field this activity holds has been assigned.
        new CommentsLoadTask(this).execute();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    } 
}
