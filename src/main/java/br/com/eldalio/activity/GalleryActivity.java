/*
 * Shows a single image whose URL arrives in the "url" intent extra. onCreate finds the progress
 * bar and then hands loading to an ImageLoadTask that receives this activity and the URL.
 */
package br.com.eldalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import br.com.eldalio.R;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryActivity extends Activity {
    ProgressBar progressBar;
    PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        
        progressBar = (ProgressBar) findViewById(R.id.progress);
        
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        
        new ImageLoadTask(this, url).execute();
    }

}
