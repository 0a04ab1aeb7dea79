/*
 * Runs the form for publishing a new recruitment post or editing an existing one, identified by
 * the "data" argument. onBindView calls init, which looks up the views and wires the date pickers,
 * the image grid and both rich-text editors. It then calls initData, which posts the token and
 * resumeId, fills the form from the response and builds mFilterModelList from its filterList. Only
 * after that are the selector rows made clickable. Those rows open ConditionListFragment for a
 * result, and onFragmentResult stores the chosen ConditionModel. Picked photos return through
 * onActivityResult, where mCurrentUploadType routes them to the company-image upload chain or to
 * the editor that asked for them, and publishRecruitment validates every field before posting them
 * as JSON.
 */
package com.dalmedor.yxrcw.Fragments.release;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.ColorPicker;
import cn.qqtheme.framework.picker.DatePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.ConditionListFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.ImgListAdapter;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.model.ConditionModel;
import com.dalmedor.yxrcw.model.FilterModel;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.PhotoUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.dalmedor.yxrcw.widget.FlowLayout;
import com.dalmedor.yxrcw.widget.TagAdapter;
import com.dalmedor.yxrcw.widget.TagFlowLayout;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.rentenix.richedittext.RichEditText;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * A single onClick serves every view registered with this fragment and tells them apart by view
 * id.
 */
public class Release_Post_Fragment extends YXFragment implements View.OnClickListener{
    private static final String TAG = "Release_Post_Fragment";
    private RelativeLayout mRlSelectArea;
    private AppCompatTextView mTvSelectArea;
    private RelativeLayout mRlSelectPositionType;
    private TextView mTvSelectPositionType;
    private RelativeLayout mRlSelectSalary;
    private TextView mTvSelectSalary;
    private RelativeLayout mRlSelectExperience;
    private RelativeLayout mRlSelectEducation;
    private RelativeLayout mRlSelectSex;
    private TagFlowLayout mTflLabels;
    private RelativeLayout mRlStartTime;
    private TextView mTvStartTime;
    private RelativeLayout mRlEndTime;
    private TextView mTvEndTime;
    private EditText mEtCompanyName;
    private EditText mEtPositionName;
    private EditText mEtPositionSkill;
    private EditText mEtLinkName;
    private EditText mEtLinkPhone;
    private EditText mEtWx;
    private EditText mEtQq;
    private EditText mEtAddress;
    private RichEditText mRetJobDesc;
    private RichEditText mRetCompanyIntro;
    private Button mBtnPublishRecruitment;
    private RecyclerView mRvCompanyImgs;
    private ImgListAdapter mCompanyImgsAdapter;
    /**
     * Display sources for the image grid, one per image. After a pick each entry is a
     * "data:image/png;base64," URI, and after a load it is the record's image string. It shares
     * positions with mCompanyLocalMediaList.
     */
    private List<String> mCompanyImgList=new ArrayList<>();
    /**
     * Media entries used for the full-screen preview. The grid's item position is passed straight
     * in as the preview index, so this list must keep the grid's order.
     */
    private List<LocalMedia> mCompanyLocalMediaList=new ArrayList<>();
    private DatePicker mStartTimePicker;
    private DatePicker mEndTimePicker;
    private String mStartTimeStr;
    private TextView mTvSelectExperience;
    private TextView mTvSelectEducation;
    private TextView mTvSelectSex;
    private ImageView mReturn;
    /**
     * Filters built from the server's filterList, and null until initData succeeds.
     * toSelecteCondition opens positions 0 to 4 for the area, position type, salary, experience
     * and education rows, and position 5 supplies the label tags.
     */
    private List<MultiItemEntity> mFilterModelList;
    /**
     * Each mSelected*Model is null until the user picks a value or a loaded record supplies one.
     * publishRecruitment refuses to send while any of them is still null.
     */
    private ConditionModel mSelectedSalaryModel;
    private String mEndTimeStr;
    private ConditionModel mSelectedAreaModel;
    private ConditionModel mSelectedPositionTypeModel;
    private ConditionModel mSelectedExperienceModel;
    private ConditionModel mSelectedEducationModel;
    private ConditionModel mSelectedSexModel;
    /**
     * Rebuilt by the tag layout's OnSelectListener from the selected tag positions.
     * publishRecruitment joins the names into the comma-separated treatment value.
     */
    private ArrayList<MultiItemEntity> mSelectedLabelModelList=new ArrayList<>();
    /**
     * Created only when company images are picked, and dismissed by mHandler once the upload chain
     * reports UPLOAD_FINISH.
     */
    private KProgressHUD hud;
    /**
     * UPLOAD_FINISH is a Handler message code. The values 108 to 110 are stored in
     * mCurrentUploadType to say which control a picked photo belongs to.
     */
    public static final int UPLOAD_FINISH=107;
    public static final int UPLOAD_COMPANY_IMAGE=108;
    public static final int UPLOAD_COMPANY_INTRO =109;
    private static final int UPLOAD_JOB_DESC =110;
    /**
     * Server paths returned by successful company-image uploads, in upload order. Only entry 0 is
     * sent, after the host is stripped, as the "img" parameter.
     */
    private List<String> mUploadResultPathList=new ArrayList<>();
    private String token;
    /**
     * Starts empty and is set only when mUploadResultPathList has an entry. publishRecruitment
     * stops with a toast while it is empty.
     */
    private String img="";
    private JSONObject mParamsObj;
    /**
     * Record id taken from the "data" argument. Empty or null means a new post, and any other
     * value loads that record and sends it back on publish.
     */
    private String mResumeId;
    @Override
    public Object setLayout() {
        return R.layout.fragment_release_post;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mResumeId=getArguments().getString("data");
        init(rootView);
        initData();

    }
    /**
     * Binds the views and reads the token. Only the return button, the two date rows and the
     * publish button get click listeners here; the selector rows wait for initData.
     */
    private void init(View rootView) {
        mRlSelectArea =rootView.findViewById(R.id.rl_select_area);
        mTvSelectArea =rootView.findViewById(R.id.tv_select_area);

        mRlSelectPositionType =rootView.findViewById(R.id.rl_select_position_type);
        mTvSelectPositionType =rootView.findViewById(R.id.tv_select_position_type);

        mRlSelectSalary =rootView.findViewById(R.id.rl_select_salary);
        mTvSelectSalary =rootView.findViewById(R.id.tv_select_salary);

        mRlSelectExperience =rootView.findViewById(R.id.rl_select_experience);
        mTvSelectExperience =rootView.findViewById(R.id.tv_select_experience);

        mRlSelectEducation =rootView.findViewById(R.id.rl_select_education);
        mTvSelectEducation =rootView.findViewById(R.id.tv_select_education);

        mRlSelectSex =rootView.findViewById(R.id.rl_select_sex);
        mTvSelectSex =rootView.findViewById(R.id.tv_select_sex);

        mTflLabels =rootView.findViewById(R.id.tfl_labels);

        mRlStartTime =rootView.findViewById(R.id.rl_start_time);
        mTvStartTime =rootView.findViewById(R.id.tv_start_time);

        mRlEndTime =rootView.findViewById(R.id.rl_end_time);
        mTvEndTime =rootView.findViewById(R.id.tv_end_time);

        mEtCompanyName =rootView.findViewById(R.id.et_company_name);

        mEtPositionName =rootView.findViewById(R.id.et_position_name);

        mEtPositionSkill =rootView.findViewById(R.id.et_position_skill);

        mEtLinkName =rootView.findViewById(R.id.et_link_name);

        mEtLinkPhone =rootView.findViewById(R.id.et_link_phone);

        mEtWx =rootView.findViewById(R.id.et_wx);

        mEtQq =rootView.findViewById(R.id.et_qq);

        mEtAddress =rootView.findViewById(R.id.et_address);

        mRetJobDesc =rootView.findViewById(R.id.ret_job_desc);

        mRetCompanyIntro =rootView.findViewById(R.id.ret_company_intro);

        mBtnPublishRecruitment =rootView.findViewById(R.id.btn_publish_recruitment);


        mRvCompanyImgs =rootView.findViewById(R.id.rv_company_imgs);

        mReturn=rootView.findViewById(R.id.return1);

        // The empty-string default sends an empty token when none is stored.
        token=SharedPrefrenceUtils.getString(getBaseActivity(), "token","");

        mReturn.setOnClickListener(this);
        mRlStartTime.setOnClickListener(this);
        mRlEndTime.setOnClickListener(this);
        mBtnPublishRecruitment.setOnClickListener(this);


        // Both date pickers are set up the same way. Each callback stores "year-month-day" built
        // from the picker's strings, shows it, and reselects it, so reopening the picker starts at
        // the last choice.
        mStartTimePicker=new DatePicker(getBaseActivity());
        mStartTimePicker.setCanceledOnTouchOutside(true);
        mStartTimePicker. setUseWeight(true);
        mStartTimePicker.setTopPadding(DimenUtil.dp2px(getBaseActivity(), 10));
        mStartTimePicker. setResetWhileWheel(false);
        mStartTimePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The parts are joined exactly as the picker delivers them. Any zero padding
                // therefore comes from the picker, and this string is sent unchanged as startTime.
                mStartTimeStr=year+"-"+month+"-"+day;
                mTvStartTime.setText(mStartTimeStr);

                // Integer.parseInt needs purely numeric year, month and day strings, otherwise it
                // throws NumberFormatException.
                mStartTimePicker.setSelectedItem(Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day));
            }
        });
        mEndTimePicker=new DatePicker(getBaseActivity());
        mEndTimePicker.setCanceledOnTouchOutside(true);
        mEndTimePicker. setUseWeight(true);
        mEndTimePicker.setTopPadding(DimenUtil.dp2px(getBaseActivity(), 10));
        mEndTimePicker. setResetWhileWheel(false);
        mEndTimePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Same format as the start time. The value is sent as endTime.
                mEndTimeStr=year+"-"+month+"-"+day;
                mTvEndTime.setText(mEndTimeStr);

                mEndTimePicker.setSelectedItem(Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day));
            }
        });

        // The company images are laid out three to a row.
        mRvCompanyImgs.setLayoutManager(new GridLayoutManager(getContext(),3));
        // The alpha byte of "#00f2f2f2" is 00, so the 5dp gaps between cells are fully
        // transparent.
        mRvCompanyImgs.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"), DimenUtil.dp2px(getBaseActivity(),5),true));
        // The adapter gets the current list instance. Later code assigns new lists to
        // mCompanyImgList, which is why the adapter is refreshed through setDatas.
        mCompanyImgsAdapter=new ImgListAdapter(getBaseActivity(), mCompanyImgList);
        mRvCompanyImgs.setAdapter(mCompanyImgsAdapter);


        mCompanyImgsAdapter.setOnItemClickListener(new ImgListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                //查看图片
                PictureSelector.create(Release_Post_Fragment.this)
                        .themeStyle(R.style.picture_default_style)
                        .openExternalPreview(pos, mCompanyLocalMediaList);
            }

            @Override
            public void onAddImage() {
                LoggerUtils.d(TAG,"选择相册");
                // The type is set before the picker opens because onActivityResult reads it to
                // decide where the result goes.
                mCurrentUploadType = UPLOAD_COMPANY_IMAGE;

                PhotoUtils.selectSinglePhoto(Release_Post_Fragment.this,
                        13,
                        10);
            }

            @Override
            public void onDeleteImage(int pos) {
                // The same position is removed from the display list, the preview list and the
                // uploaded-path list before the grid is told which item left.
                mCompanyImgList.remove(pos);
                mCompanyLocalMediaList.remove(pos);
                mUploadResultPathList.remove(pos);
                mCompanyImgsAdapter.notifyItemRemoved(pos);
            }



        });

        // In the company introduction editor, the color action applies the picked color to this
        // editor. The image action marks the next picked photo for this editor.
        mRetCompanyIntro.setOnRichTextEditListener(new RichEditText.OnRichTextEditListener() {
            @Override
            public void onChangeTextColor() {

                //选择字体颜色
                ColorPicker colorPicker=new ColorPicker(getBaseActivity());
                colorPicker.setOnColorPickListener(new ColorPicker.OnColorPickListener() {
                    @Override
                    public void onColorPicked(int color) {
                        mRetCompanyIntro.setTextColor(color);
                    }
                });
                colorPicker.show();

            }

            @Override
            public void onInsertImage() {

                //插入图片

                mCurrentUploadType=UPLOAD_COMPANY_INTRO;
                PhotoUtils.selectSinglePhoto(Release_Post_Fragment.this,
                        6,
                        5);

            }
        });
        // Same wiring for the job description editor.
        mRetJobDesc.setOnRichTextEditListener(new RichEditText.OnRichTextEditListener() {
            @Override
            public void onChangeTextColor() {

                //选择字体颜色
                ColorPicker colorPicker=new ColorPicker(getBaseActivity());
                colorPicker.setOnColorPickListener(new ColorPicker.OnColorPickListener() {
                    @Override
                    public void onColorPicked(int color) {
                        mRetJobDesc.setTextColor(color);
                    }
                });
                colorPicker.show();
            }

            @Override
            public void onInsertImage() {

                // Routes the next picker result to uploadJobDescRichImage.
                mCurrentUploadType=UPLOAD_JOB_DESC;

                PhotoUtils.selectSinglePhoto(Release_Post_Fragment.this,
                        6,
                        5);

            }
        });
    }
    /**
     * Loads the form data. The button label is set at once, while every field, the label tags and
     * the selector-row listeners are set only inside the success callback.
     */
    private void initData(){

        JSONObject obj= new JSONObject();
        // Both branches send the same request, because the response also carries filterList, which
        // the selectors and labels need. A non-empty mResumeId loads that record for editing, and an
        // empty resumeId is used for a new post.
        if(!TextUtils.isEmpty(mResumeId)){

            obj.put("token", token);
            obj.put("resumeId",mResumeId);

            mBtnPublishRecruitment.setText("修改");
        }else{
            obj.put("token", token);
            obj.put("resumeId","");

            mBtnPublishRecruitment.setText("发布");
        }

        RequestClass.postRecuitmentFormData(obj.toJSONString(), new HttpCallBack() {

            @Override
            public void onSuccess(String str) {
                LoggerUtils.d(TAG, str);
                JSONObject jsonObject = JSON.parseObject(str);
                String code = jsonObject.getString("code");
                // With any code other than "200" nothing is filled, and the selector rows stay
                // without listeners.
                if(code.equals("200")) {

                    JSONObject data = jsonObject.getJSONObject("data");
                    // Each selector value from the record becomes a ConditionModel whose name and
                    // value are the raw string, with no id. publishRecruitment sends getName(), so
                    // an untouched field goes back unchanged.
                    String sex = data.getString("sex");

                    if(!TextUtils.isEmpty(sex)){
                        mSelectedSexModel=new ConditionModel();
                        mSelectedSexModel.setName(sex);
                        mSelectedSexModel.setValue(sex);
                        mTvSelectSex.setText(sex);

                    }
                    String publishName = data.getString("publishName");

                    mEtLinkName.setText(publishName);


                    // Kept as a local for the tag matching further down, after the tags exist.
                    String treatment = data.getString("treatment");

                    String introduce = data.getString("introduce");

                    // Both editors receive their HTML as stored, and publishRecruitment reads it
                    // back with getHtmlText.
                    mRetCompanyIntro.setHtmlText(introduce);

                    String enterprise = data.getString("enterprise");
                    if(!TextUtils.isEmpty(enterprise)){

                        mSelectedExperienceModel=new ConditionModel();
                        mSelectedExperienceModel.setName(enterprise);
                        mSelectedExperienceModel.setValue(enterprise);
                        mTvSelectExperience.setText(enterprise);

                    }

                    String education = data.getString("education");

                    if(!TextUtils.isEmpty(education)){

                        mSelectedEducationModel=new ConditionModel();
                        mSelectedEducationModel.setName(education);
                        mSelectedEducationModel.setValue(education);
                        mTvSelectEducation.setText(education);

                    }
                    // Stored in the field as well as shown, so an edited record passes the
                    // start-time check without a new pick.
                    mStartTimeStr = data.getString("startTime");


                    if(!TextUtils.isEmpty(mStartTimeStr)){
                        mTvStartTime.setText(mStartTimeStr);
                    }

                    mEndTimeStr = data.getString("endTime");

                    if(!TextUtils.isEmpty(mEndTimeStr)){


                        mTvEndTime.setText(mEndTimeStr);
                    }

                    String companyName = data.getString("companyName");


                    mEtCompanyName.setText(companyName);

                    String quyu = data.getString("quyu");

                    if(!TextUtils.isEmpty(quyu)){
                        mSelectedAreaModel=new ConditionModel();
                        mSelectedAreaModel.setName(quyu);
                        mSelectedAreaModel.setValue(quyu);
                        mTvSelectArea.setText(quyu);
                    }
                    String weixin = data.getString("weixin");
                    mEtWx.setText(weixin);

                    String address = data.getString("address");
                    mEtAddress.setText(address);

                    String description = data.getString("description");


                    mRetJobDesc.setHtmlText(description);

                    String name = data.getString("name");

                    mEtPositionName.setText(name);

                    String positionType = data.getString("positionType");


                    if(!TextUtils.isEmpty(positionType)){

                        mSelectedPositionTypeModel=new ConditionModel();
                        mSelectedPositionTypeModel.setName(positionType);
                        mSelectedPositionTypeModel.setValue(positionType);
                        mTvSelectPositionType.setText(positionType);
                    }

                    String salary = data.getString("salary");


                    if(!TextUtils.isEmpty(salary)){

                        mSelectedSalaryModel=new ConditionModel();
                        mSelectedSalaryModel.setName(salary);
                        mSelectedSalaryModel.setValue(salary);
                        mTvSelectSalary.setText(salary);
                    }

                    String positionName = data.getString("positionName");


                    mEtPositionSkill.setText(positionName);

                    String qq = data.getString("qq");


                    mEtQq.setText(qq);

                    String mobile = data.getString("mobile");

                    mEtLinkPhone.setText(mobile);

                    // A single stored image is added at index 0 of the display, preview and
                    // uploaded-path lists, which keeps their positions aligned for preview and
                    // delete.
                    String image = data.getString("image");

                    if(!TextUtils.isEmpty(image)) {

                        mCompanyImgList.add(image);

                        LocalMedia localMedia=new LocalMedia();
                        localMedia.setPath(image);

                        mCompanyLocalMediaList.add(localMedia);

                        mUploadResultPathList.add(image);

                        mCompanyImgsAdapter.setDatas(mUploadResultPathList);
                    }

                    // Each filterList entry carries id, key, name and a conditions array. Every
                    // condition becomes a ConditionModel whose value is a copy of its name.
                    JSONArray filterList = data.getJSONArray("filterList");

                     mFilterModelList=new ArrayList<>();


                    for (int i = 0; i < filterList.size(); i++) {

                        JSONObject filterModelObj = filterList.getJSONObject(i);

                        String filterId = filterModelObj.getString("id");
                        String filterKey = filterModelObj.getString("key");
                        String filterName = filterModelObj.getString("name");

                        JSONArray conditionsObj = filterModelObj.getJSONArray("conditions");

                        List<MultiItemEntity> conditionModels=new ArrayList<>();


                        for (int j = 0; j < conditionsObj.size(); j++) {
                            JSONObject conditionModelObj = conditionsObj.getJSONObject(j);
                            String conditionId = conditionModelObj.getString("id");
                            String conditionName = conditionModelObj.getString("name");

                            ConditionModel conditionModel=new ConditionModel();

                            conditionModel.setId(conditionId);
                            conditionModel.setName(conditionName);
                            conditionModel.setValue(conditionName);
                            conditionModels.add(conditionModel);
                        }
                        FilterModel filterModel=new FilterModel();
                        filterModel.setId(filterId);
                        filterModel.setKey(filterKey);
                        filterModel.setName(filterName);
                        filterModel.setConditions(conditionModels);

                        mFilterModelList.add(filterModel);
                    }

                    final List<String> datas = new ArrayList<>();
                    // Position 5 is hard-wired as the label filter, so filterList must have at
                    // least six entries or get(5) throws IndexOutOfBoundsException.
                    final List<MultiItemEntity> conditionList = ((FilterModel) mFilterModelList.get(5)).getConditions();
                    for (int i = 0; i < conditionList.size(); i++) {
                        datas.add(((ConditionModel)conditionList.get(i)).getName());
                    }

                    // Each tag is a fresh item_employ_label view showing one condition name, in
                    // the same order as conditionList.
                    mTflLabels.setAdapter(new TagAdapter<String>(datas) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            View view= LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_employ_label,null);
                            AppCompatTextView textView=view.findViewById(R.id.tv_employ_label);

                            textView.setText(s);

                            return view;
                        }

                    });


                    // The label selection starts empty after every load; the record's labels are
                    // tapped back in below, once the listeners are set.
                    mSelectedLabelModelList=new ArrayList<>();

                    // A tap only flips the tag view's selected state and returns true. The label
                    // list itself is maintained by the OnSelectListener below.
                    mTflLabels.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                        @Override
                        public boolean onTagClick(View view, int position, FlowLayout parent) {

                            if (view.isSelected()){
                                view.setSelected(false);
                            }else{
                                view.setSelected(true);
                            }
                            LoggerUtils.d(TAG,mSelectedLabelModelList.toString());
                            return true;
                        }
                    });
                    mTflLabels.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                        @Override
                        public void onSelected(Set<Integer> selectPosSet) {
                            // The list is cleared and refilled on every change. The stored order
                            // therefore follows the set's iteration order, not the order in which
                            // tags were tapped.
                            mSelectedLabelModelList.clear();
                            for (Integer i:selectPosSet) {
                                mSelectedLabelModelList.add(conditionList.get(i));

                            }

                        }
                    });
                    // Both the stored treatment and each label are wrapped in commas, so only
                    // whole items match. For treatment "A,BC", ",A,BC," contains ",BC," and ",A,"
                    // but not ",B,".
                    for (int i = 0; i < datas.size(); i++) {
                        if (("," + treatment + ",").contains("," + datas.get(i) + ",")) {
                            // The tag is tapped through its child view instead of having its state
                            // set directly. Child index i is taken to be datas index i, as the
                            // adapter was built from datas.
                            mTflLabels.getChildAt(i).performClick();
                        }
                    }


                    // The rows become clickable only now, because toSelecteCondition reads
                    // mFilterModelList, which is filled just above.
                    mRlSelectArea.setOnClickListener(Release_Post_Fragment.this);
                    mRlSelectPositionType.setOnClickListener(Release_Post_Fragment.this);
                    mRlSelectSalary.setOnClickListener(Release_Post_Fragment.this);
                    mRlSelectExperience.setOnClickListener(Release_Post_Fragment.this);
                    mRlSelectEducation.setOnClickListener(Release_Post_Fragment.this);
                    mRlSelectSex.setOnClickListener(Release_Post_Fragment.this);



                }


            }

            @Override
            public void onFailure(Exception e) {

                LoggerUtils.d(TAG, e);
                Toast.makeText(getBaseActivity(),"网络错误", Toast.LENGTH_SHORT).show();
            }
        });


    }
    @Override
    public void onClick(View v) {
        // Today's date is computed on every click. Calendar.MONTH counts from 0, hence the +1: a
        // raw January value of 0 becomes 1 for the picker range.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        month=month+1;
        int date = c.get(Calendar.DATE);
        switch (v.getId()){
            case R.id.return1:
                pop();
                break;
            // The area, position type, salary, experience and education rows pass filter indexes 0
            // to 4 to toSelecteCondition.
            case R.id.rl_select_area:

                toSelecteCondition(0);
                break;
            case R.id.rl_select_position_type:

                toSelecteCondition(1);

                break;
            case R.id.rl_select_salary:
                toSelecteCondition(2);
                break;
            case R.id.rl_select_experience:
                toSelecteCondition(3);

                break;
            case R.id.rl_select_education:
                toSelecteCondition(4);

                break;
            case R.id.rl_select_sex:

                // The sex choices are built locally rather than taken from filterList. They are
                // three options with empty ids, each with equal name and value and none
                // preselected.
                final FilterModel filterModel=new FilterModel();
                filterModel.setId("");
                filterModel.setKey("sex");
                filterModel.setName("性别");

                List<MultiItemEntity> conditions=new ArrayList<>();
                ConditionModel conditionModel1=new ConditionModel();
                conditionModel1.setId("");
                conditionModel1.setName("不限");
                conditionModel1.setValue("不限");
                conditionModel1.setSelected(false);

                ConditionModel conditionModel2=new ConditionModel();
                conditionModel2.setId("");
                conditionModel2.setName("男");
                conditionModel2.setValue("男");
                conditionModel2.setSelected(false);

                ConditionModel conditionModel3=new ConditionModel();
                conditionModel3.setId("");
                conditionModel3.setName("女");
                conditionModel3.setValue("女");
                conditionModel3.setSelected(false);

                conditions.add(conditionModel1);
                conditions.add(conditionModel2);
                conditions.add(conditionModel3);

                filterModel.setConditions(conditions);

                ConditionListFragment conditionListFragment=new ConditionListFragment();
                Bundle bundle=new Bundle();
                bundle.putSerializable("filterModel",filterModel);
                conditionListFragment.setArguments(bundle);
                // Returns through onFragmentResult under SELECT_SEX.
                getBaseActivity().startForResult(conditionListFragment,ConditionSelectType.SELECT_SEX);
                break;
            case R.id.rl_start_time:
                // Each picker is limited to the span from today to the same day five years later.
                // Nothing here ties the end date to the chosen start date.
                mStartTimePicker.setRangeEnd(year+5, month, date);
                mStartTimePicker. setRangeStart(year, month, date);
                mStartTimePicker.show();
                break;
            case R.id.rl_end_time:
                mEndTimePicker.setRangeEnd(year+5, month, date);
                mEndTimePicker. setRangeStart(year, month, date);
                mEndTimePicker.show();
                break;
            case R.id.btn_publish_recruitment:
                //发布招聘
                publishRecruitment();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first missing one with a toast. Texts
     * are read untrimmed, so an input of only spaces is not empty for TextUtils.isEmpty.
     */
    private void publishRecruitment() {

        String companyName = mEtCompanyName.getText().toString();
        String positionName = mEtPositionName.getText().toString();
        String positionSkill = mEtPositionSkill.getText().toString();
        String linkName = mEtLinkName.getText().toString();
        String linkPhone = mEtLinkPhone.getText().toString();
        String wx = mEtWx.getText().toString();
        String qq = mEtQq.getText().toString();
        String address = mEtAddress.getText().toString();

        if(mSelectedAreaModel==null){
            Toast.makeText(getBaseActivity(),"请选择区域",Toast.LENGTH_SHORT).show();
            return;
        }

        if(mSelectedPositionTypeModel==null){
            Toast.makeText(getBaseActivity(),"请选择职位类别",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(companyName)){
            Toast.makeText(getBaseActivity(),"请输入公司名称",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(positionName)){
            Toast.makeText(getBaseActivity(),"请输入职位名称",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(positionSkill)){
            Toast.makeText(getBaseActivity(),"请输入职位技术",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(linkName)){
            Toast.makeText(getBaseActivity(),"请输入联系人",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(linkPhone)){
            Toast.makeText(getBaseActivity(),"请输入联系电话",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(wx)){
            Toast.makeText(getBaseActivity(),"请输入微信号",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(qq)){
            Toast.makeText(getBaseActivity(),"请输入qq号",Toast.LENGTH_SHORT).show();
            return;
        }

        if(mSelectedSalaryModel==null){
            Toast.makeText(getBaseActivity(),"请选择薪资",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(address)){
            Toast.makeText(getBaseActivity(),"请输入地址",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(mStartTimeStr)){
            Toast.makeText(getBaseActivity(),"请选择开始时间",Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(mEndTimeStr)){
            Toast.makeText(getBaseActivity(),"请选择结束时间",Toast.LENGTH_SHORT).show();
            return;
        }

        if(mSelectedSexModel==null){
            Toast.makeText(getBaseActivity(),"请选择性别",Toast.LENGTH_SHORT).show();
            return;
        }
        if(mSelectedExperienceModel==null){
            Toast.makeText(getBaseActivity(),"请选择工作经验",Toast.LENGTH_SHORT).show();
            return;
        }

        if(mSelectedEducationModel==null){
            Toast.makeText(getBaseActivity(),"请选择学历",Toast.LENGTH_SHORT).show();
            return;
        }

        // Joins the selected label names with commas and drops the trailing one. For "X" and "Y"
        // this gives "X,Y," and then "X,Y"; with no labels it stays "", and endsWith is false.
        String treatment="";
        for (int i = 0; i < mSelectedLabelModelList.size(); i++) {
            ConditionModel model= (ConditionModel) mSelectedLabelModelList.get(i);
            treatment=treatment+model.getName()+",";
        }
        if(treatment.endsWith(",")){
            treatment=treatment.substring(0,treatment.lastIndexOf(","));
        }

        String jobDesc = mRetJobDesc.getHtmlText();

        String companyIntroStr = mRetCompanyIntro.getHtmlText();


        // Only the first uploaded path is used. replaceAll treats RequestClass.HOST as a regular
        // expression and removes each match, so a value of HOST + "/a.png" becomes "/a.png", and a
        // path without the host passes through unchanged.
        if(mUploadResultPathList!=null&&mUploadResultPathList.size()>0) {

            img = mUploadResultPathList.get(0);
            img = img.replaceAll(RequestClass.HOST,"");

        }
        if(TextUtils.isEmpty(img)){
            Toast.makeText(getBaseActivity(),"请上传公司图片",Toast.LENGTH_SHORT).show();
            return;
        }

        mParamsObj = new JSONObject();

        // The token is read again from preferences instead of using the field filled in init.
        mParamsObj.put("token", SharedPrefrenceUtils.getString(getBaseActivity(), "token", ""));
        // resumeId is mResumeId, the same value initData used: empty for a new post, and the record id
        // when editing.
        mParamsObj.put("resumeId", mResumeId);
        ///公司所在区域
        mParamsObj.put("quyu", mSelectedAreaModel.getName());

        ///职位类别
        mParamsObj.put("positionType", mSelectedPositionTypeModel.getName());

        ///公司名称
        mParamsObj.put("companyName", companyName);

        ///招聘岗位
        mParamsObj.put("name", positionName);

        ///职位技术
        mParamsObj.put("positionName", positionSkill);

        ///联系人
        mParamsObj.put("publishName", linkName);


        ///手机号
        mParamsObj.put("mobile", linkPhone);

        mParamsObj.put("weixin", wx);

        ///qq号码
        mParamsObj.put("qq", qq);
        ///薪资范围
        mParamsObj.put("salary", mSelectedSalaryModel.getName());

        ///详细地址
        mParamsObj.put("address", address);

        ///开始时间
        mParamsObj.put("startTime", mStartTimeStr);

        ///结束时间
        mParamsObj.put("endTime", mEndTimeStr);
        ///性别
        mParamsObj.put("sex", mSelectedSexModel.getName());

        ///行业经验
        mParamsObj.put("enterprise", mSelectedExperienceModel.getName());

        ///学历
        mParamsObj.put("education", mSelectedEducationModel.getName());

        mParamsObj.put("treatment", treatment);

        mParamsObj.put("description", jobDesc);
        mParamsObj.put("introduce", companyIntroStr);

        ///公司图片
        mParamsObj.put("img",  img);

        // 日志中不输出 token
        JSONObject logObj = (JSONObject) mParamsObj.clone();
        logObj.remove("token");
        LoggerUtils.d(TAG,logObj.toJSONString());

        // Code "200" closes the form with pop(). Any other code shows the server's message and
        // keeps the form open for another try.
        RequestClass.postPublishRecruitment(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                LoggerUtils.d(TAG,str);
                JSONObject jsonObject= JSON.parseObject(str);
                String code=jsonObject.getString("code");
                String message= jsonObject.getString("message");
                if(code.equals("200")){
                    pop();
                }else{
                    Toast.makeText(getBaseActivity(),message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(getBaseActivity(),"网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 选择筛选条件
     */
    private void toSelecteCondition(int type) {

        int reCode=ConditionSelectType.SELECT_AREA;
        switch (type){
            case 1:
                reCode=ConditionSelectType.SELECT_POSITION_TYPE;
                break;
            case 2:
                reCode=ConditionSelectType.SELECT_SALARY;
                break;
            case 3:
                reCode=ConditionSelectType.SELECT_EXPERIENCE;
                break;
            case 4:
                reCode=ConditionSelectType.SELECT_EDUCATION;
                break;
            default:
        }

        ConditionListFragment conditionListFragment=new ConditionListFragment();
        Bundle bundle=new Bundle();
        // The entry is cast to Serializable so it can go in the Bundle, which needs FilterModel to
        // implement Serializable.
        bundle.putSerializable("filterModel", (Serializable) mFilterModelList.get(type));
        conditionListFragment.setArguments(bundle);
        getBaseActivity().startForResult(conditionListFragment,reCode);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        switch (requestCode){
            case ConditionSelectType.SELECT_AREA:
                if(resultCode== Activity.RESULT_OK){
                    mSelectedAreaModel = (ConditionModel) data.getSerializable("condition");
                    mTvSelectArea.setText(mSelectedAreaModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_POSITION_TYPE:
                if(resultCode== Activity.RESULT_OK){
                    mSelectedPositionTypeModel = (ConditionModel)  data.getSerializable("condition");
                    mTvSelectPositionType.setText(mSelectedPositionTypeModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_SALARY:
                if(resultCode== Activity.RESULT_OK){
                    mSelectedSalaryModel = (ConditionModel)  data.getSerializable("condition");
                    mTvSelectSalary.setText(mSelectedSalaryModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_EXPERIENCE:
                if(resultCode== Activity.RESULT_OK){
                    mSelectedExperienceModel = (ConditionModel)  data.getSerializable("condition");
                    mTvSelectExperience.setText(mSelectedExperienceModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_EDUCATION:
                if(resultCode== Activity.RESULT_OK){
                    mSelectedEducationModel = (ConditionModel)  data.getSerializable("condition");
                    mTvSelectEducation.setText(mSelectedEducationModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_SEX:
                if(resultCode== Activity.RESULT_OK){
                    mSelectedSexModel = (ConditionModel) data.getSerializable("condition");
                    mTvSelectSex.setText(mSelectedSexModel.getName());
                }
                break;
            default:
                break;
        }
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. The
     * upload chain posts UPLOAD_FINISH here so the adapter and HUD are updated on that thread
     * rather than in a worker or network callback.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPLOAD_FINISH:
                    // The grid is given the data-URI list built on the worker thread, then the
                    // progress HUD is closed.
                    mCompanyImgsAdapter.setDatas(mCompanyImgList);
                    hud.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Defaults to company images and is overwritten just before each picker opens.
     */
    private int mCurrentUploadType = UPLOAD_COMPANY_IMAGE;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            LoggerUtils.d(TAG, "选择相册完成");
            if (resultCode == Activity.RESULT_OK) {
                if(mCurrentUploadType == UPLOAD_COMPANY_IMAGE){
                    // The HUD is shown first and stays up until the whole upload chain ends.
                    hud=KProgressHUD.create(getBaseActivity())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .show();
                    // A new pick replaces the earlier images in the preview and display lists
                    // instead of appending to them.
                    mCompanyLocalMediaList = PictureSelector.obtainMultipleResult(data);
                    mCompanyImgList = new ArrayList<>();
                    // File reading, Base64 encoding and the start of the upload chain run on a
                    // separate thread, off the thread that delivered the result.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> base64s=new ArrayList<>();
                            for (int i = 0; i < mCompanyLocalMediaList.size(); i++) {
                                LocalMedia lm = mCompanyLocalMediaList.get(i);

                                // Each compressed file is encoded for two uses. The grid copy gets
                                // a data:image/png;base64, prefix, and the upload copy is the bare
                                // Base64 string.
                                mCompanyImgList.add("data:image/png;base64,"+PhotoUtils.fileToBase64(lm.getCompressPath()));

                                base64s.add(PhotoUtils.fileToBase64(lm.getCompressPath()));
                            }
                            // Cleared right before the chain starts at index 0, so the paths line
                            // up with this batch only.
                            mUploadResultPathList = new ArrayList<>();
                            uploadImages(base64s,0);
                        }
                    }).start();
                }else if(mCurrentUploadType == UPLOAD_COMPANY_INTRO){

                    // Only the first picked item is used, and an empty or null result inserts
                    // nothing.
                    List<LocalMedia> enterpriseImgList=PictureSelector.obtainMultipleResult(data);

                    if(enterpriseImgList!=null&&enterpriseImgList.size()>0){

                        uploadIntroRichImage(PhotoUtils.fileToBase64(enterpriseImgList.get(0).getCompressPath()));

                    }

                } else if(mCurrentUploadType == UPLOAD_JOB_DESC){

                    List<LocalMedia> jobDescImgList=PictureSelector.obtainMultipleResult(data);

                    if(jobDescImgList!=null&&jobDescImgList.size()>0){

                        uploadJobDescRichImage(PhotoUtils.fileToBase64(jobDescImgList.get(0).getCompressPath()));

                    }

                }
            }
        }
    }
    /**
     * Uploads one image with obj "rich". On code "200" it inserts HOST plus the returned path into
     * the company introduction editor; any other code shows the message, and a network failure is
     * only logged.
     */
    private void  uploadIntroRichImage(String base64Str){
        JSONObject imgObj= new JSONObject();
        imgObj.put("obj", "rich");
        imgObj.put("type", "image");
        imgObj.put("annex", base64Str);
        RequestClass.postUploadImage(imgObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                JSONObject jsonObject=JSON.parseObject(str);
                String code=jsonObject.getString("code");
                String message=jsonObject.getString("message");
                // Writing the comparison as "200".equals(code) yields false instead of throwing
                // when the response has no code.
                if(!"200".equals(code)){
                    Toast.makeText(getBaseActivity(),message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // annexJson arrives as a JSON string inside the response, so it is parsed a second
                // time to read path.
                JSONObject resultObj= JSON.parseObject(jsonObject.getString("annexJson"));
                String path=resultObj.getString("path");

                mRetCompanyIntro.insertImage(RequestClass.HOST+path);

                LoggerUtils.d(TAG,RequestClass.HOST+path);

            }

            @Override
            public void onFailure(Exception e) {
                LoggerUtils.d(TAG,e);

            }
        });
    }
    /**
     * Same flow as uploadIntroRichImage, but the image is inserted into the job description
     * editor.
     */
    private void  uploadJobDescRichImage(String base64Str){
        JSONObject imgObj= new JSONObject();
        imgObj.put("obj", "rich");
        imgObj.put("type", "image");
        imgObj.put("annex", base64Str);
        RequestClass.postUploadImage(imgObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                JSONObject jsonObject=JSON.parseObject(str);
                String code=jsonObject.getString("code");
                String message=jsonObject.getString("message");
                if(!"200".equals(code)){
                    Toast.makeText(getBaseActivity(),message, Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject resultObj= JSON.parseObject(jsonObject.getString("annexJson"));
                String path=resultObj.getString("path");

                mRetJobDesc.insertImage(RequestClass.HOST+path);
                LoggerUtils.d(TAG,RequestClass.HOST+path);

            }

            @Override
            public void onFailure(Exception e) {
                LoggerUtils.d(TAG,e);
            }
        });
    }

    /**
     * Uploads the images one at a time, starting the next request from the callback of the
     * previous one, so at most one is in flight and order is kept. For three images where the
     * second fails: pos 0 adds a path (size 1), pos 1 removes display index 1, pos 2 adds a path
     * (size 2), and pos 3 finishes.
     */
    private void uploadImages(final List<String> base64Strs, final int pos) {
        if(pos<base64Strs.size()){
            final JSONObject imgObj= new JSONObject();
            // Company images use obj "resume", while editor images use "rich".
            imgObj.put("obj", "resume");
            imgObj.put("type", "image");
            imgObj.put("annex", base64Strs.get(pos));



            RequestClass.postUploadImage(imgObj.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String str) {
                    JSONObject jsonObject=JSON.parseObject(str);
                    String code=jsonObject.getString("code");
                    String message=jsonObject.getString("message");
                    if(!"200".equals(code)){
                        // A non-200 code goes through onFailure, so a server rejection and a
                        // network error take the same removal path.
                        onFailure(new Exception(message));
                        return;
                    }
                    JSONObject resultObj= JSON.parseObject(jsonObject.getString("annexJson"));
                    String path=resultObj.getString("path");

                    // On success the path is appended, and the count of paths also marks the
                    // display index of the next image still pending.
                    mUploadResultPathList.add(path);
                    uploadImages(base64Strs,pos+1);
                }

                @Override
                public void onFailure(Exception e) {
                    LoggerUtils.d(TAG, e);
                    // The failed image leaves the grid and the preview too, so the three lists stay
                    // indexed together.
                    mCompanyImgList.remove(mUploadResultPathList.size());
                    mCompanyLocalMediaList.remove(mUploadResultPathList.size());
                    uploadImages(base64Strs,pos+1);
                }
            });
        }else{
            // Once pos reaches the end of the list, the finish message goes to mHandler, which
            // refreshes the grid and dismisses the HUD.
            LoggerUtils.d(TAG,"头像上传完成");

            mHandler.sendEmptyMessage(UPLOAD_FINISH);
        }
    }
}
