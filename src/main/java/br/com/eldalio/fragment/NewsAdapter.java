/*
 * Renders the news list, showing each JSON post with its title in a bundled font, a shortened
 * author name, a formatted date and a thumbnail loaded by Picasso. The constructor copies
 * fragment.posts, and LoadNewsTask adds later pages straight to the adapter. Each row gets a
 * listener that opens the post and a share listener on its share icon. A row whose post ID is not
 * yet in fragment.postIds plays a slide-in animation and is then recorded there, so each ID
 * animates once.
 */
package br.com.eldalio.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.eldalio.R;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class NewsAdapter extends ArrayAdapter<JSONObject> {
    private LayoutInflater inflater;
    /**
     * Owning fragment; the row listeners reach its context and startActivity through this field.
     */
    final NewsFragment fragment;

    public NewsAdapter(NewsFragment newsFragment, Context context) {
        super(context, 0);
        fragment = newsFragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        reloadPosts();
    }

    private void reloadPosts() {
        this.clear();

        // posts is declared as a list of Object, but LoadNewsTask adds JSONObjects to it, so the
        // raw double cast lets the loop read them with that type.
        for (JSONObject post : (ArrayList<JSONObject>) (ArrayList) fragment.posts) {
            this.add(post);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject post = getItem(position);
        View rowView = inflater.inflate(R.layout.news_row, null);

        TextView title = (TextView) rowView.findViewById(R.id.title);
        TextView author = (TextView) rowView.findViewById(R.id.author);
        TextView date = (TextView) rowView.findViewById(R.id.date);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.thumb);
        ImageView imageViewShare = (ImageView) rowView.findViewById(R.id.share);
        // postId stays null if Post or its ID is missing, and null is then the value the animation
        // check looks up and stores.
        String postId = null;

        // A JSON or parse error anywhere in this block is printed and skips the fields after it,
        // including the thumbnail.
        try {
            postId = post.getJSONObject("Post").getString("ID");
            Typeface tf = Typeface.createFromAsset(fragment.getActivity().getAssets(), "futura_lt_book.ttf");
            title.setTypeface(tf);
            title.setText(post.getJSONObject("Post").getString("post_title"));
            // The name is cut to its first and last word: "Alpha Beta Gamma" shows as "Alpha
            // Gamma", and a single word shows unchanged.
            String[] parts = post.getJSONObject("User").getString("display_name").split(" ");
            if(parts.length == 1) {
                author.setText(parts[0]);
            } else {
                author.setText(parts[0] + " " + parts[parts.length - 1]);
            }
            // post_date in yyyy-MM-dd HH:mm:ss form is shown as day, month and four-digit year
            // separated by dots.
            Date dateObject = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(post.getJSONObject("Post").getString("post_date"));
            date.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(dateObject));
            JSONObject sizes = post.getJSONObject("Featured").getJSONObject("sizes");
            // The image URL is the server base from the eldalio.server system property, or a
            // built-in default, plus the uploads path and the file of the destaque-home-slide
            // size; the placeholder shows until Picasso finishes loading.
            Picasso.with(this.fragment.context).load(System.getProperty("eldalio.server", "http://news.example") + "/wp-content/uploads/" + sizes.getJSONObject("destaque-home-slide").getString("file")).placeholder(R.drawable.default_news).into(imageView);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        rowView.setOnClickListener(new NewsClickListener(this, post));
        imageViewShare.setOnClickListener(new ShareClickListener(this, post));

        // postIds must be non-null here; LoadNewsTask's onPreExecute creates it for page 1.
        if(!fragment.postIds.contains(postId)) {
            fragment.postIds.add(postId);
            rowView.startAnimation(AnimationUtils.loadAnimation(this.fragment.context, R.anim.slide_bottom_to_top));
        }

        return rowView;
    }
}
