package br.com.eldalio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import br.com.eldalio.R;
import br.com.eldalio.util.AppUtils;

import com.manuelpeinado.fadingactionbar.FadingActionBarHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one post. The "post" extra is the post as JSON ({"Post": {...}}) and "featured" its
 * featured image file. A post from a notification carries only its ID and title, so it is fetched
 * first by PostLoadTask.
 */
public class PostActivity extends Activity {
    Context context;
    Intent intent;
    JSONObject postData;
    String featuredImage;
    View progressLayout;
    FadingActionBarHelper fadingActionBar;

    /**
     * Renders the post of the "post" extra into the web view.
     */
    void loadPost() {
        try {
            postData = new JSONObject(intent.getStringExtra("post"));
            JSONObject post = postData.getJSONObject("Post");

            featuredImage = intent.getStringExtra("featured");
            if (featuredImage == null && !postData.isNull("Featured")) {
                featuredImage = postData.getJSONObject("Featured").getString("file");
            }

            // render html with post data
            String html = AppUtils.readAsset(context, "post.html")
                    .replace("$TITLE", post.getString("post_title"))
                    .replace("$CONTENT", post.getString("post_content"));

            WebView webView = (WebView) findViewById(R.id.webView);
            webView.setWebViewClient(new PostWebViewClient(this, (ImageView) findViewById(R.id.image)));
            webView.loadDataWithBaseURL(System.getProperty("eldalio.server", "http://portal.example") + "/",
                    html, "text/html", "UTF-8", null);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the comments of this post
     */
    void openComments() {
        Intent comments = new Intent(context, CommentsActivity.class);
        comments.putExtra("post", postData.toString());
        startActivity(comments);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        context = this;
        intent = getIntent();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.ic_launcher);

        // the action bar gets its background once the post is loaded (PostWebViewClient)
        fadingActionBar = new FadingActionBarHelper().actionBarBackground(R.drawable.post_action_bar);

        progressLayout = findViewById(R.id.relative_progress);

        for (int id : new int[] {R.id.image, R.id.btn_open_browser, R.id.btn_comments}) findViewById(id).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_open_browser).setOnClickListener(new OpenInChromeListener(this));
        findViewById(R.id.btn_comments).setOnClickListener(new OpenCommentsListener(this));

        try {
            JSONObject post = new JSONObject(intent.getStringExtra("post")).getJSONObject("Post");

            // a post from a notification has only its ID and title
            if (post.isNull("post_content")) {
                new PostLoadTask(this, post.getString("ID")).execute();
            } else {
                loadPost();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
