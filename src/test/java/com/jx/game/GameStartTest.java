/*
 * Checks what a newly launched jxgame does with its package folder, its view and the SDK settings,
 * and how belnetia.CallJavaPlatform answers engine queries. Each test sets up files on the shadow
 * external storage and launches the activity. It then asks through GameCase.call, so queued
 * main-thread work runs before the assertions. The expansion-file tests read mountObbState: "4"
 * with src/obb.dat present, "3" with no expansion file, "0" while a mount is pending, and "5"
 * after eight seconds with no answer.
 */
package com.jx.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.belnetia.belnetia;
import com.landeza.constant.Constant;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class GameStartTest extends GameCase {

	/**
	 * The game's folder sits directly on external storage and is named after the package; it is
	 * not the Android/obb folder.
	 */
	private File pkgDir() {
		return new File(storage, PKG);
	}

	@Test
	public void startMakesMarkerShowsGlViewAndInitsSdk() {
		launch();
		// Launch leaves a marker named after the version, plus .nomedia, in the package folder.
		assertTrue(new File(pkgDir(), "1.0.0.dat").isFile());
		assertTrue(new File(pkgDir(), ".nomedia").isFile());
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);
		// initSDK ran during launch, so the base address already points at LandezaServer.
		assertEquals("http://127.0.0.1:18921/", Constant.BaseUrl);
	}

	@Test
	public void infoQueriesAnswer() {
		launch();
		assertEquals("1.0.0", call("version", ""));
		assertEquals("1", call("channelnodeid", ""));
		assertEquals("us-android3", call("channelname", ""));
		assertEquals("us-android3", call("channelnamenode", ""));
		assertEquals("usand", call("paytype", ""));
		// With the shadow's default Wi-Fi MAC the id is "wifi" plus the MAC. With no MAC and a
		// telephony id set, it becomes "imei" plus that id.
		assertEquals("wifi02:00:00:00:00:00", call("deviceid", ""));
		WifiInfo noMac = ShadowWifiInfo.newInstance();
		shadowOf(noMac).setMacAddress(null);
		shadowOf(game.getSystemService(WifiManager.class)).setConnectionInfo(noMac);
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("359881030314356");
		assertEquals("imei359881030314356", call("deviceid", ""));
		assertEquals(Build.VERSION.RELEASE, call("systemVersion", ""));
		assertEquals(Build.MODEL, call("systemModel", ""));
		assertEquals("", call("operator", ""));
		// An unknown query type answers "-1".
		assertEquals("-1", call("nosuchtype", ""));

		ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
		// The answer follows the active network: Wi-Fi gives "WIFI", and mobile with LTE gives
		// "4G".
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("WIFI", call("networkType", ""));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		assertEquals("4G", call("networkType", ""));
	}

	@Test
	public void installApkStartsInstallerOnlyInsidePackageFolder() {
		launch();
		// The value is a file name inside the package folder, and the installer intent's data
		// points at that path.
		call("installapk", "a.apk");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(new File(pkgDir(), "a.apk").getPath(), intent.getData().getPath());

		// A name that climbs out of the package folder starts nothing.
		call("installapk", "../a.apk");
		assertNull(shadowOf(game).getNextStartedActivity());

		// installApp answers false for a file that does not exist. It accepts an existing file of
		// any type, such as the .dat marker.
		assertFalse(jxgame.installApp(new File(pkgDir(), "missing.apk").getPath()));
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(jxgame.installApp(new File(pkgDir(), "1.0.0.dat").getPath()));
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
	}

	@Test
	public void touchConstTakesOnlyNumbers() {
		launch();
		// A numeric value answers "-1". A non-number throws NumberFormatException out of
		// CallJavaPlatform to the caller.
		assertEquals("-1", call("touchconst", "3"));
		try {
			call("touchconst", "three");
			throw new AssertionError("no NumberFormatException");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void obbDatPresentGivesFourAndNoPath() throws Exception {
		// createSDFileS makes a folder and createSDFile makes a file; the folder, the marker and
		// src/obb.dat all exist before launch.
		belnetia.createSDFileS(new File(pkgDir(), "src").getPath());
		belnetia.createSDFile(new File(pkgDir(), "1.0.0.dat").getPath());
		belnetia.createSDFile(new File(pkgDir(), "src/obb.dat").getPath());
		launch();
		assertEquals("1", call("isObbFile", ""));
		assertEquals("4", call("mountObbState", ""));
		assertNull(call("getObbPath", ""));
	}

	@Test
	public void missingExpansionFileGivesThreeAndResetsPackageFolder() throws Exception {
		// Nothing exists under Android/obb, so launch reports "3" and empties the package folder
		// except for the marker.
		belnetia.createSDFileS(pkgDir().getPath());
		belnetia.createSDFile(new File(pkgDir(), "1.0.0.dat").getPath());
		belnetia.createSDFile(new File(pkgDir(), "old.txt").getPath());
		launch();
		assertEquals("3", call("mountObbState", ""));
		assertFalse(new File(pkgDir(), "old.txt").exists());
		assertTrue(new File(pkgDir(), "1.0.0.dat").isFile());
	}

	@Test
	public void unansweredMountTimesOutAfterEightSeconds() throws Exception {
		// This is the name ObbExpansionsManager looks for when the package versionCode is 1.
		File obb = new File(storage, "Android/obb/" + PKG + "/main.1." + PKG + ".obb");
		belnetia.createSDFileS(obb.getParent());
		belnetia.createSDFile(obb.getPath());
		launch();
		// No mount answer arrives, so the state stays "0" until the eight-second limit. Waiting
		// 8100 ms leaves 100 ms of slack.
		assertEquals("0", call("mountObbState", ""));
		Thread.sleep(8100);
		assertEquals("5", call("mountObbState", ""));
	}

	@Test
	public void helpersFollowTheirComments() throws Exception {
		launch();
		// mapToJson pairs alternating keys and values. An odd length reads past the end and
		// throws.
		assertEquals("{\"a\":\"1\",\"b\":\"2\"}", belnetia.mapToJson(new String[] { "a", "1", "b", "2" }));
		assertEquals("{}", belnetia.mapToJson(new String[0]));
		try {
			belnetia.mapToJson(new String[] { "a" });
			throw new AssertionError("odd length accepted");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
		// splitString drops the leading and trailing empty pieces but keeps the empty one between
		// a and b. An empty input gives one empty string.
		assertArrayEquals(new String[] { "a", "", "b" }, belnetia.splitString(",a,,b,", ","));
		assertArrayEquals(new String[] { "" }, belnetia.splitString("", ","));

		// For the same folder, fileIsExists answers true and fileIsExist false. getSDPath ends
		// with a slash.
		assertTrue(belnetia.fileIsExists(pkgDir().getPath()));
		assertFalse(belnetia.fileIsExist(pkgDir().getPath()));
		assertEquals(storage.getPath() + "/", jxgame.getSDPath());

		final File log = new File(pkgDir(), "Log/t.log");
		// logSave writes into <package>/Log/t.log and finishes later, so waitFor polls. Each
		// message is appended with "\r\n" after it.
		belnetia.logSave("one", "t.log");
		waitFor(() -> log.isFile() && belnetia.readSDFile(log.getPath()).equals("one\r\n"));
		belnetia.logSave("two", "t.log");
		waitFor(() -> log.isFile() && belnetia.readSDFile(log.getPath()).equals("one\r\ntwo\r\n"));
		// deleteSDFile removes a folder together with the file inside it.
		belnetia.deleteSDFile(log.getParent());
		assertFalse(log.getParentFile().exists());
	}
}
