/*
 * Robolectric tests that drive MainActivity through its controller and check the loaded URL, which
 * views show and which intents or services start. Most tests launch with a fresh Data, so each
 * picks its own layout settings. Every test first points the HTTP proxy at port 1 on localhost so
 * API requests find no server. Tests that need replies start VendorServer and route requests to
 * it. finishRequests lets queued requests finish before their effects are checked.
 */
package com.evtatec.project.app497;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.evtatec.project.push.*;
import com.evtatec.project.util.UpdateService;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	WebView web;

	@Before
	public void noVendor() {
		// With nothing listening on port 1, requests through this proxy fail with an IOException
		// and reach no outside host.
		proxy(1);
	}

	void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/**
	 * Writes a 3-byte APK, starts the server on a free port (0) offering version latest, and
	 * routes HTTP to it; the file lets tests match the name and size.
	 */
	File useVendor(int latest) throws Exception {
		File apk = Files.write(Files.createTempFile("app", ".apk"), "apk".getBytes()).toFile();
		proxy(VendorServer.start(0, latest, apk).getAddress().getPort());
		return apk;
	}

	void launch(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the activity is fully
		// shown on return.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		web = activity.findViewById(R.id.webview);
	}

	void launch(int left, int bar, int title, int trefresh) {
		// Replaces the settings PushApplication loaded, before the activity is built.
		PushApplication.data = new Data(left, bar, title, trefresh);
		launch((Intent) null);
	}

	/** Waits for the vendor API requests, then runs their callbacks. */
	void finishRequests() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// execute() queues each task on this serial executor, so a marker queued now runs only
		// after earlier requests finish; idling the main looper then delivers their onPostExecute
		// calls.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		shadowOf(Looper.getMainLooper()).idle();
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String string(int id) {
		return activity.getString(id);
	}

	void assertUrl(String url) {
		assertEquals(url, web.getUrl());
	}

	Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launchLoadsHomeWithProgressAndFollowsSettings() {
		launch(0, 1, 1, 4);
		assertUrl("http://www.shop.example/wap");
		// With left 0 the activity builds no drawer.
		assertNull(activity.side_drawer);
		// The bar is the web view's first child, added by ProgressWebView's constructor.
		ProgressBar bar = (ProgressBar) web.getChildAt(0);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		chrome.onProgressChanged(web, 50);
		assertTrue(bar.isShown() && bar.getProgress() == 50);
		chrome.onProgressChanged(web, 100);
		assertFalse(bar.isShown());
		// bar 0 and title 0 hide the tab and title bars; trefresh 5 makes the refresh button
		// invisible.
		launch(0, 0, 0, 5);
		assertFalse(view(R.id.menu_layout).isShown() || view(R.id.merchant_title).isShown());
		assertEquals(INVISIBLE, view(R.id.refresh).getVisibility());
	}

	@Test
	public void rightButtonDropDownAndErrorView() {
		// trefresh picks what refresh does: 2 reloads, 3 loads refresh_url, 4 opens the drop-down.
		launch(0, 1, 1, 2);
		view(R.id.refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		launch(0, 1, 1, 3);
		view(R.id.refresh).performClick();
		assertUrl(string(R.string.refresh_url));
		launch(0, 1, 1, 4);
		View dropDown = view(R.id.right_dialog);
		view(R.id.refresh).performClick();
		assertTrue(dropDown.isShown());
		// A down event at (1, 1) dispatched to the open drop-down closes it.
		dropDown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(dropDown.isShown());
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the error view stays up until its refresh item is
		// clicked.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "", "");
		assertTrue(view(R.id.erroe_show).isShown());
		view(R.id.title_item_refresh).performClick();
		assertFalse(view(R.id.erroe_show).isShown());
	}

	@Test
	public void tabsLoadPagesAndDial() {
		launch(0, 1, 1, 4);
		int[] tabs = { R.id.sy, R.id.product, R.id.guangbo, R.id.gouwuche };
		for (int i = 0; i < 4; i++) {
			view(tabs[i]).performClick();
			// Relies on str_url1 to str_url4 having consecutive resource ids, so str_url1 + i is
			// tab i's URL.
			assertUrl(string(R.string.str_url1 + i));
		}
		view(R.id.mytaobao).performClick();
		// The fifth tab dials the number in str_url5 instead of loading a page.
		assertEquals("tel:" + string(R.string.str_url5), started().getDataString());
	}

	@Test
	public void backClosesDropDownGoesBackThenAsksToExit() throws Exception {
		launch(0, 1, 1, 4);
		view(R.id.refresh).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The first back press closed the drop-down; a volume key is not consumed, so onKeyDown
		// returns false.
		assertFalse(view(R.id.right_dialog).isShown() || activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// With no history to go back to, back shows the exit dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		for (String page : new String[] { "http://wpa.qq.com/chat", "http://www.shop.example/a", "b" }) {
			shadowOf(web).pushEntryToHistory(page);
		}
		// With three history entries, back returns to the middle one instead of asking to exit.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertUrl("http://www.shop.example/a");
		Thread.sleep(501);
		view(R.id.left_menu).performClick();
		// A first left_menu click loads the company page; a second opens a dialog whose cancle
		// button closes it.
		assertUrl("http://wap.company.example/company.asp");
		view(R.id.left_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void urlExtraLoadsOnResumeAfterNewIntent() {
		launch(0, 1, 1, 4);
		// The extra is URL-encoded and writes & as &amp;; on resume both are undone, so
		// "a%3D1%26amp%3Bb%3D2" becomes "a=1&b=2".
		controller.newIntent(new Intent().putExtra("url", "http%3A%2F%2Fa.example%2F%3Fa%3D1%26amp%3Bb%3D2")).pause().resume();
		assertUrl("http://a.example/?a=1&b=2");
		view(R.id.sy).performClick();
		// Once a tab has loaded, a later resume does not load the old extra again.
		controller.pause().resume();
		assertUrl(string(R.string.str_url1));
	}

	@Test
	public void shakeListenerFollowsResumeAndPause() {
		launch(0, 1, 1, 4);
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		// Exactly one sensor listener is registered while resumed, and none after pause.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void firstRunFlagIsTrueUntilKept() {
		launch(0, 1, 1, 4);
		// KeeperInfo reports a first run until keepIsFirst stores false.
		assertTrue(KeeperInfo.readIsFirst(activity));
		KeeperInfo.keepIsFirst(activity, false);
		assertFalse(KeeperInfo.readIsFirst(activity));
	}

	@Test
	public void drawerEntryLoadsItsPageAndCloses() {
		launch(1, 1, 1, 4);
		SlidingMenu drawer = activity.side_drawer;
		drawer.toggle();
		assertTrue(drawer.isMenuShowing());
		((ViewGroup) drawer.getChildAt(0)).getChildAt(1).performClick();
		assertUrl(string(R.string.str_url2));
		assertFalse(drawer.isMenuShowing());
	}

	/** The app's start from the launcher against the vendor stand-in; alone, it prints what the screen shows. */
	@Test
	public void start() throws Exception {
		// The server's licence check answers status 0, so the activity finishes once requests
		// complete and no update dialog appears.
		useVendor(1);
		Application app = RuntimeEnvironment.getApplication();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Dialog loading = ShadowDialog.getLatestDialog();
		// A non-empty message is what makes ApiAsyncTask show the loading dialog.
		assertTrue(((TextView) loading.findViewById(R.id.down_msg)).length() > 0);
		finishRequests();
		System.out.println("URL loaded: " + web.getUrl() + "\ntitle bar shows: " + view(R.id.merchant_title).isShown()
				+ "\ntab bar shows: " + view(R.id.menu_layout).isShown() + "\nlicence refused, finishing: " + activity.isFinishing());
		// onPostExecute has closed the dialog.
		assertFalse(loading.isShowing());
		assertTrue(activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionDownloadsAndOpensInstaller() throws Exception {
		// The server compares the posted version with 2: a posted version=1 gives 1 < 2, so it
		// replies status 1 with version "2" and the APK's URL, and the dialog message ends in "
		// 2".
		File apk = useVendor(2);
		launch(0, 1, 1, 4);
		finishRequests();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(" 2"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts UpdateService with the APK name from the server's URL.
		Intent update = shadowOf(activity).getNextStartedService();
		assertEquals(apk.getName(), update.getStringExtra("apkname"));
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		Intent install = null;
		// The download runs on the service's own thread, so its install intent is polled every 10
		// ms, up to 500 times (about 5 s).
		for (int i = 0; i < 500 && install == null; i++) {
			Thread.sleep(10);
			install = started();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer is the 3-byte "apk" body served from the temp file.
		assertEquals(3, new File(install.getData().getPath()).length());
	}

	@Test
	public void fileChooserHandsChosenFileToPage() {
		launch(0, 1, 1, 4);
		Uri[][] chosen = new Uri[1][];
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
		// The chooser opens with request code 1, as openFileChooser uses.
		assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.EMPTY));
		// Uri.EMPTY as result data reaches the page wrapped in a one-element array.
		assertEquals(Uri.EMPTY, chosen[0][0]);
	}

	@Test
	public void scanReturnsQrCodeThatLoads() throws Exception {
		launch(0, 1, 1, 6);
		// With trefresh 6, refresh opens the drop-down that holds the scan item.
		view(R.id.refresh).performClick();
		view(R.id.title_item_sao).performClick();
		Intent scan = started();
		// started() pops one intent per call: the scan click starts two intents for the same
		// component, and both are taken here.
		assertEquals(scan.getComponent(), started().getComponent());
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// Sized for a 640x480 NV21 frame: 307200 luminance bytes plus half as much chroma, 460800
		// in all. An all-zero frame holds no code, so the activity stays open.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		shadowOf(capture.camera).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());
		BitMatrix code = new QRCodeWriter().encode("http://a.example/", BarcodeFormat.QR_CODE, 480, 480);
		for (int i = 0; i < 640 * 480; i++) {
			// Paints the 480x480 code into the left 480 columns of each row, 0 for set modules and
			// 255 elsewhere, including columns 480 to 639; i = 641 is row 1, column 1.
			frame[i] = (byte) (i % 640 < 480 && code.get(i % 640, i / 640) ? 0 : 255);
		}
		shadowOf(capture.camera).invokePreviewCallback(frame);
		// The capture result (code 30000, text under "Code") is given to MainActivity as request
		// 0, which loads the scanned URL.
		activity.onActivityResult(0, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertUrl("http://a.example/");
	}

	@Test
	public void shareEntriesAndPageShareOpenChooser() {
		launch(0, 1, 1, 1);
		view(R.id.title_item_share).performClick();
		// The share item sends share_content, a space, then str_url1, with no image part.
		assertEquals(string(R.string.share_content) + " " + string(R.string.str_url1), sent().getStringExtra(Intent.EXTRA_TEXT));
		MainActivity.WebShare page = (MainActivity.WebShare) shadowOf(web).getJavascriptInterface("app");
		// The page's JSON fields map onto ShareUtil's url, title, content and image, so the text
		// is "c u i".
		page.share("{\"action\":\"share\",\"data\":{\"shareUrl\":\"u\",\"title\":\"t\",\"content\":\"c\",\"imgUrl\":\"i\"}}");
		Intent send = sent();
		assertEquals("t", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("c u i", send.getStringExtra(Intent.EXTRA_TEXT));
		page.share("{\"action\":\"open\"}");
		page.share("{");
		// Neither a non-share action nor malformed JSON starts anything.
		assertNull(started());
	}

	Intent sent() {
		// createChooser wraps the ACTION_SEND intent under EXTRA_INTENT, so this unwraps it.
		return started().getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
