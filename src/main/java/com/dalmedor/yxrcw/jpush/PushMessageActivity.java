/*
 * Hosts one PushMessageFragment as its root. It passes the PushMessage that JPushReceiver put in
 * the launching intent into the fragment's arguments under the same pushMessage key.
 */
package com.dalmedor.yxrcw.jpush;

import android.content.Intent;
import android.os.Bundle;

import com.dalmedor.yxrcw.base.BaseActivity;
import com.dalmedor.yxrcw.base.YXFragment;

public class PushMessageActivity extends BaseActivity {

    private static final String TAG = "PushMessageActivity";
    @Override
    public YXFragment setRootFragment()
    {
        Intent intent = getIntent();
        // This is null if the intent has no such extra, and it is forwarded as it is.
        PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("pushMessage");
        PushMessageFragment pushMessageFragment = new PushMessageFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("pushMessage", pushMessage);
        pushMessageFragment.setArguments(bundle);

        return pushMessageFragment;
    }

}
