package com.jx.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.belnetia.ShadowBelnetia;
import com.belnetia.belnetia;
import com.landeza.server.LandezaServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Mounts external storage and starts the server stand-in; launch() starts jxgame as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {

	protected static final String PKG = "com.valroren.and";
	protected File storage;
	protected jxgame game;

	@Before
	public void mountStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage = Environment.getExternalStorageDirectory();
		ShadowBelnetia.calls.clear();
		LandezaServer.start();
	}

	protected jxgame launch() {
		game = Robolectric.buildActivity(jxgame.class).setup().get();
		return game;
	}

	/** What the engine does: a CallJavaPlatform, then the main thread's work. */
	protected static String call(String type, String value) {
		String reply = belnetia.CallJavaPlatform(type, value);
		shadowOf(Looper.getMainLooper()).idle();
		return reply;
	}

	/** Runs the main thread until done holds, for 10 s at most. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
