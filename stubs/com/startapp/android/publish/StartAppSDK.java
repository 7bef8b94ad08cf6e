// Stand-in for the StartApp ad SDK, which is an outside ad service: it contacts nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String appId) {
	}
}
