/*
 * Picks which screen to show for a tapped push message and loads it as the root child in
 * fl_container. The PushMessage comes from the arguments, and the choice depends on its type, the
 * saved login token and the saved orderType. The same routing runs in onBindView and again in
 * onFragmentResult, which reads the token and orderType again each time. So a change saved while a
 * child screen was open changes which screen comes next.
 */
package com.dalmedor.yxrcw.jpush;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalmedor.yxrcw.Fragments.PushTipsFragment;
import com.dalmedor.yxrcw.Fragments.details.ProfessionalFragment;
import com.dalmedor.yxrcw.Fragments.details.RecruitmentFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;

public class PushMessageFragment extends YXFragment {

    private static final String TAG = "PushMessageFragment";
    /**
     * An empty string counts as signed out, and both routing passes test it with
     * TextUtils.isEmpty.
     */
    private String token;
    /**
     * Kept from onBindView so that onFragmentResult can route again without reading the arguments.
     */
    private PushMessage pushMessage;
    @Override
    public Object setLayout() {
        return  R.layout.fragment_push_message;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        Bundle bundle = getArguments();
        pushMessage = (PushMessage) bundle.getSerializable("pushMessage");

        // A missing token defaults to the empty string, which routes to the tipsType 0 tip.
        token = SharedPrefrenceUtils.getString(getBaseActivity(), "token", "");
        LoggerUtils.d(TAG, token);
        String type = pushMessage.getType();
        // Defaults to "0" when unset, which for type "1" is not "1" and so shows the tipsType 1
        // tip.
        String orderType = SharedPrefrenceUtils.getString(getBaseActivity(), "orderType", "0");
        // Type "0" with no token gives tip 0, and with a token gives RecruitmentFragment. Type "1"
        // with no token gives tip 0; with a token and orderType "1" it gives ProfessionalFragment,
        // and otherwise tip 1. Any other type loads nothing.
        switch (type) {
            case "0":
                if (TextUtils.isEmpty(token)) {
                    PushTipsFragment pushTipsFragment = new PushTipsFragment();
                    Bundle tipsTypeBundle = new Bundle();
                    tipsTypeBundle.putInt("tipsType", 0);
                    tipsTypeBundle.putString("messageType", pushMessage.getType());
                    // fromPush is set to true on every child this fragment loads.
                    tipsTypeBundle.putBoolean("fromPush", true);
                    pushTipsFragment.setArguments(tipsTypeBundle);
                    loadRootFragment(R.id.fl_container, pushTipsFragment);
                } else {
                    RecruitmentFragment recruitmentFragment = new RecruitmentFragment();
                    Bundle recruitmentBundle = new Bundle();
                    // The detail screen receives the whole PushMessage as a JSON string under the
                    // data key, not as the serializable object.
                    recruitmentBundle.putString("data", JSON.toJSONString(pushMessage));
                    recruitmentBundle.putBoolean("fromPush", true);
                    recruitmentFragment.setArguments(recruitmentBundle);
                    loadRootFragment(R.id.fl_container, recruitmentFragment);
                }
                break;
            case "1":
                if (TextUtils.isEmpty(token)) {
                    PushTipsFragment pushTipsFragment = new PushTipsFragment();
                    Bundle tipsTypeBundle = new Bundle();
                    tipsTypeBundle.putInt("tipsType", 0);
                    tipsTypeBundle.putString("messageType", pushMessage.getType());
                    tipsTypeBundle.putBoolean("fromPush", true);
                    pushTipsFragment.setArguments(tipsTypeBundle);
                    loadRootFragment(R.id.fl_container, pushTipsFragment);
                } else {
                    // Only an orderType of exactly "1" opens the detail screen; any other value
                    // gets the tipsType 1 tip.
                    if (orderType.equals("1")) {
                        ProfessionalFragment professionalFragment = new ProfessionalFragment();
                        Bundle professionalBundle = new Bundle();
                        professionalBundle.putString("data", JSON.toJSONString(pushMessage));
                        professionalBundle.putBoolean("fromPush", true);
                        professionalFragment.setArguments(professionalBundle);
                        loadRootFragment(R.id.fl_container, professionalFragment);
                    } else {
                        // A signed-in user whose orderType is not "1" gets tipsType 1 instead of
                        // 0, so the tip can tell the two cases apart.
                        PushTipsFragment pushTipsFragment = new PushTipsFragment();
                        Bundle tipsTypeBundle = new Bundle();
                        tipsTypeBundle.putInt("tipsType", 1);
                        tipsTypeBundle.putString("messageType", pushMessage.getType());
                        tipsTypeBundle.putBoolean("fromPush", true);
                        pushTipsFragment.setArguments(tipsTypeBundle);
                        loadRootFragment(R.id.fl_container, pushTipsFragment);
                    }
                }
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Runs when a child returns a result, and reads the token and orderType again because they
        // may have changed while the child was shown.
        super.onFragmentResult(requestCode, resultCode, data);
        token = SharedPrefrenceUtils.getString(getBaseActivity(), "token", "");
        LoggerUtils.d(TAG, "回到这了");
        // Uses the message stored by onBindView, so onBindView must have run first.
        String type = pushMessage.getType();
        String orderType = SharedPrefrenceUtils.getString(getBaseActivity(), "orderType", "0");
        // This routing is the same as in onBindView, so a change to one must be copied to the
        // other.
        switch (type) {
            case "0":
                if (TextUtils.isEmpty(token)) {
                    PushTipsFragment pushTipsFragment = new PushTipsFragment();
                    Bundle tipsTypeBundle = new Bundle();
                    tipsTypeBundle.putInt("tipsType", 0);
                    tipsTypeBundle.putString("messageType", pushMessage.getType());
                    tipsTypeBundle.putBoolean("fromPush", true);
                    pushTipsFragment.setArguments(tipsTypeBundle);
                    loadRootFragment(R.id.fl_container, pushTipsFragment);
                } else {
                    RecruitmentFragment recruitmentFragment = new RecruitmentFragment();
                    Bundle recruitmentBundle = new Bundle();
                    recruitmentBundle.putString("data", JSON.toJSONString(pushMessage));
                    recruitmentBundle.putBoolean("fromPush", true);
                    recruitmentFragment.setArguments(recruitmentBundle);
                    loadRootFragment(R.id.fl_container, recruitmentFragment);
                }
                break;
            case "1":
                if (TextUtils.isEmpty(token)) {
                    PushTipsFragment pushTipsFragment = new PushTipsFragment();
                    Bundle tipsTypeBundle = new Bundle();
                    tipsTypeBundle.putInt("tipsType", 0);
                    tipsTypeBundle.putString("messageType", pushMessage.getType());
                    tipsTypeBundle.putBoolean("fromPush", true);
                    pushTipsFragment.setArguments(tipsTypeBundle);
                    loadRootFragment(R.id.fl_container, pushTipsFragment);
                } else {
                    if (orderType.equals("1")) {
                        ProfessionalFragment professionalFragment = new ProfessionalFragment();
                        Bundle professionalBundle = new Bundle();
                        professionalBundle.putString("data", JSON.toJSONString(pushMessage));
                        professionalBundle.putBoolean("fromPush", true);
                        professionalFragment.setArguments(professionalBundle);
                        loadRootFragment(R.id.fl_container, professionalFragment);
                    } else {
                        PushTipsFragment pushTipsFragment = new PushTipsFragment();
                        Bundle tipsTypeBundle = new Bundle();
                        tipsTypeBundle.putInt("tipsType", 1);
                        tipsTypeBundle.putString("messageType", pushMessage.getType());
                        tipsTypeBundle.putBoolean("fromPush", true);
                        pushTipsFragment.setArguments(tipsTypeBundle);
                        loadRootFragment(R.id.fl_container, pushTipsFragment);
                    }
                }
                break;
        }
    }
}
