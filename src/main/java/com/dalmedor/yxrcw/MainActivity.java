/*
 * Picks the root screen from the stored token: LoginFragment when the token is empty, MainFragment
 * otherwise, and keeps that choice in mIndexFragment. A later intent carrying a non-empty "token"
 * extra is passed to that root fragment through onNewBundle. switchTab forwards a tab change only
 * when the root is a MainFragment.
 */
package com.dalmedor.yxrcw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalmedor.yxrcw.Fragments.LoginFragment;
import com.dalmedor.yxrcw.Fragments.MainFragment;
import com.dalmedor.yxrcw.base.BaseActivity;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;

public class MainActivity extends BaseActivity {
    private String TAG = MainActivity.class.getSimpleName();
    private String token;
    private YXFragment mIndexFragment;

    @Override
    public YXFragment setRootFragment() {
        token = SharedPrefrenceUtils.getString(MainActivity.this, "token", "");
        // Only "***" or an empty string is logged, never the token itself.
        LoggerUtils.d(TAG, "走到这了,token=" + (TextUtils.isEmpty(token) ? "" : "***"));
        if (TextUtils.isEmpty(token)) {
            mIndexFragment = new LoginFragment();
        } else {
            mIndexFragment = new MainFragment();
        }
        return mIndexFragment;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // This local token shadows the field, so the field keeps the value read at startup.
        String token = intent.getStringExtra("token");
        LoggerUtils.d(TAG, "走到这了,token=" + (TextUtils.isEmpty(token) ? "" : "***"));
        if (!TextUtils.isEmpty(token)) {
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            // The bundle goes to whichever root was chosen at startup, login or main.
            mIndexFragment.onNewBundle(bundle);
        }
    }

    /**
     * 切换tab标签
     *
     * @param position
     */
    public void switchTab(int position) {
        // Does nothing when the root is the login screen.
        if (mIndexFragment == null || !(mIndexFragment instanceof MainFragment)) return;
        ((MainFragment) mIndexFragment).switchTab(position);
    }
}
