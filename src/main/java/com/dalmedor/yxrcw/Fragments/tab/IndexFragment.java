/*
 * Hosts the home tab. It loads IndexTabFragment into the inner container, passes typed keywords to
 * that child's search, and opens a publish menu popup. Each menu entry restores the window's
 * brightness, closes the popup and starts a publish screen through the base activity. The
 * recruitment entry first posts the stored token to the server and then opens either the
 * recruitment screen or a second popup offering VIP. Both popups share mPopWindow and dim the
 * activity window to half alpha while shown, restoring full alpha on dismiss.
 */
package com.dalmedor.yxrcw.Fragments.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.IndexTabFragment;
import com.dalmedor.yxrcw.Fragments.VIP_Fragment;
import com.dalmedor.yxrcw.Fragments.release.CityOfIdle;
import com.dalmedor.yxrcw.Fragments.release.EducationTraining;
import com.dalmedor.yxrcw.Fragments.release.GraphicEquipment;
import com.dalmedor.yxrcw.Fragments.release.GraphicSoftware;
import com.dalmedor.yxrcw.Fragments.release.NewsFragment;
import com.dalmedor.yxrcw.Fragments.release.Release_Post_Fragment;
import com.dalmedor.yxrcw.Fragments.release.Release_apply_Fragment;
import com.dalmedor.yxrcw.Fragments.release.Shop_transfer_Fragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.bottom.BaseBottomItemFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;

/**
 * 首页生成的fragment
 */
public class IndexFragment extends BaseBottomItemFragment {
    private FrameLayout mFlInnerContainer;
    private AppCompatTextView mTvSearch;
    private EditText mEtKeywords;
    private AppCompatTextView mTvPublish;
    /**
     * Holds whichever popup was created last. initVipTipsDialog overwrites it, so the cancel and
     * confirm handlers there dismiss the VIP popup, not the publish menu.
     */
    private PopupWindow mPopWindow;
    /**
     * Read only once, in onBindView, from the "token" preference with an empty default. A token
     * saved after the view is bound is not sent until onBindView runs again.
     */
    private String token = "";
    private static final String TAG = "IndexFragment";

    @Override
    public Object setLayout() {
        return R.layout.fragment_index;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mFlInnerContainer = rootView.findViewById(R.id.fl_inner_container);
        mTvPublish = rootView.findViewById(R.id.tv_publish);
        mTvSearch = rootView.findViewById(R.id.tv_search);
        mEtKeywords = rootView.findViewById(R.id.et_keywords);
        // The search handler looks this child up by class, so the container must keep holding an
        // IndexTabFragment for search to work.
        loadRootFragment(R.id.fl_inner_container, new IndexTabFragment());
        token = SharedPrefrenceUtils.getString(getBaseActivity(), "token", "");

        //点击发布
        mTvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopupWindow(v);
            }
        });

        //搜索
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw editor text is passed unchanged, so an empty box searches with an empty
                // string.
                String keywords = mEtKeywords.getText().toString();
                IndexTabFragment indexTabFragment = findChildFragment(IndexTabFragment.class);
                indexTabFragment.toSearch(keywords);
            }
        });
    }

    /**
     * 点击发布,显示发布选项popWindow
     */
    private void openPopupWindow(View v) {
        // Inflated with no parent, so the size comes from the WRAP_CONTENT values given to the
        // PopupWindow below.
        View popView = LayoutInflater.from(v.getContext()).inflate(R.layout.popup5,null);

        mPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(null);
        // Focusable plus outside-touchable lets a touch outside the popup or the back key close
        // it, which runs the dismiss listener and undims the window.
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        // Registered after showAtLocation, but it still fires on any later dismissal, whether from
        // a menu click or an outside touch.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        // 设置背景的透明度

        //设置黑背景
        darkenBackgroud(0.5f);

        // The eight entries below all follow one pattern: undim, dismiss, then start a screen.
        // Only the recruitment entry adds a server round trip before choosing its screen.
        TextView tvDevice = popView.findViewById(R.id.pop_financia0);
        TextView tvNews = popView.findViewById(R.id.pop_financial);
        TextView tvIdle = popView.findViewById(R.id.pop_financia2);
        TextView tvSoftware = popView.findViewById(R.id.pop_financia3);
        TextView tvEducation = popView.findViewById(R.id.pop_financia4);
        TextView tvShopTransfer = popView.findViewById(R.id.pop_financia5);
        TextView tvPublishApply = popView.findViewById(R.id.pop_financia6);
        TextView tvPublishRecruit = popView.findViewById(R.id.pop_financia7);
        //设备转让发布
        tvDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener also sets alpha back to 1f, so the window is undimmed
                // twice. The explicit call only makes the undim happen before the new screen
                // starts.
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
        //空闲城市发布
        tvIdle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        //教育培训发布
        tvEducation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new EducationTraining());
            }
        });
        //店铺转让发布
        tvShopTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new Shop_transfer_Fragment());
            }
        });
        //求购服务信息发布
        tvPublishApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new Release_apply_Fragment());
            }
        });
        //发布招聘
        tvPublishRecruit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                //发送一条识别是否vip的请求
                JSONObject jsonObject = new JSONObject();
                // The body carries the saved token, which is empty if none was stored, and an
                // empty resumeId.
                jsonObject.put("token", token);
                jsonObject.put("resumeId", "");
                // The reply arrives after the menu has already been dismissed, so the chosen
                // screen or the VIP popup appears once the request completes.
                RequestClass.postRecuitmentFormData(jsonObject.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LoggerUtils.d(TAG, result);
                        JSONObject resultJson = JSON.parseObject(result);
                        String code = resultJson.getString("code");
                        String message = resultJson.getString("message");
                        // Only code "200" gets past this check. Any other code leaves the user with
                        // the menu closed and nothing else shown; a failure shows a network error.
                        if (code.equals("200")) {
                            String vipJudgement = resultJson.getString("orderValid");
                            // An "orderValid" of "1" opens the recruitment form. Any other value
                            // shows the VIP tips popup, anchored on the dismissed menu's view.
                            if (vipJudgement.equals("1")) {
                                //进入发布招聘界面
                                getBaseActivity().start(new Release_Post_Fragment());
                            } else {
                                //弹出提示框
                                initVipTipsDialog(popView);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LoggerUtils.d(TAG, e);
                        // The failure path only logs the error and shows a short toast, leaving
                        // the user on the home tab.
                        Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 显示非vip会员功能
     */
    private void initVipTipsDialog(View v) {
        // v serves only as the anchor for showAtLocation, and the popup is centred on its window.
        View popView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.dialog_vip_tips,null);
        mPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        // Replaces the reference in mPopWindow. From here on every mPopWindow call in this class
        // acts on this dialog.
        mPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        // 设置背景的透明度

        //设置黑背景
        darkenBackgroud(0.5f);

        TextView tv_qx = popView.findViewById(R.id.qx);
        TextView tv_qd = popView.findViewById(R.id.qd);
        TextView phoneNum = popView.findViewById(R.id.phoneNum);

        //点击取消
        tv_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing triggers the listener above, which restores full alpha, so cancel
                // needs no explicit undim.
                mPopWindow.dismiss();
            }
        });

        //点击确定
        tv_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP screen is started before the dismiss, and the window is undimmed through
                // the dismiss listener.
                getBaseActivity().start(new VIP_Fragment());
                mPopWindow.dismiss();
            }
        });

    }

    /**
     * Changes the alpha of the whole activity window, so 0.5f dims the screen behind the popup and
     * 1f restores it. FLAG_DIM_BEHIND is added on every call, including the restore, and the boxed
     * Float is unboxed into lp.alpha.
     */
    private void darkenBackgroud(Float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }
}
