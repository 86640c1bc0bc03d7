/*
 * Stand-in for the cocos2d-x engine's GL view: a plain GLSurfaceView that keeps the touch keyboard
 * constant which the game hands to the engine.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private static int sTouchKeyboardConst = 0;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public static void setTouchKeyboardConst(int value) {
		sTouchKeyboardConst = value;
	}
}
