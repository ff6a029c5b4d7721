/*
 * Builds a left sliding menu for an activity, with one text entry for each label and URL string
 * pair. Clicking an entry loads its URL into the host, which must be a MainActivity, and then
 * toggles the menu shut. The menu is attached to the activity's content before being returned.
 */
package com.evtatec.project.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtatec.project.app497.MainActivity;
import com.evtatec.project.app497.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class DrawerView {
	/**
	 * WORDS and URLS are parallel: index i gives one entry's label and target, so both must keep
	 * the same length and order, as the loop indexes WORDS by URLS's length.
	 */
	private static final int[] WORDS = { R.string.sy, R.string.product, R.string.guangbo, R.string.gouwuche };
	private static final int[] URLS = { R.string.str_url1, R.string.str_url2, R.string.str_url3, R.string.str_url4 };
	private final Activity activity;

	public DrawerView(Activity activity) {
		this.activity = activity;
	}

	public SlidingMenu initSlidingMenu() {
		final SlidingMenu menu = new SlidingMenu(activity);
		LinearLayout entries = new LinearLayout(activity);
		entries.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < URLS.length; i++) {
			// Resolved once when the menu is built and captured by that entry's listener.
			final String url = activity.getString(URLS[i]);
			TextView entry = new TextView(activity);
			entry.setText(WORDS[i]);
			entry.setPadding(32, 32, 32, 32);
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) activity).loadUrl(url);
					// A click can only come from an open menu, so toggle closes it here.
					menu.toggle();
				}
			});
			entries.addView(entry);
		}
		menu.setMenu(entries);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		return menu;
	}
}
