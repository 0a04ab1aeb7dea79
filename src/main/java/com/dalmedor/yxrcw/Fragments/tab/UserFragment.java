/*
 * Runs the signed-in user's personal center tab. onBindView looks up the profile and menu views,
 * registers this fragment as their shared click listener and reads the saved login token. initData
 * sends that token in two requests: one fills the name, sex icon, VIP state and message badge, and
 * the other loads the avatar. onClick routes each menu view by id to another screen, to a server
 * check, or to one of four centered popups that all share the mPopWindow field and dim the window
 * while open. onBindView must run before initData or onClick, because both rely on the views and
 * the token it sets.
 */
package com.dalmedor.yxrcw.Fragments.tab;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.About_us_Fragment;
import com.dalmedor.yxrcw.Fragments.Help_center_Fragment;
import com.dalmedor.yxrcw.Fragments.LoginFragment;
import com.dalmedor.yxrcw.Fragments.ModifyFragment;
import com.dalmedor.yxrcw.Fragments.Pay_Fragment;
import com.dalmedor.yxrcw.Fragments.Personal_data_Fragment;
import com.dalmedor.yxrcw.Fragments.SettingFragment;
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
import com.dalmedor.yxrcw.other.CircleImageView;
import com.dalmedor.yxrcw.tabdome.fag.MyPublishFragment;
import com.dalmedor.yxrcw.tabdome.tab.Management;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;

public class UserFragment extends BaseBottomItemFragment implements View.OnClickListener {

    private final static String TAG = "UserFragment";
    /**
     * Holds whichever popup was opened last. Each open method replaces it, and the buttons inside
     * a popup dismiss it through this field, so only the most recent popup is reached.
     */
    private PopupWindow mPopWindow;
    private String  name;
    private String sex;
    /**
     * Set once in onBindView. A token saved after that point is not picked up until the view is
     * bound again.
     */
    private String token=null;
    private String lookResumeOrder;
    private String lookJobsOrder;
    /**
     * Request codes passed with startForResult so a returned result can be told apart: 101 for the
     * settings screen and 102 for the personal data screen.
     */
    private static final int REQUEST_SETTING = 101;
    private static final int REQUEST_MODIFY_DATA = 102;
    private Context mContext;
    /**
     * Shared Glide options: both source and resized images are cached on disk and the fade-in is
     * skipped, so a repeated avatar load can come from disk without animation.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();
    private IconTextView settingsIcon;
    private CircleImageView mAvatar;
    private TextView mname;
    private ImageView sexIcon;
    private IconTextView vipIcon;
    private TextView mvip;
    private IconTextView openVipButton;
    private LinearLayout publishInfoButton;
    private LinearLayout releasePostButton;
    private LinearLayout releaseApplyButton;
    private LinearLayout mwithdrawal_record;
    private LinearLayout paidListButton;
    private LinearLayout myPublishButton;
    private LinearLayout logoutButton;
    private LinearLayout manageButton;
    private LinearLayout contactServiceButton;
    private LinearLayout aboutUsButton;
    private LinearLayout helpCenterButton;
    private LinearLayout changePasswordButton;
    /**
     * Customer service number taken from the "lxkf" field of the user response. It stays null
     * until that request succeeds, and the contact popup shows and dials whatever it holds at that
     * moment.
     */
    private String contactPhone;
    /**
     * Unread message badge. initData hides it when the count is zero or below and caps its text at
     * "99+".
     */
    private TextView mTvMessageCount;

    @Override
    public Object setLayout() {
        return R.layout.fragment_personal_center;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // Kept for the toasts in the user-info callback, which runs later, once that request
        // returns.
        mContext = rootView.getContext();
        mAvatar = rootView.findViewById(R.id.loc);
        mname = rootView.findViewById(R.id.name);
        sexIcon = rootView.findViewById(R.id.bs);
        vipIcon = rootView.findViewById(R.id.hy);
        mvip = rootView.findViewById(R.id.vip);
        settingsIcon = rootView.findViewById(R.id.sz);
        openVipButton = rootView.findViewById(R.id.kthy);
        publishInfoButton = rootView.findViewById(R.id.xxfb);
        releasePostButton = rootView.findViewById(R.id.fbzp);
        releaseApplyButton = rootView.findViewById(R.id.fbqz);
        paidListButton = rootView.findViewById(R.id.wzfd);
        myPublishButton = rootView.findViewById(R.id.wfbd);
        logoutButton = rootView.findViewById(R.id.wsqd);
        manageButton = rootView.findViewById(R.id.plgl);
        contactServiceButton = rootView.findViewById(R.id.lxkf);
        aboutUsButton = rootView.findViewById(R.id.gywm);
        helpCenterButton = rootView.findViewById(R.id.bzzx);
        changePasswordButton = rootView.findViewById(R.id.xgmm);
        mTvMessageCount = rootView.findViewById(R.id.tv_message_count);

        // Every bound control shares this fragment's onClick, which tells them apart by view id. A
        // new menu entry therefore needs both a listener here and a case there.
        settingsIcon.setOnClickListener(this);
        openVipButton.setOnClickListener(this);
        publishInfoButton.setOnClickListener(this);
        releasePostButton.setOnClickListener(this);
        releaseApplyButton.setOnClickListener(this);
        paidListButton.setOnClickListener(this);
        myPublishButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);
        contactServiceButton.setOnClickListener(this);
        aboutUsButton.setOnClickListener(this);
        helpCenterButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        // Defaults to an empty string when no token was saved, and that value is sent as it is in
        // the requests of initData and of the job-post check.
        token = (String) SharedPrefrenceUtils.getString(getBaseActivity(), "token", "");// 得到token
    }


    @Override
    public void onClick(final View view) {
        // Ids without a matching case are ignored.
        switch (view.getId()){
            case R.id.sz:
                // Started for a result with REQUEST_SETTING instead of plain start, so the outcome
                // of the settings screen can come back to this fragment.
                getBaseActivity().startForResult(new SettingFragment(), REQUEST_SETTING);
                break;
            case R.id.kthy:
                VIP_Fragment vip_fragment=new VIP_Fragment();
                getBaseActivity().start(vip_fragment);
                break;
            case R.id.xxfb:
                openPopupWindow(view);
                break;
            case R.id.fbzp:
                // Before the job-post form opens, the server is asked whether the user still has a
                // valid order; the token is sent with an empty resumeId.
                JSONObject params = new JSONObject();
                params.put("token",token);
                params.put("resumeId","");
                RequestClass.postRecuitmentFormData(params.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        LoggerUtils.d(TAG, msg);
                        JSONObject jsonObject = JSON.parseObject(msg);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        // Only code "200" leads anywhere. If orderValid is "1" the form opens; any
                        // other value shows the VIP tips popup anchored on the clicked view, which
                        // is why view is final. Any other code is only logged.
                        if (code.equals("200")) {
                            if (jsonObject.getString("orderValid").equals("1")) {
                                getBaseActivity().start(new Release_Post_Fragment());
                            } else {
                                initVipTipsDialog(view);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A network failure here is only logged, and the user sees nothing.
                        LoggerUtils.d(TAG, e);
                    }
                });
                break;
            case R.id.fbqz:
                getBaseActivity().start(new Release_apply_Fragment());
                break;
            case R.id.wzfd:
                getBaseActivity().start(new Pay_Fragment());
                break;
            case R.id.wfbd:
                getBaseActivity().start(new MyPublishFragment());
                break;
            case R.id.wsqd:
                // Logging out first asks for confirmation in a popup, and nothing is cleared until
                // its confirm button is pressed.
                openPopupWindow3(view);
                break;
            case R.id.bzzx:
                getBaseActivity().start(new Help_center_Fragment());
                break;
            case R.id.plgl:
                getBaseActivity().start(new Management());
                break;
            case R.id.lxkf:
                openPopupWindow2(view);
                break;
            case R.id.gywm:
                getBaseActivity().start(new About_us_Fragment());
                break;
            case R.id.xgmm:
                ModifyFragment modifyFragment=new ModifyFragment();
                Bundle bundle=new Bundle();
                // Passes "dl" = "1" to ModifyFragment as its argument bundle before it is started.
                bundle.putString("dl","1");
                modifyFragment.setArguments(bundle);
                getBaseActivity().start(modifyFragment);
                break;
            case R.id.loc:
                // Tapping the avatar opens the personal data screen for a result, tagged with
                // REQUEST_MODIFY_DATA.
                getBaseActivity().startForResult(new Personal_data_Fragment(), REQUEST_MODIFY_DATA);
                break;

        }
    }

    /**
     * Sends two independent requests with the same token. Their callbacks can arrive in either
     * order, and each updates only its own views. The first also caches sex, name, lookJobsOrder
     * and contactPhone in fields for later use by the popups.
     */
    public void initData() {
        JSONObject object = new JSONObject();
        object.put("token",token);
        RequestClass.postUser(object.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String msg) {
                LoggerUtils.d(TAG, msg);
                JSONObject jsonObject = JSON.parseObject(msg);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                if ("200".equals(code)) {
                    JSONObject dataItem = jsonObject.getJSONObject("data");
                    sex = dataItem.getString("sex");
                    name = dataItem.getString("name");
                    lookJobsOrder = dataItem.getString("lookJobsOrder");
                    contactPhone=dataItem.getString("lxkf");
                    String orderType=dataItem.getString("orderType");// 判断是否是vip图标
                    int total = dataItem.getIntValue("total"); // 消息数
                    // orderType is written to preferences before any view is touched, so readers
                    // of the "orderType" preference see the server's latest value.
                    SharedPrefrenceUtils.putString(getBaseActivity(), "orderType",orderType);// 储存是否是vip
                    mname.setText(name);
                    // Only the exact value "男" selects the male icon. Any other value, or none,
                    // selects the female one.
                    if ("男".equals(sex)) {
                        sexIcon.setImageDrawable(getResources().getDrawable(R.drawable.nan));
                    } else {
                        sexIcon.setImageDrawable(getResources().getDrawable(R.drawable.nv));
                    }
                    // For "0", the open-VIP button shows, the icon turns grey and lookJobsOrder is
                    // shown as it is. For "1", the button is hidden, the icon turns yellow and
                    // lookJobsOrder gets a label prefix. Any other value leaves these views as
                    // they were.
                    if (orderType.equals("0")) {
                        openVipButton.setVisibility(View.VISIBLE);
                        vipIcon.setTextColor(0xffafafaf);
                        mvip.setText(lookJobsOrder);
                    } else if (orderType.equals("1")) {
                        vipIcon.setTextColor(0xffffdc48);
                        openVipButton.setVisibility(View.GONE);
                        mvip.setText("VIP使用时间："+lookJobsOrder);
                    }
                    // How the badge is chosen: total 0 hides it, total 42 shows "42", and total
                    // 150 shows "99+". 100 is the first value that gets capped.
                    if(total<=0){
                        mTvMessageCount.setVisibility(View.GONE);
                        mTvMessageCount.setText(""+total);
                    }else if(total<100){
                        mTvMessageCount.setVisibility(View.VISIBLE);
                        mTvMessageCount.setText(""+total);
                    }else{
                        mTvMessageCount.setVisibility(View.VISIBLE);
                        mTvMessageCount.setText("99+");
                    }

                }else if("500".equals(code)){
                    // Code "500" shows the server's message. Any code other than "200" or "500"
                    // changes nothing.
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Every transport failure gets the same generic toast.
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        JSONObject params = new JSONObject();
        params.put("token", token);
        RequestClass.postPersonal(params.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String msg) {
                JSONObject jsonObject = JSON.parseObject(msg);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                LoggerUtils.d(TAG, msg);
                // Unlike refreshHeader, this loads the photo value exactly as returned, with no
                // host prefix.
                if (code.equals("200")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String photo = data.getString("photo");
                    LoggerUtils.d(TAG, photo);
                    // Glide.with the activity ties the load to the activity's lifecycle. The
                    // no_image placeholder shows until the photo arrives.
                    Glide.with(getBaseActivity())
                            .load(photo)
                            .apply(IMAGE_OPTIONS
                                    .centerCrop()
                                    .placeholder(R.drawable.no_image))
                            .into(mAvatar);
                } else {
                    Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the publish-category menu. Each of its six entries restores brightness, dismisses the
     * popup and then starts its own release screen.
     */
    private void openPopupWindow(View v){
        //利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(v.getContext());
        View view = inflater.inflate(R.layout.popup1, null);
        // Builds a wrap-content popup from popup1. It is focusable, so it takes touches and the
        // back key, and a touch outside it dismisses it.
        mPopWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //setFocusable（true）决定popup里面的控件是否能够获得焦点
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setFocusable(true);
        //点击外部可消失
        mPopWindow.setOutsideTouchable(true);

        // The popup is centered in the window of the tapped view. The dismiss listener is attached
        // right after, so however the popup closes (outside tap, back key or an entry's dismiss
        // call), full brightness comes back.
        mPopWindow.showAtLocation(v, Gravity.CENTER,0,0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        // Dims the window to half opacity while the popup is visible; the dismiss listener above
        // undoes this.
        darkenBackgroud(0.5f);
        //控件处理
        TextView tvDevice = view.findViewById(R.id.pop_financia0);
        TextView tvNews = view.findViewById(R.id.pop_financial);
        TextView tvIdle = view.findViewById(R.id.pop_financia2);
        TextView tvSoftware=view.findViewById(R.id.pop_financia3);
        TextView tvEducation=view.findViewById(R.id.pop_financia4);
        TextView tvShopTransfer=view.findViewById(R.id.pop_financia5);
        tvDevice.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brightness is restored before dismiss, and the dismiss listener then sets the
                // same value again, so the window ends at alpha 1 either way.
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new GraphicEquipment());
            }
        }));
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
    }
    /**
     * Contact popup: it shows contactPhone and offers cancel or dial, with the same dimming and
     * dismiss behaviour as the publish menu.
     */
    private void openPopupWindow2(View v){
        //利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View view = inflater.inflate(R.layout.popup2, null);
        mPopWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //setFocusable（true）决定popup里面的控件是否能够获得焦点
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setFocusable(true);
        //点击外部可消失
        mPopWindow.setOutsideTouchable(true);

        mPopWindow.showAtLocation(v, Gravity.CENTER,0,0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        darkenBackgroud(0.5f);
        //控件处理
        TextView cancelButton = view.findViewById(R.id.qx);
        TextView dialButton = view.findViewById(R.id.qd);
        TextView phoneNumText = view.findViewById(R.id.phoneNum);
        phoneNumText.setText(contactPhone);// 联系电话
        cancelButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        }));
        dialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer with "tel:" plus contactPhone filled in. It
                // does not place the call, so no call permission is involved.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contactPhone));
                startActivity(dialIntent);
                mPopWindow.dismiss();
            }
        });
    }
    /**
     * Logout confirmation popup; cancel only closes it.
     */
    private void openPopupWindow3(View v){
        //利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View view = inflater.inflate(R.layout.popup4, null);
        mPopWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //setFocusable（true）决定popup里面的控件是否能够获得焦点
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setFocusable(true);
        //点击外部可消失
        mPopWindow.setOutsideTouchable(true);

        mPopWindow.showAtLocation(v, Gravity.CENTER,0,0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        darkenBackgroud(0.5f);
        //控件处理
        TextView cancelButton = view.findViewById(R.id.qx);
        TextView confirmButton = view.findViewById(R.id.qd);

        cancelButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        }));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved token and memberId are emptied and the stored VIP state is reset to
                // "0" before the login screen opens, so whatever reads these preferences next
                // finds a signed-out state.
                SharedPrefrenceUtils.putString(getBaseActivity(), "token", "");
                SharedPrefrenceUtils.putString(getBaseActivity(), "memberId", "");
                // 退出是否是vip
                SharedPrefrenceUtils.putString(getBaseActivity(), "orderType","0");
                Toast.makeText(getBaseActivity(), "退出登录成功", Toast.LENGTH_SHORT).show();
                // LoginFragment is opened through startWithPop, and only then is the popup closed.
                getBaseActivity().startWithPop(new LoginFragment());
                mPopWindow.dismiss();
            }
        });
    }
    // 设置背景变暗
    private void darkenBackgroud(Float alpha){
        // Reads the host window's attributes, sets their alpha (0.5 dims, 1 restores) and adds
        // FLAG_DIM_BEHIND.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A change to lp only takes effect once it is written back with setAttributes.
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Shown when the job-post check reports no valid order. Upgrade opens VIP_Fragment and cancel
     * just closes it, with the same dimming as the other popups.
     */
    private void initVipTipsDialog(View view){
        //利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View popupView = inflater.inflate(R.layout.dialog_vip_tips, null);
        mPopWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //setFocusable（true）决定popup里面的控件是否能够获得焦点
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setFocusable(true);
        //点击外部可消失
        mPopWindow.setOutsideTouchable(true);

        mPopWindow.showAtLocation(view, Gravity.CENTER,0,0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        darkenBackgroud(0.5f);
        //控件处理
        TextView cancelButton = popupView.findViewById(R.id.qx);
        TextView upgrade = popupView.findViewById(R.id.qd);


        cancelButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();

            }
        }));
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP screen starts before the popup is dismissed, and the dismissal then
                // restores brightness through the listener.
                getBaseActivity().start(new VIP_Fragment());
                mPopWindow.dismiss();
            }
        });
    }
    /**
     * Reloads the avatar from a path relative to the server by prefixing RequestClass.HOST, so a
     * url of "/upload/a.jpg" loads HOST + "/upload/a.jpg". It uses the same cached options and
     * placeholder as initData.
     */
    public void refreshHeader(String url) {
        Glide.with(getBaseActivity())
                .load(RequestClass.HOST + url)
                .apply(IMAGE_OPTIONS
                        .centerCrop()
                        .placeholder(R.drawable.no_image))
                .into(mAvatar);
    }
}
