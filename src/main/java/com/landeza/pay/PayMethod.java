package com.landeza.pay;

import android.app.Activity;

import java.util.HashMap;

/**
 * A way to pay; the map holds the order and the PayCallback under "callback".
 */
public interface PayMethod {

	void pay(HashMap<String, Object> map, Activity activity);
}
