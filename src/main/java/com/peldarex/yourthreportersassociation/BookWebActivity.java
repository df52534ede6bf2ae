/*
 * Shows one web page full screen in a WebView: onCreate loads the URL passed in the
 * "periodical_url" extra with JavaScript turned on. The back view only finishes the activity,
 * which returns to whatever started it.
 */
package com.peldarex.yourthreportersassociation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Reads one periodical, whose address comes as the "periodical_url" extra.
 */
public class BookWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookweb);
		WebView book_webview = (WebView) findViewById(R.id.book_webview);
		book_webview.getSettings().setJavaScriptEnabled(true);
		book_webview.loadUrl(getIntent().getStringExtra("periodical_url"));
		findViewById(R.id.bookweb_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
