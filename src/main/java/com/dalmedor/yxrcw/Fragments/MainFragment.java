/*
 * Hosts the app's five bottom tabs and the publish menu opened from the middle tab. setItems fixes
 * the tab order, and onTabClick relies on those positions: position 2 opens a centered popup of
 * eight publish targets, and position 4 reloads the user tab's data. Most popup buttons restore
 * the window, dismiss the popup and start a fragment. The recruitment button first asks the
 * server, then opens either the post form or a VIP prompt. Both popups share mPopWindow and
 * darkenBackgroud, which lowers the window alpha while a popup shows and resets it on dismissal.
 * onFragmentResult forwards a returned path to the user tab.
 */
package com.dalmedor.yxrcw.Fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.release.CityOfIdle;
import com.dalmedor.yxrcw.Fragments.release.EducationTraining;
import com.dalmedor.yxrcw.Fragments.release.GraphicEquipment;
import com.dalmedor.yxrcw.Fragments.release.GraphicSoftware;
import com.dalmedor.yxrcw.Fragments.release.NewsFragment;
import com.dalmedor.yxrcw.Fragments.release.Release_Post_Fragment;
import com.dalmedor.yxrcw.Fragments.release.Release_apply_Fragment;
import com.dalmedor.yxrcw.Fragments.release.Shop_transfer_Fragment;
import com.dalmedor.yxrcw.Fragments.tab.ApplyJobFragment;
import com.dalmedor.yxrcw.Fragments.tab.EmployFragment;
import com.dalmedor.yxrcw.Fragments.tab.IndexFragment;
import com.dalmedor.yxrcw.Fragments.tab.UserFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.bottom.BaseBottomFragment;
import com.dalmedor.yxrcw.base.bottom.BaseBottomItemFragment;
import com.dalmedor.yxrcw.base.bottom.BottomTabEntry;
import com.dalmedor.yxrcw.base.bottom.ItemBuilder;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;

import java.util.LinkedHashMap;

/**
 * 首页
 */
public class MainFragment extends BaseBottomFragment {

    /**
     * Log tag for every LoggerUtils call in this class, including the network callbacks.
     */
    private static final String TAG = "MainFragment";

    /**
     * Index 0 is the first entry put into the map in setItems, the IndexFragment home tab.
     */
    @Override
    public int setIndexFragment() {
        return 0;
    }

    @Override
    public LinkedHashMap<BottomTabEntry, BaseBottomItemFragment> setItems(ItemBuilder builder) {
        // A LinkedHashMap keeps insertion order, so the positions onTabClick checks follow the put
        // order below: 0 home, 1 job seeking, 2 publish, 3 recruiting, 4 user.
        LinkedHashMap<BottomTabEntry, BaseBottomItemFragment> items = new LinkedHashMap<>();
        items.put(new BottomTabEntry("{icon-house 24sp}\n首页", getResources().getColor(R.color.select_tab), getResources().getColor(R.color.light_blue), true), new IndexFragment());
        items.put(new BottomTabEntry("{icon-notes 24sp}\n求职",getResources().getColor(R.color.select_tab), getResources().getColor(R.color.light_blue), true), new ApplyJobFragment());
        // Unlike the other four entries, this one passes the same color twice and false as its
        // last argument. Its fragment is a second IndexFragment instance, and taps on position 2
        // open the publish popup in onTabClick.
        items.put(new BottomTabEntry("{icon-add 24sp #2565eb}\n发布",getResources().getColor(R.color.light_blue), getResources().getColor(R.color.light_blue), false), new IndexFragment());
        items.put(new BottomTabEntry("{icon-employ 24sp}\n招聘",getResources().getColor(R.color.select_tab),getResources().getColor(R.color.light_blue), true), new EmployFragment());
        items.put(new BottomTabEntry("{icon-user 24sp}\n我的",getResources().getColor(R.color.select_tab),getResources().getColor(R.color.light_blue), true), new UserFragment());
        // The built map is the result handed back to the base class. Reordering the puts above
        // changes which positions onTabClick treats as publish and user.
        return builder.addItems(items).build();
    }

    /**
     * super.onTabClick runs first. Only positions 2 and 4 get extra handling here.
     */
    @Override
    public void onTabClick(View view,int position) {
        super.onTabClick(view,position);
        if(position == 2){
            openPopupWindow(view);
        }else if(position == 4){

           // Looks up the UserFragment child already added by the base class and asks it to reload
           // its data on every tap of the user tab.
           UserFragment fragment = findChildFragment(UserFragment.class);
             LoggerUtils.d(TAG,fragment);
             fragment.initData();

        }
    }

    /**
     * Request codes 101 and 102 share one handler. On RESULT_OK the "path" string is passed to
     * refreshHeader, but only if the top child is the UserFragment; otherwise the path is only
     * logged.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        switch (requestCode){
            case 101:
            case 102:
            if (resultCode == RESULT_OK) {
                String path = data.getString("path");
                LoggerUtils.d(TAG, path);
                if(getTopChildFragment() instanceof UserFragment){
                    ((UserFragment) getTopChildFragment()).refreshHeader(path);
                }
            }
            break;
        }
    }

    /**
     * Holds whichever popup was opened last. initVipTipsDialog reassigns it, so every button
     * listener dismisses the popup current at the time of the click.
     */
    private PopupWindow mPopWindow;
    private String token;

    /**
     * Builds a new popup on every publish tap and overwrites mPopWindow. The token is read here,
     * so the tvPublishRecruit request uses the token that was stored when the popup opened.
     */
    private void openPopupWindow(final View view) {
        token = SharedPrefrenceUtils.getString(getBaseActivity(), "token", "");

        // The layout is inflated without a parent; its size comes from the WRAP_CONTENT values
        // given to the PopupWindow below.
        View contentview = LayoutInflater.from(view.getContext()).inflate(R.layout.popup5, null);

        mPopWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(null);
        // Focusable and outside-touchable let the popup close without a button press as well.
        // Every dismissal, however it happens, goes through the listener set below.
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        // Centered in the window that holds the tapped tab view, with no offset.
        mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Puts the window alpha back to 1 however the popup closes, undoing the 0.5 set just
        // after.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        //窗口背景变暗
        darkenBackgroud(0.5f);

        TextView tvDevice, tvNews, tvIdle, tvSoftware,
                tvEducation, tvShopTransfer, tvPublishApply, tvPublishRecruit;
        // 获取按钮
        tvDevice = contentview.findViewById(R.id.pop_financia0);
        tvNews = contentview.findViewById(R.id.pop_financial);
        tvIdle = contentview.findViewById(R.id.pop_financia2);
        tvSoftware = contentview.findViewById(R.id.pop_financia3);
        tvEducation = contentview.findViewById(R.id.pop_financia4);
        tvShopTransfer = contentview.findViewById(R.id.pop_financia5);
        tvPublishApply = contentview.findViewById(R.id.pop_financia6);
        tvPublishRecruit = contentview.findViewById(R.id.pop_financia7);
        // Each button follows the same order: restore alpha, dismiss, then start its target
        // fragment through the base activity. The dismiss listener sets alpha 1 a second time.
        tvDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new GraphicEquipment());
            }
        });
        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new NewsFragment());

            }
        });
        tvIdle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new CityOfIdle());
            }
        });
        tvSoftware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new GraphicSoftware());
            }
        });
        tvEducation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new EducationTraining());
            }
        });
        tvShopTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new Shop_transfer_Fragment());

            }
        });
        tvPublishApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new Release_apply_Fragment());

            }
        });

        // This button does not navigate directly. It posts the stored token with an empty resumeId
        // and decides where to go from the reply.
        tvPublishRecruit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", token);
                jsonObject.put("resumeId", "");

                RequestClass.postRecuitmentFormData(jsonObject.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        LoggerUtils.d(TAG, data);
                        // Shadows the request object of the same name; from here on it refers to
                        // the parsed reply.
                        JSONObject jsonObject = JSON.parseObject(data);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("message");
                        // Only code "200" leads anywhere. Any other code leaves the user on the
                        // current screen with nothing shown; a failure shows a network error.
                        if (code.equals("200")) {
                            // Only "1" opens the post form. Any other orderValid value, when code
                            // is "200", shows the VIP prompt instead.
                            String orderValid = jsonObject.getString("orderValid");
                            if(orderValid.equals("1")){
                                getBaseActivity().start(new Release_Post_Fragment());
                            }else {
                                // anchor to the tab view, the popup content is already detached here
                                initVipTipsDialog(view);
                            }

                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LoggerUtils.d(TAG, e);
                        Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

    }

    /**
     * Builds a second centered popup in the same way as the publish menu, including the dimming
     * and the restore on dismiss. Cancel (qx) just closes it; confirm (qd) opens VIP_Fragment.
     */
    private void initVipTipsDialog(View view) {
        View contentview = LayoutInflater.from(getBaseActivity()).inflate(R.layout.dialog_vip_tips, null);
        // Reassigning the shared field makes the cancel and confirm listeners below dismiss this
        // prompt; the publish popup was already dismissed before the request was sent.
        mPopWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        //窗口背景变暗
        darkenBackgroud(0.5f);

        TextView yes, no,phoneNum;

        no = contentview.findViewById(R.id.qx);
        yes = contentview.findViewById(R.id.qd);
        phoneNum = contentview.findViewById(R.id.phoneNum);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is started before the popup is dismissed; the dismiss listener then
                // restores the window alpha.
                getBaseActivity().start(new VIP_Fragment());
                mPopWindow.dismiss();

            }
        });
    }

    //背景调暗
    private void darkenBackgroud(Float alpha){
        // lp.alpha is the opacity of the whole activity window, so 0.5 makes it half transparent
        // behind the popup and 1 makes it fully opaque again. Changes to lp take effect only when
        // setAttributes is called below. FLAG_DIM_BEHIND is added on every call and never cleared
        // here.
        WindowManager.LayoutParams lp =getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }
}
