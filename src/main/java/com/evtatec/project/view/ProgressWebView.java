/*
 * A WebView with a 6-pixel progress bar across its top and a chrome client that sends page file
 * requests to the hosting MainActivity. Progress under 100 shows the bar at that value; 100 hides
 * it. A file request stores its callback in the activity's mUploadMessage and opens a chooser for
 * any openable file with request code 1, so the activity's result handling can pass back the
 * chosen Uri.
 */
package com.evtatec.project.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evtatec.project.app497.MainActivity;

public class ProgressWebView extends WebView {
	private final ProgressBar progressbar;

	public ProgressWebView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// AbsoluteLayout parameters (width, height, x, y): full width, 6 px high, at the top-left
		// corner.
		addView(progressbar, new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				progressbar.setProgress(newProgress);
			}

			// Reached from onShowFileChooser; acceptType and capture are not used.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				MainActivity activity = (MainActivity) context;
				activity.mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				activity.startActivityForResult(Intent.createChooser(intent, null), 1);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				openFileChooser(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri uri) {
						// A null Uri passes on as null, not as an array holding null.
						filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
					}
				}, "", "");
				// Returning true means the page's callback must later be invoked, which happens
				// through mUploadMessage.
				return true;
			}
		});
	}
}
