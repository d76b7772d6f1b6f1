package br.com.eldalio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;

import br.com.eldalio.R;
import br.com.eldalio.util.AppUtils;

/**
 * Shows the about page
 */
public class AboutFragment extends Fragment {
	
	private WebView webView;
	private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_post, container, false);
        context = getActivity();
    	
        webView = (WebView) rootView.findViewById(R.id.webView);
    	
    	// If reading the asset fails, aboutHTML stays null and the WebView is given null data.
    	String aboutHTML = null;
		try {
			aboutHTML = AppUtils.readAsset(context, "about.html");
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// The asset base URL lets relative links and images in about.html resolve from the assets
    	// folder.
    	webView.loadDataWithBaseURL("file:///android_asset/", aboutHTML, "text/html", "utf-8", null);
    	
    	return rootView;
    }
}
