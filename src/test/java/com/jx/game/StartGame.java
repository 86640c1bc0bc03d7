/*
 * Builds jxgame through Robolectric's create, start and resume, then sends a fixed sequence of
 * requests through the inherited call(type, value) and prints each reply. The order is enforced:
 * userinfo waits until ShadowBelnetia has recorded a call, and the pay page is read only once the
 * latest dialog is a PayDialog. Finally every recorded engine call is printed.
 */
package com.jx.game;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.belnetia.ShadowBelnetia;
import com.landeza.sdk.PayDialog;
import com.sdk.thirdproject.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would and plays the engine's part once, printing each reply and each
 * call that reached the engine. Not a test: mvn test -Dtest=StartGame
 */
public class StartGame extends GameCase {

	@Test
	public void run() throws Exception {
		// The device id is fixed before the activity is built, so anything the activity reads from
		// TelephonyManager sees this value.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setDeviceId("359881030314356");
		game = Robolectric.buildActivity(jxgame.class).create().start().resume().get();
		ask("version", "");
		ask("deviceid", "");
		ask("init", "");
		ask("login", "");
		waitFor(() -> !ShadowBelnetia.calls.isEmpty());
		ask("userinfo", LandezaSdkTest.userInfo("0", "30"));
		ask("pay", PayTest.PAY);
		// Until then the latest dialog may be null or another dialog, and the paywebview lookup
		// below could fail.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.paywebview);
		System.out.println("pay page: " + shadowOf(page).getLastLoadedUrl());
		ask("mountObbState", "");
		for (String engineCall : ShadowBelnetia.calls) {
			System.out.println("engine got " + engineCall);
		}
	}

	private static void ask(String type, String value) {
		System.out.println("CallJavaPlatform(" + type + ") -> " + call(type, value));
	}
}
