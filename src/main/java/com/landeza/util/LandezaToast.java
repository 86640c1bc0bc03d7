package com.landeza.util;

import android.content.Context;
import android.widget.Toast;

public class LandezaToast {

	/** Must be called on the UI thread. */
	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
