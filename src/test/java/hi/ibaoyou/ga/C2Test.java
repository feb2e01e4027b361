/*
 * Drives C2 under Robolectric through its network check, WebView load, link routing, load errors
 * and back key. start builds the resumed activity and fetches its WebView, and network state goes
 * on the ConnectivityManager shadow before start. Dialog checks take the latest dialog by its
 * title and message views, then click OK or cancel to check dismissal, process kill and finish.
 */
package hi.ibaoyou.ga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class C2Test {

	private static final String PORTAL = "http://portal.example/index.php";
	private static final String NETWORK_ERROR = "网络异常，请打开您的网络连接后重试！";

	private final Context app = RuntimeEnvironment.getApplication();
	private C2 c2;
	private WebView web;

	private void setNetwork(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private static NetworkInfo wifi(boolean available) {
		// Only the availability flag varies; the type is Wi-Fi and the detailed and coarse states
		// are left null.
		return ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, available, null);
	}

	private void start() {
		// setup runs create, start and resume, so C2's network check and page load have already
		// happened when this returns.
		c2 = Robolectric.buildActivity(C2.class).setup().get();
		web = c2.findViewById(R.id.webView1);
	}

	/** Notes the thread that loads a page: a WebView belongs to the main thread alone. */
	@Implements(WebView.class)
	public static class ShadowLoadingWebView extends ShadowWebView {
		/**
		 * Static so the test can read it after the activity has loaded, without looking up the
		 * shadow instance.
		 */
		static Thread loader;

		@Override
		@Implementation
		protected void loadUrl(String url) {
			loader = Thread.currentThread();
			super.loadUrl(url);
		}
	}

	private WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	private static Dialog shown(String title, String message) {
		// Takes whichever dialog was shown last; the caller must have caused one, since a null
		// here fails on the next line.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		return dialog;
	}

	private void assertOkKillsAndFinishes(Dialog dialog) {
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		// ShadowProcess records the kill instead of ending the test process, so the pid can be
		// checked afterwards.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(c2.isFinishing());
	}

	private boolean press(int keyCode) {
		return c2.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void noNetworkShowsDialogWhoseOkKillsAndFinishes() {
		setNetwork(null);
		start();
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertOkKillsAndFinishes(shown("温馨提示", NETWORK_ERROR));
	}

	@Test
	public void isNetworkConnectedNeedsAnAvailableNetwork() {
		// Built without setup so onCreate does not run; only the helper is exercised, first with a
		// null context, which yields false.
		c2 = Robolectric.buildActivity(C2.class).get();
		assertFalse(c2.isNetworkConnected(null));
		setNetwork(wifi(false));
		assertFalse(c2.isNetworkConnected(app));
		setNetwork(wifi(true));
		assertTrue(c2.isNetworkConnected(app));
	}

	@Test
	@Config(shadows = ShadowLoadingWebView.class)
	public void portalLoadsWithJavaScriptAndTheImagesHide() {
		start();
		assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
		// The load must happen on the main thread, which owns the WebView.
		assertSame(Looper.getMainLooper().getThread(), ShadowLoadingWebView.loader);
		assertTrue(web.getSettings().getJavaScriptEnabled());

		client().onPageFinished(web, PORTAL);
		assertEquals(View.INVISIBLE, c2.findViewById(R.id.imageView1).getVisibility());
		assertEquals(PORTAL, c2.nowUrl);

		assertEquals(View.VISIBLE, c2.findViewById(R.id.imageView2).getVisibility());
		// imageView2 stays visible until a task delayed by up to 5000 ms on the main looper hides
		// it.
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, c2.findViewById(R.id.imageView2).getVisibility());
	}

	@Test
	public void redirectLinksOpenOutsideAndOthersInside() {
		start();
		String ad = "http://a.redirect.simba/x";
		assertTrue(client().shouldOverrideUrlLoading(web, ad));
		Intent started = shadowOf(c2).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(ad, started.getDataString());
		assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());

		assertTrue(client().shouldOverrideUrlLoading(web, "http://portal.example/a.php"));
		assertEquals("http://portal.example/a.php", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void loadErrorShowsTheNetworkDialog() {
		start();
		client().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host", PORTAL);
		shown("温馨提示", NETWORK_ERROR);
	}

	@Test
	public void backGoesBackThenAsksBeforeExit() {
		start();
		shadowOf(web).setCanGoBack(true);
		assertTrue(press(KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// While history remains, back only navigates and no exit dialog appears.
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(web).setCanGoBack(false);
		press(KeyEvent.KEYCODE_BACK);
		Dialog dialog = shown("客官慢走", "亲，不再看看吗？");
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(c2.isFinishing());

		// Keys other than back are not consumed and open no new dialog.
		assertFalse(press(KeyEvent.KEYCODE_A));
		assertSame(dialog, ShadowDialog.getLatestDialog());

		// A second back press shows the exit dialog again, and its OK button kills the process and
		// finishes C2.
		press(KeyEvent.KEYCODE_BACK);
		assertOkKillsAndFinishes(shown("客官慢走", "亲，不再看看吗？"));
	}
}
