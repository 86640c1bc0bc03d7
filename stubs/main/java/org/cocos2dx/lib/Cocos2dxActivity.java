/*
 * Stand-in for the cocos2d-x engine's activity (the engine itself is not part of this project).
 * It keeps the running activity for getContext(), loads the native library through
 * onLoadNativeLibraries() as the engine does, and shows the view that onCreateView() gives.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

	private static Activity sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		try {
			onLoadNativeLibraries();
		} catch (UnsatisfiedLinkError e) {
			// No native engine exists here: the game's Java side runs without it.
			Log.w("Cocos2dxActivity", "native library not loaded: " + e.getMessage());
		}
		setContentView(onCreateView());
	}

	protected void onLoadNativeLibraries() {
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
