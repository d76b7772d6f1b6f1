/*
 * Downloads one image from the URL given at construction and, on the UI thread, shows it in the
 * gallery activity's image view with a PhotoViewAttacher for zooming. The ImageView arguments to
 * execute are ignored; the view is looked up by id.
 */
package br.com.eldalio.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import br.com.eldalio.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import uk.co.senab.photoview.PhotoViewAttacher;

class ImageLoadTask extends AsyncTask<ImageView, Void, Bitmap> {

	/**
	 * outer instance of gallery activity
	 */
	final GalleryActivity activity;

	/**
	 * image url
	 */
	private final String url;

	/**
	 * construct image load task
	 * 
	 * @param galleryActivity
	 * @param imageUrl
	 */
	ImageLoadTask(GalleryActivity galleryActivity, String imageUrl) {
		activity = galleryActivity;
		url = imageUrl;
	}

	/**
	 * downloads bitmap from url
	 * 
	 * @param url
	 * @return decoded bitmap or null on failure
	 */
	private Bitmap downloadBitmap(String url) {
		// Stays null if connecting or reading fails or if BitmapFactory cannot decode the stream;
		// setImageBitmap then gets null and the view shows no image.
		Bitmap bitmap = null;
		try {
			URL src = new URL(url);
			URLConnection connection = src.openConnection();
			connection.connect();
			InputStream in = connection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);

			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	protected Bitmap doInBackground(ImageView... views) {
		return downloadBitmap(url);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		ImageView view = (ImageView) activity.findViewById(R.id.image);
		view.setImageBitmap(result);

		// A new attacher is made for each result and kept on the activity; update makes it
		// recompute for the newly set drawable.
		activity.photoViewAttacher = new PhotoViewAttacher(view);
		activity.photoViewAttacher.update();
		activity.progressBar.setVisibility(View.GONE);
	}
}
