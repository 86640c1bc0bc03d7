/*
 * Tests a payment from the engine's pay call through the PayDialog web page, the local paydata
 * table and the delayed order check. payThroughPage sends PAY, waits for the dialog, and takes the
 * order number from the page's URL. payPageCalls invokes a method of the page's "sdk" JavaScript
 * object by reflection and then runs the main thread. restoreServer puts the server back into
 * "web" mode with an empty sign secret after each test.
 */
package com.jx.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import com.belnetia.ShadowBelnetia;
import com.landeza.sdk.PayDialog;
import com.landeza.server.LandezaServer;
import com.landeza.util.DBUtils;
import com.landeza.util.PurchasedDB;
import com.sdk.thirdproject.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends GameCase {

	/**
	 * regionMoney 6.5 is the amount the later af upload reports, and userLv 12 is its level.
	 */
	static final String PAY = "{\"url\":\"\",\"regionMoney\":\"6.5\",\"goodmoney\":\"6\",\"goodName\":\"Gems\","
			+ "\"goodId\":\"gem60\",\"userId\":\"77\",\"userName\":\"Ann\",\"bili\":\"10\",\"userLv\":\"12\","
			+ "\"userVip\":\"2\",\"serverName\":\"S1\",\"serverSel\":\"1\",\"accountId\":\"a1\",\"order\":\"g1\","
			+ "\"nItemType\":\"1\",\"gameIP\":\"game.local\"}";

	@After
	public void restoreServer() {
		LandezaServer.payMode = "web";
		LandezaServer.signSecret = "";
	}

	/** Sends pay and waits for the pay page; gives its order number. */
	private String payThroughPage() throws Exception {
		call("pay", PAY);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing());
		String url = shadowOf(payPage()).getLastLoadedUrl();
		// The order number is everything after this prefix.
		String prefix = "http://127.0.0.1:18921/api/hw_payment_v2.php?deviceType=android&921orderno=";
		assertTrue(url, url.startsWith(prefix));
		return url.substring(prefix.length());
	}

	private static WebView payPage() {
		return ShadowDialog.getLatestDialog().findViewById(R.id.paywebview);
	}

	private static void payPageCalls(String method, int state) throws Exception {
		Object sdk = shadowOf(payPage()).getJavascriptInterface("sdk");
		Method m = sdk.getClass().getMethod(method, int.class);
		m.setAccessible(true);
		m.invoke(sdk, state);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SQLiteDatabase purchased() {
		return new PurchasedDB(game).getWritableDatabase();
	}

	@Test
	public void payThroughPageKeepsOrderAndPaypalSuccessReachesEngine() throws Exception {
		launch();
		String order = payThroughPage();
		assertTrue(LandezaServer.orders.contains(order));
		// With one stored order, getAnalysicList gives "@" followed by its number.
		assertEquals("@" + order, DBUtils.getAnalysicList(purchased()));

		int orders = LandezaServer.orders.size();
		// A second pay while the page is still showing creates no new order on the server.
		call("pay", PAY);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(orders, LandezaServer.orders.size());

		// State 1 sends paySuccess to the engine. State 2 is a cancel: the engine gets nothing and
		// the failure is shown as a toast.
		payPageCalls("paypalFinished", 1);
		assertEquals(Arrays.asList("paySuccess:"), ShadowBelnetia.calls);
		payPageCalls("paypalFinished", 2);
		assertEquals(1, ShadowBelnetia.calls.size());
		assertEquals("PayFailed code:-1,msg:paypal user cancel", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void googlePayEndsUnpaid() throws Exception {
		// In "gp" mode the order ends with onPayFailed and an unpaid toast, and the engine is
		// never called.
		LandezaServer.payMode = "gp";
		launch();
		call("pay", PAY);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("PayFailed code:-1,msg:unpaid: gem60", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), ShadowBelnetia.calls);
	}

	@Test
	public void refusedSignShowsReasonAndNoDialog() throws Exception {
		// With signSecret set, the server refuses the order; its msg "sign error" is shown as a
		// toast and no pay page opens.
		LandezaServer.signSecret = "rotated";
		launch();
		call("pay", PAY);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("sign error", ShadowToast.getTextOfLatestToast());
		Dialog latest = ShadowDialog.getLatestDialog();
		assertFalse(latest instanceof PayDialog || latest.isShowing());
	}

	@Test
	public void ordersAreCheckedFiveMinutesLater() throws Exception {
		launch();
		String paidOrder = payThroughPage();
		// Only the first order is marked paid. The 3100 ms pause keeps the two orders more than
		// three seconds apart.
		LandezaServer.markPaid(paidOrder);
		Thread.sleep(3100);
		String unpaidOrder = payThroughPage();
		ContentValues unknown = new ContentValues();
		unknown.put("orderno", "921unknown");
		unknown.put("amount", "100");
		// A row whose order the server does not know, with no level.
		purchased().insert("paydata", null, unknown);
		int af = LandezaServer.afUploads.size();

		// Moving the main clock ahead five minutes runs the check. The paid and unknown rows leave
		// paydata, the unpaid one stays, and one af upload reports the paid order's regionMoney
		// and level.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		waitFor(() -> DBUtils.getAnalysicList(purchased()).equals("@" + unpaidOrder));
		waitFor(() -> LandezaServer.afUploads.size() == af + 1);
		Map<String, String> upload = LandezaServer.afUploads.get(af);
		assertEquals("6.5", upload.get("amount"));
		assertEquals("12", upload.get("level"));
	}
}
