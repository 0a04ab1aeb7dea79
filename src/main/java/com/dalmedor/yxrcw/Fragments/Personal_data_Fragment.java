/*
 * Loads and edits the signed-in user's profile. onBindView posts the stored token and fills the
 * name, contact, introduction, gender, birthday and avatar views from the reply. Gender is changed
 * through a popup, birthday through a date picker, and the avatar by picking a photo, which is
 * base64-encoded and uploaded at once, with the returned server path kept in mpath. Saving posts
 * every field plus an image path, then returns that path to the previous fragment as a RESULT_OK
 * result and pops. What the save sends as "img" depends on whether the profile load and an upload
 * have completed.
 */
package com.dalmedor.yxrcw.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.other.CircleImageView;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.PhotoUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.necer.calendar.Miui9Calendar;
import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Personal_data_Fragment extends YXFragment implements View.OnClickListener {
    private Button mbutton_xg;
    private Miui9Calendar miui9Calendar;
    private ImageView mReturn;
    private ImageView mxb2;
    private ImageView mIvBirthday;
    private static final String TAG = "Personal_data_Fragment";
    private TextView mxb;
    private TextView mdh;
    private EditText mname;
    private EditText mqq;
    private EditText mweixin;
    private EditText mphone;
    private EditText mmail;
    private EditText mintroduce;
    private RelativeLayout mRlImage;
    private CircleImageView mtx;
    /**
     * Default date parts, overwritten by getTime each time the date picker confirms a date.
     */
    private String year = "2019";
    private String month = "05";
    private String day = "3";
    private List<LocalMedia> head;
    /**
     * One shared request configuration that caches all image versions on disk and shows images
     * without a fade; each load adds centerCrop and the no_image placeholder.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();
    /**
     * Set only after a photo is picked; whether it is empty decides if the save reuses the loaded
     * photo URL or the uploaded path.
     */
    private String base64Img;
    private PopupWindow mPopWindow;
    private String token;
    /**
     * The avatar URL from the profile load; the save strips RequestClass.HOST from it to get a
     * path.
     */
    private String photo;
    private String mphoto;
    private String srphone;
    private String srmail;
    private String srqq;
    private String srweixin;
    private String srname;
    private String srintroduce;
    /**
     * The image path sent as "img" and passed back as the fragment result; set by a successful
     * upload, or by the save from photo when no new image was picked.
     */
    private String mpath;
    private TextView mTvSave;

    @Override
    public Object setLayout() {
        return R.layout.fragment_personal_data;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mReturn = rootView.findViewById(R.id.return1);
        mxb2 = rootView.findViewById(R.id.xb2);
        mIvBirthday = rootView.findViewById(R.id.tv_yeara);
        mtx = rootView.findViewById(R.id.tx);

        mxb = rootView.findViewById(R.id.xb);
        mdh = rootView.findViewById(R.id.dh);
        mbutton_xg = rootView.findViewById(R.id.button_xg);
        miui9Calendar = rootView.findViewById(R.id.miui9Calendar);
        mname = rootView.findViewById(R.id.name);
        mqq = rootView.findViewById(R.id.qq);
        mweixin = rootView.findViewById(R.id.weixin);
        mphone = rootView.findViewById(R.id.phone);
        mmail = rootView.findViewById(R.id.mail);
        mintroduce = rootView.findViewById(R.id.introduce);
        mRlImage = rootView.findViewById(R.id.rl_image);
        mTvSave = rootView.findViewById(R.id.tv_save);
        mReturn.setOnClickListener(this);
        mxb2.setOnClickListener(this);
        mIvBirthday.setOnClickListener(this);
        mbutton_xg.setOnClickListener(this);
        mRlImage.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        // Read before the profile request is built, since the request body copies it.
        token = SharedPrefrenceUtils.getString(getBaseActivity(), "token", null);
        JSONObject object = new JSONObject();
        object.put("token", token);
        RequestClass.postPersonal(object.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String json) {

                JSONObject object = JSON.parseObject(json);
                final String code = object.getString("code");
                final String message = object.getString("message");
                if (code.equals("200")) {
                    JSONObject jsonObject = object.getJSONObject("data");
                    String smail = jsonObject.getString("mail");
                    String sphone = jsonObject.getString("phone");
                    String sweixin = jsonObject.getString("weixin");
                    String sname = jsonObject.getString("nickname");
                    String sintroduce = jsonObject.getString("introduce");
                    String sgender = jsonObject.getString("gender");
                    String sbirthDay = jsonObject.getString("birthDay");
                    photo = jsonObject.getString("photo");
                    String sqq = jsonObject.getString("qq");

                    mname.setText(sname);
                    mqq.setText(sqq);
                    mweixin.setText(sweixin);
                    mphone.setText(sphone);
                    mmail.setText(smail);
                    mintroduce.setText(sintroduce);
                    // Gender "0" is shown as 男 (male) and any other value as 女 (female); the save
                    // maps the text back to a code.
                    if (sgender.equals("0")) {
                        mxb.setText("男");
                    } else {
                        mxb.setText("女");
                    }
                    mdh.setText(sbirthDay);

                    // Loads the avatar from the returned URL, showing the no_image drawable until
                    // it arrives.
                    Glide.with(getBaseActivity())
                            .load(photo)
                            .apply(IMAGE_OPTIONS.centerCrop()
                                    .placeholder(R.drawable.no_image))
                            .into(mtx);
                } else {
                    Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Exception e) {
                // Any transport failure shows 网络错误 ("network error") and leaves the fields empty.
                Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return1:
                pop();
                break;
            case R.id.xb2:
                openPopupWindow(v);
                break;
            case R.id.tv_yeara:
                // The calendar listener is attached on each tap, and its date changes also write
                // to the birthday text, unpadded, such as 2019-5-3. The picker opened next writes
                // padded text through getTime, such as 2019-05-03.
                miui9Calendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {

                    @Override
                    public void onCalendarDateChanged(NDate date, boolean isClick) {
                        mdh.setText(date.localDate.getYear() + "-" + date.localDate.getMonthOfYear() + "-" + date.localDate.getDayOfMonth());
                    }

                    @Override
                    public void onCalendarStateChanged(boolean isMonthSate) {

                    }
                });
                showDate();
                break;

            // Both the button and the save text run the same save request.
            case R.id.button_xg:
            case R.id.tv_save:

                // Only the exact text 男 maps to "0"; anything else maps to "1", including the "女 "
                // with a trailing space that the popup sets.
                String gender;
                if (mxb.getText().toString().equals("男")) {
                    gender = "0";
                } else {
                    gender = "1";
                }
                srname = mname.getText().toString();
                srqq = mqq.getText().toString();
                srweixin = mweixin.getText().toString();
                srphone = mphone.getText().toString();
                srmail = mmail.getText().toString();
                srintroduce = mintroduce.getText().toString();

                JSONObject object = new JSONObject();
                // When no new avatar was picked, the loaded photo URL is reused as the image path,
                // with the host prefix stripped so only the remaining path is sent. Before a profile
                // has loaded there is none, and no img is sent.
                if (TextUtils.isEmpty(base64Img)) {
                    photo = photo == null ? null : photo.replaceAll(RequestClass.HOST, "");
                    mpath = photo;
                    object.put("img", mpath);
                } else {
                    object.put("img", mpath);
                }

                object.put("token", token);
                object.put("phone", srphone);
                object.put("mail", srmail);
                object.put("weixin", srweixin);
                object.put("qq", srqq);
                object.put("nickname", srname);
                object.put("gender", gender);
                // Sends the displayed birthday text, so its format depends on which picker last
                // set it.
                object.put("birthDay", mdh.getText());
                object.put("introduce", srintroduce);
                RequestClass.postPersonal2(object.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String json) {


                        JSONObject object = JSON.parseObject(json);
                        final String code = object.getString("code");
                        final String message = object.getString("message");
                        if (code.equals("200")) {
                            Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                            Bundle bundle = new Bundle();
                            // Passes mpath back under "path" with RESULT_OK, then closes this
                            // screen.
                            bundle.putString("path",mpath);
                            setFragmentResult(Activity.RESULT_OK, bundle);
                            pop();

                        } else {
                            Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.rl_image:
                // Opens the photo picker; the chosen image comes back through onActivityResult.
                PhotoUtils.selectSinglePhoto(this, 1, 1);
                break;
            default:
                break;
        }
    }


    /**
     * Opens a picker showing only year, month and day; the six flags are year, month, day, hour,
     * minute and second. On confirm, the getTime text goes into the birthday view.
     */
    private void showDate() {

        TimePickerView pvTime = new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String time = getTime(date);
                mdh.setText(time);

            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .isCenterLabel(false)
                .build();
        pvTime.show();
    }

    /**
     * Formats the date as yyyy-MM-dd and also stores its parts; 3 May 2019 gives "2019-05-03",
     * with year "2019", month "05" and day "03".
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy");
        SimpleDateFormat format2 = new SimpleDateFormat("MM");
        SimpleDateFormat format3 = new SimpleDateFormat("dd");
        year = format1.format(date).toString();
        month = format2.format(date).toString();
        day = format3.format(date).toString();
        return format.format(date);
    }

    /**
     * Shows the gender popup centred over the window and dims the window to half opacity. Being
     * focusable and outside-touchable lets a tap outside close it, and the dismiss listener then
     * restores full opacity.
     */
    private void openPopupWindow(View v) {
        View contentView = LayoutInflater.from(v.getContext()).inflate(R.layout.popup3, null);
        mPopWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(null);

        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        darkenBackgroud(0.5f);
        // The first view sets male, the second female.
        TextView popMale = contentView.findViewById(R.id.pop_financia0);
        TextView popFemale = contentView.findViewById(R.id.pop_financial);


        popMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mxb.setText("男");
                // Restores opacity before dismissing; dismissing also runs the dismiss listener,
                // which sets it to 1 again.
                darkenBackgroud(1f);
                mPopWindow.dismiss();
            }
        });
        popFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mxb.setText("女 ");
                darkenBackgroud(1f);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window: 0.5 dims it behind the popup and 1 restores
     * it.
     */
    private void darkenBackgroud(Float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a completed pick from the picker; a cancel leaves base64Img, mpath and the
        // avatar unchanged.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            head = PictureSelector.obtainMultipleResult(data);
            // Uses the compressed file of the first selected image. base64Img is set before the
            // upload, so a later save takes the uploaded-path branch even if this upload fails.
            base64Img = PhotoUtils.fileToBase64(head.get(0).getCompressPath());

            LoggerUtils.d(TAG, base64Img);

            uploadImages(base64Img);
        }
    }

    /**
     * Posts the base64 image with obj "resume" and type "image". On "200" it parses annexJson, a
     * JSON string nested inside the reply, and keeps its "path" in mpath. It then shows the avatar
     * from the local base64 data instead of downloading it; any other code shows the message and
     * leaves mpath as it was.
     */
    private void uploadImages(String base64) {

        JSONObject object = new JSONObject();
        object.put("obj", "resume");
        object.put("type", "image");
        object.put("annex", base64);

        RequestClass.postUploadImage(object.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String json) {

                JSONObject object = JSON.parseObject(json);
                final String code = object.getString("code");
                final String message = object.getString("message");
                if (!"200".equals(code)) {
                    Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject object1 = JSON.parseObject(object.getString("annexJson"));
                mpath = object1.getString("path");
                Glide.with(getBaseActivity())
                        .load("data:image/png;base64," + base64)
                        .apply(IMAGE_OPTIONS.centerCrop()
                                .placeholder(R.drawable.no_image))
                        .into(mtx);
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
