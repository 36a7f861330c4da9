/*
 * Activity that shows the info layout and gives its support action bar the gray bottom-border
 * drawable, the same styling as About.
 */
package com.seltania.lgm;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows the text of R.string.readme.
 */
public class info extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderbottomgray));
	}
}
