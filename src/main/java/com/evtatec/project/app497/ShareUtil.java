/*
 * Sends plain text through the system share chooser of the wrapped activity; the two-argument form
 * passes a null title and no image.
 */
package com.evtatec.project.app497;

import android.app.Activity;
import android.content.Intent;

public class ShareUtil {
	private final Activity activity;

	public ShareUtil(Activity activity) {
		this.activity = activity;
	}

	public void showShare(String url, String content) {
		showShare(url, null, content, null);
	}

	public void showShare(String url, String title, String content, String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// For content "c", url "u" and image "i" the text is "c u i"; without an image it is "c
		// u".
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + url + (imageUrl == null ? "" : " " + imageUrl));
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
