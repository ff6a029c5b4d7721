/*
 * Hosts the storefront in a WebView and surrounds it with native controls whose visibility and
 * behaviour come from the PushApplication.data flags. These are a bottom bar of five shortcuts, a
 * title bar with a configurable right button, a drop-down of scan, refresh and share items, and an
 * optional sliding drawer. On creation the activity sends a verification request that can finish
 * it and an update check that can start a download through UpdateService. loadUrl is the shared
 * navigation entry and keeps shareUrl pointing at the last page it opened. Pages reach native
 * sharing through the "app" JavaScript interface, and a "url" extra on the current intent is
 * opened on resume.
 */
package com.evtatec.project.app497;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evtatec.project.http.AjaxCallBack;
import com.evtatec.project.http.ApiAsyncTask;
import com.evtatec.project.http.Result;
import com.evtatec.project.push.PushApplication;
import com.evtatec.project.util.UpdateService;
import com.evtatec.project.view.DrawerView;
import com.evtatec.project.view.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Filled by initValue from string resources; these fields are static, so every instance sees
	 * the values read last.
	 */
	private static String URL1;
	private static String URL2;
	private static String URL3;
	private static String URL4;
	private static String URL5;
	private ProgressWebView webView;
	/**
	 * Time of the last in-page back step; exitApp treats a second press within 500 ms as a request
	 * to quit.
	 */
	private long exitTime = 0;
	private TextView titleText;
	private ImageButton leftMenu;
	private ImageButton refresh;
	private RadioGroup barLayout;
	private RelativeLayout titleLayout;
	private RelativeLayout dialogTitle;
	private Dialog dialogMessage;
	private View dialogMessageView;

	private TextView shouYe;
	private TextView product;
	private TextView guangbo;
	private TextView gouwuche;
	private TextView mytaobao;
	private LinearLayout errorView;
	private LinearLayout refreshItem;
	private LinearLayout shareItem;
	private LinearLayout scanItem;

	/**
	 * Starts as URL1 and is overwritten by loadUrl, so the share actions send the last page opened
	 * through loadUrl, not links followed inside the page.
	 */
	private String shareUrl;
	private String shareContent;
	// slide
	protected SlidingMenu side_drawer;

	/**
	 * Obtained in onResume, so onPause relies on onResume having run first.
	 */
	private SensorManager mSensorManager;

	private ShakeListenerUtils shakeUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingpane_content_layout);
		getCheck();
		// initValue must run before shareUrl is assigned below, otherwise URL1 is still null at
		// that point.
		initValue();
		checkUpdate();
		shakeUtils = new ShakeListenerUtils(this);
		webView = findViewById(R.id.webview);
		refresh = findViewById(R.id.refresh);
		titleText = findViewById(R.id.title_text);
		errorView = findViewById(R.id.erroe_show);
		barLayout = findViewById(R.id.menu_layout);
		leftMenu = findViewById(R.id.left_menu);
		titleLayout = findViewById(R.id.merchant_title);
		dialogTitle = findViewById(R.id.right_dialog);
		scanItem = findViewById(R.id.title_item_sao);
		refreshItem = findViewById(R.id.title_item_refresh);
		shareItem = findViewById(R.id.title_item_share);

		shareContent = getResources().getString(R.string.share_content);
		shareUrl = URL1;
		// 如果加载侧边栏目
		if (PushApplication.data.getLeft() == 1) {
			// The drawer is built only when the left flag equals 1.
			initSlidingMenu();
		}
		initView();
		initGroup();

		webView.loadUrl("http://www.shop.example/wap");
		// Returning true loads every link in this same view, so navigation never leaves for
		// another app; a load error reveals the error overlay.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				errorView.setVisibility(View.VISIBLE);
				isSuccess = false;
			}
		});
		// Pages call window.app.share(json); JavaScript must be enabled below for this object to
		// be reachable.
		webView.addJavascriptInterface(new WebShare(), "app");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);

		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The right title button acts by mode from getTrefresh(): 1 shares, 2 reloads, 3
				// opens the refresh_url resource, 4 toggles the drop-down, and 6 starts the
				// scanner with request code 0. Mode 5 hides the button in initView, and any other
				// value does nothing.
				if (PushApplication.data.getTrefresh() == 1) {
					new ShareUtil(MainActivity.this).showShare(shareUrl,
							shareContent);
				} else if (PushApplication.data.getTrefresh() == 2) {
					webView.reload();
				} else if (PushApplication.data.getTrefresh() == 3) {
					loadUrl(getResources().getString(R.string.refresh_url));
				} else if (PushApplication.data.getTrefresh() == 4) {
					if (dialogTitle.getVisibility() == View.VISIBLE) {
						dialogTitle.setVisibility(View.GONE);
					} else {
						dialogTitle.setVisibility(View.VISIBLE);
					}
				}else if (PushApplication.data.getTrefresh() == 6) {
					// 启动二维码扫描
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, CaptureActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});
		// 返回键功能
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back through exitApp while history exists, otherwise offers the exit
				// dialog; this matches the back key except for the drop-down check.
				if (webView.canGoBack()) {
					exitApp();
				} else if (!webView.canGoBack()) {
					initDialog();
				}
			}
		});

		dialogTitle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (dialogTitle.getVisibility() == View.VISIBLE) {
					dialogTitle.setVisibility(View.GONE);
				}
				// Returning false hides the drop-down on any touch without consuming the event, so
				// the touched child still receives its click.
				return false;
			}
		});
		// 扫一扫
		scanItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动二维码扫描
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, CaptureActivity.class);
				startActivityForResult(intent, 0);
				dialogTitle.setVisibility(View.GONE);
			}
		});
		// 刷新
		refreshItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reload also clears the error overlay and assumes success until onReceivedError
				// fires again.
				webView.reload();
				dialogTitle.setVisibility(View.GONE);
				if (errorView.getVisibility() == View.VISIBLE) {
					errorView.setVisibility(View.GONE);
				}
				isSuccess = true;
			}
		});
		// 分享
		shareItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareUtil(MainActivity.this).showShare(shareUrl,
						shareContent);
				dialogTitle.setVisibility(View.GONE);
			}
		});

	}

	protected void initSlidingMenu() {
		side_drawer = new DrawerView(this).initSlidingMenu();
	}

	private void initValue() {
		URL1 = this.getResources().getString(R.string.str_url1);
		URL2 = this.getResources().getString(R.string.str_url2);
		URL3 = this.getResources().getString(R.string.str_url3);
		URL4 = this.getResources().getString(R.string.str_url4);
		URL5 = this.getResources().getString(R.string.str_url5);
	}

	/**
	 * 加载Url
	 * @param url
	 */
	public void loadUrl(String url) {
		// webView is null until onCreate has found it, so calls made before that are ignored.
		if (webView != null) {
			shareUrl = url;
			// Hiding a visible error overlay before loading lets the new page show even if the
			// previous load failed.
			if (errorView.getVisibility() == View.VISIBLE) {
				errorView.setVisibility(View.GONE);
				isSuccess = true;
			}
			Log.e("", "loadurl is -------======" + url);
			webView.loadUrl(url);
		}
	}

	private void initView() {
		// A flag value of 0 hides the bottom bar or the title bar; trefresh 5 keeps the button's
		// space but makes it invisible.
		if (PushApplication.data.getBar() == 0) {
			barLayout.setVisibility(View.GONE);
		}
		if (PushApplication.data.getTitle() == 0) {
			titleLayout.setVisibility(View.GONE);
		}
		if (PushApplication.data.getTrefresh() == 5) {
			refresh.setVisibility(View.INVISIBLE);
		}
	}

	private void initGroup() {
		shouYe = findViewById(R.id.sy);
		product = findViewById(R.id.product);
		guangbo = findViewById(R.id.guangbo);
		gouwuche = findViewById(R.id.gouwuche);
		mytaobao = findViewById(R.id.mytaobao);

		shouYe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadUrl(URL1);
			}
		});

		product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadUrl(URL2);

			}
		});

		guangbo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadUrl(URL3);
			}
		});

		gouwuche.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadUrl(URL4);
			}
		});

		mytaobao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 判断本地地址是否为空，如果为空，授权分享
				if (URL5.equals("")) {
					new ShareUtil(MainActivity.this).showShare(shareUrl,
							shareContent);
				} else {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + URL5));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the drop-down, then steps back through history, and only then
			// offers the exit dialog.
			if (dialogTitle.getVisibility() == View.VISIBLE) {
				dialogTitle.setVisibility(View.GONE);
			} else if (webView.canGoBack()) {
				exitApp();
			} else if (!webView.canGoBack()) {
				initDialog();
			}
		}
		// Back is always reported as handled, so the default back behaviour never finishes the
		// activity; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void exitApp() {
		// For example, a press 700 ms after the last back step goes back in history, and a press
		// 200 ms after that opens the exit dialog instead.
		if (System.currentTimeMillis() - exitTime > 500) {
			WebBackForwardList webBackForwardList = webView
					.copyBackForwardList();
			// Reads the entry one step behind the current one; callers reach this only when
			// canGoBack() is true, so the index is at least 0.
			String currentUrl = webBackForwardList.getItemAtIndex(
					webBackForwardList.getCurrentIndex() - 1).getUrl();
			Log.e("", "current url is ========" + currentUrl);
			// When the previous page is on that host, a fixed page is loaded instead of returning
			// to it.
			if (currentUrl.contains("wpa.qq.com")) {
				webView.loadUrl("http://wap.company.example/company.asp");
			} else {
				webView.goBack();
			}
			// exitTime is updated only after a back step, so the 500 ms window is measured from
			// the last navigation.
			exitTime = System.currentTimeMillis();
		} else {
			initDialog();
		}
	}

	private void initDialog() {
		// A fresh dialog and view are inflated on each call; Cancel dismisses it and Exit ends the
		// whole process with System.exit(0).
		dialogMessage = new Dialog(MainActivity.this, R.style.CustomDialogStyle);
		dialogMessageView = View.inflate(MainActivity.this,
				R.layout.dialog_send, null);
		TextView cancel = dialogMessageView.findViewById(R.id.cancle);
		TextView exit = dialogMessageView.findViewById(R.id.exit);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogMessage.dismiss();
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.exit(0);
			}
		});
		dialogMessage.setContentView(dialogMessageView);
		dialogMessage.show();
	}

	/**
	 * Pending file-chooser callback. onActivityResult passes it one Uri, or null on cancel, for
	 * request code 1, then clears it so it answers only once.
	 */
	public ValueCallback<Uri> mUploadMessage;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result code 30000 is checked before the request code, so any returning activity that
		// sets it has its "Code" extra loaded when that extra starts with "http".
		if (resultCode == 30000) {
			String code = intent.getStringExtra("Code");
			Log.e("", "code is ------------" + code);
			if (code.startsWith("http")) {
				loadUrl(code);
			}
		} else if (requestCode == 1) {
			if (mUploadMessage != null) {
				Uri result = intent == null || resultCode != RESULT_OK ? null
						: intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;

			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For example, an extra of "a%26amp%3Bb" decodes to "a&amp;b" and unescapes to "a&b".
		// Removing the extra afterwards stops the page from loading again on the next resume.
		if (getIntent().getStringExtra("url") != null
				&& !getIntent().getStringExtra("url").equals("")) {
			Log.e("", "url is ........" + getIntent().getStringExtra("url"));
			try {
				loadUrl(StringEscapeUtils.unescapeHtml4(URLDecoder.decode(
						getIntent().getStringExtra("url"), "utf-8")));
				getIntent().removeExtra("url");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		// The listener is registered on each resume and removed in onPause, so it does not run
		// while the activity is in the background.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);// 传感器
		mSensorManager.registerListener(shakeUtils,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		// 取消注册监听
		mSensorManager.unregisterListener(shakeUtils);
		super.onPause();
	}

	public class ShakeListenerUtils implements SensorEventListener {

		private Activity context;

		public ShakeListenerUtils(Activity context) {
			this.context = context;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			float[] values = event.values;
			// Any axis above 14 m/s² in magnitude passes; gravity alone is about 9.8, so only a
			// sharp movement exceeds it.
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
						.abs(values[2]) > 14)) {
					// Shake detected; no action is taken.
				}
			}
		}
	}

	// 检测版本信息
	private void checkUpdate() {
		Map<String, String> map = new HashMap<String, String>();
		// Sends the merchant id and current version code. A status other than "0" means an update
		// exists, with its version and url under data; failed requests and parse errors leave the
		// screen unchanged.
		map.put("bus_id", PushApplication.MERCHANTID);
		map.put("version", PushApplication.versionCode);
		ApiAsyncTask.getObject(this, "",
				false, "http://push.vendor.example/Api/Version/index_android", map, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if (result.isSuccess()) {
					String resultsString = result.getObj().toString();
					try {
						JSONObject jsonObject = new JSONObject(resultsString);
						if (!jsonObject.getString("status").equals("0")) {
							showDownloadDialog(
									jsonObject.getJSONObject("data")
											.getString("version"),
									jsonObject.getJSONObject("data").getString(
											"url"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void showDownloadDialog(String version, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更新提醒");
		builder.setMessage("发现新版本 " + version);
		builder.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(MainActivity.this,
								UpdateService.class);
						intent.putExtra("downloadurl", url);
						// For example, ".../files/app.apk" splits on "/" and its last piece,
						// "app.apk", becomes the file name.
						intent.putExtra("apkname",
								url.split("/")[url.split("/").length - 1]);
						startService(intent);
					}
				});
		builder.setNegativeButton("稍后更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the newest intent visible to getIntent() in the onResume that follows,
		// so its "url" extra is opened.
		setIntent(intent);
	}

	private void getCheck() {
		// Verification request for the merchant. A status of "0" finishes this activity, while
		// failed requests or unparsable replies leave it running.
		Map<String, String> map = new HashMap<String, String>();
		map.put("bus_id", PushApplication.MERCHANTID);
		ApiAsyncTask.getObject(this,"\ufffd\u04bb\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\ufffd\ufffd\u0423\ufffd\ufffd\ufffd\ufffd\u053a\ufffd...", false,
				"http://push.vendor.example/Api/Verify/android_verify", map, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if (result.isSuccess()) {
					String resultsString = result.getObj().toString();
					try {
						JSONObject jsonObject = new JSONObject(resultsString);
						if (jsonObject.getString("status").equals("0")) {
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Expects {"action":"share","data":{"shareUrl","title","content","imgUrl"}}. Other actions are
	 * ignored, and a missing key throws JSONException, which is printed and skips sharing.
	 */
	private void doWebShare(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (object.getString("action").equals("share")) {
				JSONObject jsonObject = object.getJSONObject("data");
				String shareUrl = jsonObject.getString("shareUrl");
				String shareTitle = jsonObject.getString("title");
				String shareContent = jsonObject.getString("content");
				String shareImageUrl = jsonObject.getString("imgUrl");
				new ShareUtil(MainActivity.this).showShare(shareUrl,
						shareTitle, shareContent, shareImageUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class WebShare {
		@JavascriptInterface
		public void share(String json) {
			// JavaScript interface calls arrive on a WebView background thread, so the share UI is
			// posted to the main thread.
			runOnUiThread(() -> doWebShare(json));
		}
	}

	/**
	 * Cleared on a load error and set again by a reload or by loadUrl when the error overlay was
	 * showing.
	 */
	private boolean isSuccess=true;
	
}
