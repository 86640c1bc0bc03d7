package com.landeza.async.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The answer to one AsyncHttp request, given on the main thread. A non-empty text is shown in a
 * progress dialog until the answer comes.
 */
public abstract class ShHttpResponse {

	private ProgressDialog dialog = null;

	public ShHttpResponse(Activity activity, String text) {
		if (text != null && !text.equals("")) {
			dialog = ProgressDialog.show(activity, null, text);
		}
	}

	void finish() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/** The server answered; msg is its text, or the JSON text of an object. */
	public abstract void onSuccess(int code, String msg);

	/** No answer came, or it did not parse. */
	public abstract void onError(int code, String msg);
}
