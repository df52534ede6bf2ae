/*
 * Start screen with four entries. The three section entries set the static HomeActivity.page and
 * then start HomeActivity, which reads page in onCreate to choose its fragment. The journal entry
 * starts JournalActivity instead.
 */
package com.peldarex.yourthreportersassociation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 首页: leads to the news, interviews, events and the journal.
 */
public class NewHomeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newhome);
		findViewById(R.id.newhome_news).setOnClickListener(this);
		findViewById(R.id.newhome_interview).setOnClickListener(this);
		findViewById(R.id.newhome_activity).setOnClickListener(this);
		findViewById(R.id.newhome_journal).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newhome_news:
			HomeActivity.page = 1;
			break;
		case R.id.newhome_interview:
			HomeActivity.page = 2;
			break;
		case R.id.newhome_activity:
			HomeActivity.page = 3;
			break;
		case R.id.newhome_journal:
			startActivity(new Intent(this, JournalActivity.class));
			// Uses return, not break, so the shared startActivity below does not also open
			// HomeActivity for the journal.
			return;
		}
		startActivity(new Intent(this, HomeActivity.class));
	}
}
