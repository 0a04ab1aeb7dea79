/*
 * Registers the app with WeChat whenever this broadcast receiver gets any intent, using an API
 * instance created with no app id, then logs a debug line.
 */
package com.dalmedor.yxrcw.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver{

	private static final String TAG = "AppRegister";
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null, false);

		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		LoggerUtils.d(TAG, "走到这了");
	}

}
