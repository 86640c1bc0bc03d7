/*
 * Drives LandezaSDK through engine calls against LandezaServer. It checks what reaches the engine
 * through ShadowBelnetia.calls, toasts and alert dialogs. Server replies arrive from background
 * threads, so tests use waitFor or a sleep before asserting. restoreServer clears the notice so
 * the next test starts without one.
 */
package com.jx.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.belnetia.ShadowBelnetia;
import com.landeza.sdk.LandezaSDK;
import com.landeza.server.LandezaServer;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class LandezaSdkTest extends GameCase {

	private static final String DEVICE = "359881030314356";

	@After
	public void restoreServer() {
		LandezaServer.notice = "";
	}

	private void giveDeviceId() {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId(DEVICE);
	}

	/**
	 * The JSON the engine sends with userinfo: nType is an UploadType value, userLv is the role
	 * level, and the other fields are fixed.
	 */
	static String userInfo(String type, String level) {
		return "{\"serverSel\":\"0\",\"nType\":\"" + type + "\",\"userId\":\"77\",\"userName\":\"Ann\",\"userLv\":\""
				+ level + "\",\"serverName\":\"S1\",\"userEMoney\":\"10\",\"userVip\":\"2\"}";
	}

	@Test
	public void initFailsWhenMetaDataIsMissing() {
		launch();
		// Removing one of the three keys after launch makes the next init fail and show the "Init
		// Failed" toast.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(PKG).applicationInfo.metaData
				.remove(LandezaSDK.META_GAME_ID);
		call("init", "");
		assertEquals("Init Failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginSendsUidAndSwitchLogsInAgainWithTheSameUid() throws Exception {
		giveDeviceId();
		launch();
		call("login", "");
		waitFor(() -> ShadowBelnetia.calls.size() == 1);
		String uid = LandezaServer.uids.get(DEVICE);
		// The engine gets "loginSuccess:", then the uid, then "||".
		assertEquals(Arrays.asList("loginSuccess:" + uid + "||"), ShadowBelnetia.calls);

		// switch logs in again from the same device and gets the same uid back from the server.
		call("switch", "");
		waitFor(() -> ShadowBelnetia.calls.size() == 2);
		assertEquals("loginSuccess:" + uid + "||", ShadowBelnetia.calls.get(1));
	}

	@Test
	public void loginRefusedWithoutDeviceId() throws Exception {
		// No device id is set, so the server refuses. The engine still gets loginSuccess with an
		// empty uid, and a toast says Login Failed.
		launch();
		call("login", "");
		waitFor(() -> ShadowBelnetia.calls.size() == 1);
		assertEquals("loginSuccess:||", ShadowBelnetia.calls.get(0));
		assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWithoutServerTakesTheErrorPath() throws Exception {
		giveDeviceId();
		launch();
		// With the server stopped after launch, both attempts fail, and the toast carries the
		// error text from onLoginError.
		LandezaServer.stop();
		call("login", "");
		waitFor(() -> ShadowBelnetia.calls.size() == 1);
		assertEquals("loginSuccess:||", ShadowBelnetia.calls.get(0));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login Error:msg="));
	}

	@Test
	public void enterGameRecordsRoleLoginAndShowsNotice() throws Exception {
		LandezaServer.notice = "Maintenance at 05:00";
		giveDeviceId();
		launch();
		// Counted after launch, so only the uploads made by this call are compared.
		int uploads = LandezaServer.roleUploads.size();
		// Type 0 enters the game: it records a role login, shows the notice and uploads a type 0
		// role report.
		call("userinfo", userInfo("0", "30"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Maintenance at 05:00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		waitFor(() -> LandezaServer.roleUploads.size() == uploads + 1);
		Map<String, String> role = LandezaServer.roleLogins.get(LandezaServer.roleLogins.size() - 1);
		// serverSel "0" in the JSON reaches the server as server_id "1".
		assertEquals("1", role.get("server_id"));
		assertEquals("0", LandezaServer.roleUploads.get(uploads).get("type"));
	}

	@Test
	public void tutorialIsUploadedOnlyAtLevelEight() throws Exception {
		launch();
		int uploads = LandezaServer.roleUploads.size();
		// Level 5 and a JSON that lacks most fields send nothing; only the complete level 8
		// tutorial report is uploaded. The 200 ms sleep checks that no second upload follows.
		call("userinfo", userInfo("2", "5"));
		call("userinfo", "{\"nType\":\"2\",\"userLv\":\"8\"}");
		call("userinfo", userInfo("2", "8"));
		waitFor(() -> LandezaServer.roleUploads.size() > uploads);
		Thread.sleep(200);
		assertEquals(uploads + 1, LandezaServer.roleUploads.size());
		Map<String, String> up = LandezaServer.roleUploads.get(uploads);
		assertEquals("2", up.get("type"));
		assertEquals("8", up.get("level"));
	}

	@Test
	public void exitConfirmedKillsAndCancelledStays() {
		launch();
		// onExitGame opens the exitGame dialog. Cancel keeps the process alive, and Exit kills it.
		game.onExitGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		game.onExitGame();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
