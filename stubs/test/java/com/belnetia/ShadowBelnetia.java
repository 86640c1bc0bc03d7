/*
 * Stand-in for the engine's native half of belnetia.onCallFunctionToDo: instead of reaching the
 * Lua side, each call is recorded as "type:param".
 */
package com.belnetia;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(belnetia.class)
public class ShadowBelnetia {

	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	public static void onCallFunctionToDo(String strType, String strParam) {
		calls.add(strType + ":" + strParam);
	}
}
