/*
 * Shows and submits a job seeker's application form: text fields, seven single-choice selectors
 * and a rich-text self-description. After the view is bound, init wires the views and the rich
 * editor, then initData loads any saved entry together with the server's option lists, fills the
 * form and only then makes the selector rows clickable. Each selector row opens a
 * ConditionListFragment for a result, and onFragmentResult keeps the returned ConditionModel in
 * one of the mSelected*Model fields, which are what publishApplyInfo later reads. Images for the
 * rich editor go from the photo picker to onActivityResult, are uploaded as base64, and the
 * returned path is inserted into the editor.
 */
package com.dalmedor.yxrcw.Fragments.release;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.ColorPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.ConditionListFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.model.ConditionModel;
import com.dalmedor.yxrcw.model.FilterModel;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.PhotoUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.rentenix.richedittext.RichEditText;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment results and picker results both arrive asynchronously, so the fields below are the
 * shared state between the load callback, the click handlers, the result handlers and the publish
 * step.
 */
public class Release_apply_Fragment extends YXFragment implements View.OnClickListener {
    private static final String TAG = "Release_apply_Fragment";
    private ImageView mIvBack;
    private TextView mTvSelectSex;
    private LinearLayout mLlSelectSex;
    private LinearLayout mLlSelectExperience;
    private TextView mTvSelectExperience;
    private LinearLayout mLlSelectEducation;
    private TextView mTvSelectEducation;
    private LinearLayout mLlSelectPositionType;
    private TextView mTvSelectPositionType;
    private LinearLayout mLlSelectExpectAddress;
    private TextView mTvSelectExpectAddress;
    private LinearLayout mLlSelectSalary;
    private TextView mTvSelectSalary;
    private EditText mEtApplyTitle;
    private EditText mEtName;
    private EditText mEtAge;
    private EditText mEtLinkPhone;
    private EditText mEtQq;
    private EditText mEtAddress;
    private RichEditText mRetCommentContent;
    private Button mBtnPublishApply;
    /**
     * Assigned twice during setup: onBindView reads it with a null default, then init reads it
     * again with an empty-string default. The second value is the one sent by the load and publish
     * requests.
     */
    private String token=null;
    private Context mContext;
    /**
     * Read from preferences at the start of initData and sent with both the load and the publish
     * request. The load's success path stores the server's jobsId back into preferences, not into
     * this field.
     */
    private String jobsId=null;
    private TextView mTvSelectJobType;
    private LinearLayout mLlSelectJobType;
    /**
     * Null until a load succeeds. Position i holds the i-th entry of the server's filterList, and
     * toSelecteCondition takes entries by position, so the server's order decides which options
     * each row shows.
     */
    private ArrayList<FilterModel> mFilterModelList;
    /**
     * A null model means nothing has been chosen yet; publishApplyInfo turns null into an empty
     * string and then refuses to send. The same rule holds for the six fields below.
     */
    private ConditionModel mSelectedSexModel;
    private ConditionModel mSelectedExperienceModel;
    private ConditionModel mSelectedEducationModel;
    private ConditionModel mSelectedPositionTypeModel;
    private ConditionModel mSelectedExpectAddressModel;
    private ConditionModel mSelectedSalaryModel;
    private ConditionModel mSelectedJobTypeModel;

    @Override
    public Object setLayout() {
        return R.layout.fragment_release_apply;
    }

    /**
     * mContext must be set before init, because initData reads jobsId through it.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        LoggerUtils.d(TAG,"onBindView");
        mContext = rootView.getContext();
        token =SharedPrefrenceUtils.getString(mContext,"token",null);
        init(rootView);
    }

    /**
     * Only the back arrow and the publish button get click listeners here. The seven selector rows
     * get theirs in initData's success path, so they can't be tapped before mFilterModelList
     * exists.
     */
    private void init(View rootView) {
        mIvBack = rootView.findViewById(R.id.iv_back);
        mTvSelectSex = rootView.findViewById(R.id.tv_select_sex);
        mLlSelectSex = rootView.findViewById(R.id.ll_select_sex);
        mTvSelectExperience = rootView.findViewById(R.id.tv_select_experience);
        mLlSelectExperience = rootView.findViewById(R.id.ll_select_experience);
        mTvSelectEducation = rootView.findViewById(R.id.tv_select_education);
        mLlSelectEducation = rootView.findViewById(R.id.ll_select_education);
        mTvSelectPositionType = rootView.findViewById(R.id.tv_select_position_type);
        mLlSelectPositionType = rootView.findViewById(R.id.ll_select_position_type);
        mTvSelectExpectAddress = rootView.findViewById(R.id.tv_select_expect_address);
        mLlSelectExpectAddress = rootView.findViewById(R.id.ll_select_expect_address);
        mTvSelectSalary = rootView.findViewById(R.id.tv_select_salary);
        mLlSelectSalary = rootView.findViewById(R.id.ll_select_salary);
        mEtApplyTitle = rootView.findViewById(R.id.et_apply_title);
        mEtName = rootView.findViewById(R.id.et_name);
        mEtAge = rootView.findViewById(R.id.et_age);
        mEtLinkPhone = rootView.findViewById(R.id.et_link_phone);
        mEtQq = rootView.findViewById(R.id.et_qq);
        mEtAddress = rootView.findViewById(R.id.et_address);
        mRetCommentContent = rootView.findViewById(R.id.ret_comment_content);
        mBtnPublishApply = rootView.findViewById(R.id.btn_publish_apply);
        mTvSelectJobType = rootView.findViewById(R.id.tv_select_job_type);
        mLlSelectJobType = rootView.findViewById(R.id.ll_select_job_type);

        mIvBack.setOnClickListener(this);
        mBtnPublishApply.setOnClickListener(this);

        // Callbacks from the rich editor's own controls. Changing text colour opens a colour
        // picker and applies the picked colour to the editor. Inserting an image starts the photo
        // selection that is finished in onActivityResult.
        mRetCommentContent.setOnRichTextEditListener(new RichEditText.OnRichTextEditListener() {
            @Override
            public void onChangeTextColor() {
                ColorPicker picker = new ColorPicker(getBaseActivity());
                picker.setOnColorPickListener(new ColorPicker.OnColorPickListener() {
                    @Override
                    public void onColorPicked(int pickedColor) {
                        mRetCommentContent.setTextColor(pickedColor);
                    }
                });
                picker.show();
            }

            @Override
            public void onInsertImage() {
                // The picked photo does not come back here. onActivityResult receives it when the
                // result code is PictureConfig.CHOOSE_REQUEST.
                PhotoUtils.selectSinglePhoto(Release_apply_Fragment.this, 6, 5);
            }
        });

        // Replaces the token read in onBindView; if no token is stored, an empty string is sent
        // instead of null.
        token = SharedPrefrenceUtils.getString(getBaseActivity(),"token","");
        initData();
    }

    /**
     * Loads the form's options and any previous entry, then turns on the selectors. A network
     * failure is reported with a toast.
     */
    private void initData() {
        // An empty string is sent when no jobsId has been stored yet.
        jobsId = SharedPrefrenceUtils.getString(mContext,"jobsId","");
        JSONObject object = new JSONObject();
        object.put("token",token);
        object.put("jobsId",jobsId);
        LoggerUtils.d(TAG,jobsId);
        RequestClass.postApplyFormData(object.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                LoggerUtils.d(TAG,s);
                // Any code other than 200 shows no message. It leaves the form empty and the
                // selector rows without listeners.
                JSONObject json = JSON.parseObject(s);
                String code = json.getString("code");
                if (code.equals("200")){
                    JSONObject data = json.getJSONObject("data");
                    JSONArray filterList = data.getJSONArray("filterList");

                    //正文
                    String serverJobsId = data.getString("jobsId");
                    // Saved so the next load, which reads jobsId from preferences, asks for the
                    // server's id.
                    SharedPrefrenceUtils.putString(getBaseActivity(),"jobsId", serverJobsId);
                    String jobType = data.getString("jobType");
                    String sex = data.getString("sex");
                    String expectCity = data.getString("expectCity");
                    String jobName = data.getString("jobName");
                    String address = data.getString("address");
                    String expectSalary = data.getString("expectSalary");
                    String name = data.getString("name");
                    String age = data.getString("age");
                    String educational = data.getString("educational");
                    String experience = data.getString("experience");
                    String comment = data.getString("comment");
                    String qq = data.getString("qq");
                    String mobile = data.getString("mobile");
                    String expectJobCategory = data.getString("expectJobCategory");
                    // The saved entry is copied straight into the text fields. The comment is
                    // HTML, which matches the getHtmlText call used when publishing.
                    mEtApplyTitle.setText(jobName);
                    mEtName.setText(name);
                    mEtAge.setText(age);
                    mEtLinkPhone.setText(mobile);
                    mEtQq.setText(qq);
                    mEtAddress.setText(address);
                    mRetCommentContent.setHtmlText(comment);

                    // The button label is reset once the saved entry has loaded.
                    mBtnPublishApply.setText("发布");

                    // A selector is restored only when the server sent a non-empty value. The
                    // rebuilt model has no id, and its name and value both equal the server
                    // string; publishApplyInfo reads only getName, so that is enough to submit it
                    // again unchanged.
                    if (!TextUtils.isEmpty(sex)){
                        mSelectedSexModel = new ConditionModel();
                        mSelectedSexModel.setName(sex);
                        mSelectedSexModel.setValue(sex);
                        mTvSelectSex.setText(sex);
                    }

                    if (!TextUtils.isEmpty(experience)){
                        mSelectedExperienceModel = new ConditionModel();
                        mSelectedExperienceModel.setName(experience);
                        mSelectedExperienceModel.setValue(experience);
                        mTvSelectExperience.setText(experience);
                    }

                    if (!TextUtils.isEmpty(educational)){
                        mSelectedEducationModel = new ConditionModel();
                        mSelectedEducationModel.setName(educational);
                        mSelectedEducationModel.setValue(educational);
                        mTvSelectEducation.setText(educational);
                    }

                    if (!TextUtils.isEmpty(jobType)){
                        mSelectedPositionTypeModel = new ConditionModel();
                        mSelectedPositionTypeModel.setName(jobType);
                        mSelectedPositionTypeModel.setValue(jobType);
                        mTvSelectPositionType.setText(jobType);
                    }

                    if (!TextUtils.isEmpty(expectCity)){
                        mSelectedExpectAddressModel = new ConditionModel();
                        mSelectedExpectAddressModel.setName(expectCity);
                        mSelectedExpectAddressModel.setValue(expectCity);
                        mTvSelectExpectAddress.setText(expectCity);
                    }

                    if (!TextUtils.isEmpty(expectJobCategory)){
                        mSelectedJobTypeModel = new ConditionModel();
                        mSelectedJobTypeModel.setName(expectJobCategory);
                        mSelectedJobTypeModel.setValue(expectJobCategory);
                        mTvSelectJobType.setText(expectJobCategory);
                    }

                    if (!TextUtils.isEmpty(expectSalary)){
                        mSelectedSalaryModel = new ConditionModel();
                        mSelectedSalaryModel.setName(expectSalary);
                        mSelectedSalaryModel.setValue(expectSalary);
                        mTvSelectSalary.setText(expectSalary);
                    }

                    // Rebuilt from scratch on every successful load, so entries from an earlier
                    // load never remain.
                    mFilterModelList = new ArrayList<>();

                    // Each filter becomes a FilterModel whose conditions are ConditionModels with
                    // value equal to name. For example, with five filters, positions 0 to 4 feed
                    // the experience, education, position type, expected place and salary rows.
                    for (int i =0;i<filterList.size();i++){
                        JSONObject filter = filterList.getJSONObject(i);
                        String filterId = filter.getString("id");
                        String filterKey = filter.getString("key");
                        String filterName = filter.getString("name");

                        JSONArray conditions = filter.getJSONArray("conditions");
                        List<MultiItemEntity> conditionModels = new ArrayList<>();

                        for (int j = 0;j<conditions.size();j++){
                            JSONObject condition = conditions.getJSONObject(j);
                            String conditionId = condition.getString("id");
                            String conditionName = condition.getString("name");

                            ConditionModel model = new ConditionModel();
                            model.setId(conditionId);
                            model.setName(conditionName);
                            model.setValue(conditionName);
                            conditionModels.add(model);
                        }

                        FilterModel filterModel = new FilterModel();
                        filterModel.setId(filterId);
                        filterModel.setKey(filterKey);
                        filterModel.setName(filterName);
                        filterModel.setConditions(conditionModels);

                        mFilterModelList.add(filterModel);
                    }

                    // Enabling the rows only after the list above is built keeps
                    // toSelecteCondition from reading a null list.
                    mLlSelectSex.setOnClickListener(Release_apply_Fragment.this);
                    mLlSelectExperience.setOnClickListener(Release_apply_Fragment.this);
                    mLlSelectEducation.setOnClickListener(Release_apply_Fragment.this);
                    mLlSelectPositionType.setOnClickListener(Release_apply_Fragment.this);
                    mLlSelectExpectAddress.setOnClickListener(Release_apply_Fragment.this);
                    mLlSelectSalary.setOnClickListener(Release_apply_Fragment.this);
                    mLlSelectJobType.setOnClickListener(Release_apply_Fragment.this);
                }
            }

            // After a failed load the form stays empty and the selector rows do nothing.
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(getBaseActivity(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A fragment, bundle and model are created for every click, including back and publish, where
     * they go unused. Sex and job type use lists built here; the other five rows use server lists
     * through toSelecteCondition.
     */
    @Override
    public void onClick(View v) {
        ConditionListFragment fragment= new ConditionListFragment();
        Bundle bundle = new Bundle() ;
        FilterModel model = new FilterModel();
        List<MultiItemEntity> conditions = new ArrayList<>();
        switch (v.getId()){
            // Sex uses three fixed options with empty ids and nothing preselected. The choice
            // returns under SELECT_SEX.
            case R.id.ll_select_sex:
                model.setId("");
                model.setKey("sex");
                model.setName("性别");

                ConditionModel conditionModel1 = new ConditionModel();
                conditionModel1.setId("");
                conditionModel1.setName("不限");
                conditionModel1.setValue("不限");
                conditionModel1.setSelected(false);

                ConditionModel conditionModel2 = new ConditionModel();
                conditionModel2.setId("");
                conditionModel2.setName("男");
                conditionModel2.setValue("男");
                conditionModel2.setSelected(false);

                ConditionModel conditionModel3 = new ConditionModel();
                conditionModel3.setId("");
                conditionModel3.setName("女");
                conditionModel3.setValue("女");
                conditionModel3.setSelected(false);

                conditions.add(conditionModel1);
                conditions.add(conditionModel2);
                conditions.add(conditionModel3);
                model.setConditions(conditions);

                bundle.putSerializable("filterModel",model);
                fragment.setArguments(bundle);
                getBaseActivity().startForResult(fragment,ConditionSelectType.SELECT_SEX);
                break;
            // The number passed selects both the server list and the request code: 0 experience, 1
            // education, 2 position type, 3 expected place, 4 salary.
            case R.id.ll_select_experience:
                //选择经验
                toSelecteCondition(0);
                break;
            case R.id.ll_select_education:
                //选择学历
                toSelecteCondition(1);
                break;
            case R.id.ll_select_position_type:
                //选择职位类别
                toSelecteCondition(2);
                break;
            case R.id.ll_select_expect_address:
                //选择期望工作地点
                toSelecteCondition(3);
                break;
            case R.id.ll_select_salary:
                //选择期望月薪
                toSelecteCondition(4);
                break;
            // Only starts validation; nothing is sent unless every check in publishApplyInfo
            // passes.
            case R.id.btn_publish_apply:
                publishApplyInfo();
                //发布信息
                break;
            case R.id.iv_back:
                pop();
                break;
            // Job type uses two fixed options under the key jobType. The choice returns under
            // SELECT_EXPECT_JOB_TYPE.
            case R.id.ll_select_job_type:
                model.setId("");
                model.setKey("jobType");
                model.setName("期望工作性质");

                ConditionModel conditionLabelsModel1 = new ConditionModel();
                conditionLabelsModel1.setId("");
                conditionLabelsModel1.setName("全职");
                conditionLabelsModel1.setValue("全职");
                conditionLabelsModel1.setSelected(false);

                ConditionModel conditionLabelsModel2 = new ConditionModel();
                conditionLabelsModel2.setId("");
                conditionLabelsModel2.setName("兼职");
                conditionLabelsModel2.setValue("兼职");
                conditionLabelsModel2.setSelected(false);

                conditions.add(conditionLabelsModel1);
                conditions.add(conditionLabelsModel2);
                model.setConditions(conditions);

                bundle.putSerializable("filterModel",model);
                fragment.setArguments(bundle);
                getBaseActivity().startForResult(fragment,ConditionSelectType.SELECT_EXPECT_JOB_TYPE);
                break;
        }
    }

    /**
     * Collects every value first, then checks them in a fixed order and stops at the first empty
     * one with a single toast. For example, with title and name filled but no sex chosen, only the
     * sex prompt is shown and no request is made. Checks cover emptiness only, not the format of
     * age, phone or QQ.
     */
    private void publishApplyInfo() {
        String applyTitle = mEtApplyTitle.getText().toString();
        String name = mEtName.getText().toString();
        String sex="";
        if (mSelectedSexModel!= null)
            sex = mSelectedSexModel.getName();
        String age = mEtAge.getText().toString();
        String linkPhone = mEtLinkPhone.getText().toString();
        String qq = mEtQq.getText().toString();
        String workExperience = "";
        if (mSelectedExperienceModel!= null)
            workExperience = mSelectedExperienceModel.getName();
        String education = "";
        if (mSelectedEducationModel!= null)
            education = mSelectedEducationModel.getName();
        String positionType = "";
        if (mSelectedPositionTypeModel!= null)
            positionType = mSelectedPositionTypeModel.getName();
        String currentAddress = mEtAddress.getText().toString();
        String expectAddress="";
        if (mSelectedExpectAddressModel!= null)
            expectAddress = mSelectedExpectAddressModel.getName();
        String expectSalary="";
        if (mSelectedSalaryModel!= null)
            expectSalary = mSelectedSalaryModel.getName();
        String jobType="";
        if (mSelectedJobTypeModel!= null)
            jobType = mSelectedJobTypeModel.getName();
        // The description is taken as HTML from the rich editor, so colours and inserted images
        // are sent as markup.
        final String aboutMe = mRetCommentContent.getHtmlText();
        if (TextUtils.isEmpty(applyTitle)){
            Toast.makeText(getBaseActivity(),"请输入标题",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(name)){
            Toast.makeText(getBaseActivity(),"请输入姓名",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(sex)){
            Toast.makeText(getBaseActivity(),"请选择性别",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(age)){
            Toast.makeText(getBaseActivity(),"请输入年龄",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(linkPhone)){
            Toast.makeText(getBaseActivity(),"请输入联系电话",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(qq)){
            Toast.makeText(getBaseActivity(),"请输入qq号",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(workExperience)){
            Toast.makeText(getBaseActivity(),"请选择工作经验",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(education)){
            Toast.makeText(getBaseActivity(),"请选择学历",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(positionType)){
            Toast.makeText(getBaseActivity(),"请选择职位类别",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(currentAddress)){
            Toast.makeText(getBaseActivity(),"请输入当前住址",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(expectAddress)){
            Toast.makeText(getBaseActivity(),"请选择期望工作地点",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(expectSalary)){
            Toast.makeText(getBaseActivity(),"请选择期望月薪",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(jobType)){
            Toast.makeText(getBaseActivity(),"请选择期望工作性质",Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(aboutMe)){
            Toast.makeText(getBaseActivity(),"请输入自我评价",Toast.LENGTH_SHORT).show();
            return;
        }

        // Some request keys differ from the form's names: experience goes as enterpriseYear, phone
        // as mobile, salary as salary and the expected place as expectCity.
        JSONObject object = new JSONObject();
        object.put("token",token);
        object.put("jobsId",jobsId);
        object.put("title",applyTitle);
        object.put("name",name);
        object.put("sex",sex);
        object.put("age",age);
        object.put("mobile",linkPhone);
        object.put("qq",qq);
        object.put("enterpriseYear",workExperience);
        object.put("education",education);
        object.put("positionType",positionType);
        object.put("address",currentAddress);
        object.put("expectCity",expectAddress);
        object.put("salary",expectSalary);
        object.put("positionType",positionType);
        object.put("comment",aboutMe);
        object.put("jobType",jobType);

        // On code 200 the fragment is popped. Any other code shows the server's message and keeps
        // the form filled so it can be sent again.
        RequestClass.postPublishApply(object.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                JSONObject json = JSON.parseObject(s);
                String code = json.getString("code");
                String message = json.getString("message");
                if (code.equals("200")){
                    pop();
                }else {
                    Toast.makeText(getBaseActivity(),message,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(getBaseActivity(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each request code updates exactly one model and its label. A result other than RESULT_OK
     * keeps the previous choice. The chosen model is read from the result bundle under the key
     * condition.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        switch (requestCode){
            case ConditionSelectType.SELECT_SEX:
                if (resultCode == RESULT_OK) {
                    mSelectedSexModel = (ConditionModel) data.getSerializable("condition");
                    mTvSelectSex.setText(mSelectedSexModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_EXPERIENCE:
                if (resultCode == RESULT_OK){
                    mSelectedExperienceModel = (ConditionModel) data.getSerializable("condition");
                    mTvSelectExperience.setText(mSelectedExperienceModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_EDUCATION:
                if (resultCode == RESULT_OK){
                    mSelectedEducationModel = (ConditionModel) data.getSerializable("condition");
                    mTvSelectEducation.setText(mSelectedEducationModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_EXPECT_JOB_TYPE:
                if (resultCode == RESULT_OK){
                    mSelectedJobTypeModel = (ConditionModel) data.getSerializable("condition");
                    mTvSelectJobType.setText(mSelectedJobTypeModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_POSITION_TYPE:
                if (resultCode == RESULT_OK){
                    mSelectedPositionTypeModel = (ConditionModel) data.getSerializable("condition");
                    mTvSelectPositionType.setText(mSelectedPositionTypeModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_EXPECT_ADDRESS:
                if (resultCode == RESULT_OK){
                    mSelectedExpectAddressModel = (ConditionModel) data.getSerializable("condition");
                    mTvSelectExpectAddress.setText(mSelectedExpectAddressModel.getName());
                }
                break;
            case ConditionSelectType.SELECT_SALARY:
                if (resultCode == RESULT_OK){
                    mSelectedSalaryModel = (ConditionModel) data.getSerializable("condition");
                    mTvSelectSalary.setText(mSelectedSalaryModel.getName());
                }
                break;
        }
    }

    /**
     * Maps the row's position to its request code. 101 remains only for a position outside 0 to 4,
     * which onClick never passes. For example, position 3 gives SELECT_EXPECT_ADDRESS and the
     * fourth server filter.
     */
    private void toSelecteCondition(int indexCondition){
        int requestCode = 101;
        switch (indexCondition){
            case 0:
                requestCode = ConditionSelectType.SELECT_EXPERIENCE;
                break;
            case 1:
                requestCode = ConditionSelectType.SELECT_EDUCATION;
                break;
            case 2:
                requestCode = ConditionSelectType.SELECT_POSITION_TYPE;
                break;
            case 3:
                requestCode = ConditionSelectType.SELECT_EXPECT_ADDRESS;
                break;
            case 4:
                requestCode = ConditionSelectType.SELECT_SALARY;
                break;
        }

        ConditionListFragment fragment= new ConditionListFragment();
        Bundle bundle = new Bundle();
        // The same position picks the filter list, so the list shown and the result code always
        // belong to the same row.
        bundle.putSerializable("filterModel",mFilterModelList.get(indexCondition));
        fragment.setArguments(bundle);
        getBaseActivity().startForResult(fragment,requestCode);
    }

    /**
     * Acts only on a successful photo pick. Even if several items come back, just the first one's
     * compressed file is used, and an empty or null list does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK){
            if (requestCode == PictureConfig.CHOOSE_REQUEST){
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null){
                    if (selectList.size() > 0){
                        uploadRichImage(PhotoUtils.fileToBase64(selectList.get(0).getCompressPath()));
                    }
                }
            }
        }
    }

    /**
     * Sends the image as a base64 string tagged for rich-text use. On success the editor gets a
     * full URL built from RequestClass.HOST and the returned path.
     */
    private void uploadRichImage(String imgBase64) {
        JSONObject object = new JSONObject();
        object.put("obj","rich");
        object.put("type","image");
        object.put("annex",imgBase64);
        RequestClass.postUploadImage(object.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                // A refused upload carries no annexJson: its message is shown. The path comes from
                // annexJson, which is itself a JSON string nested inside the response.
                JSONObject json = JSON.parseObject(s);
                String code = json.getString("code");
                String msg = json.getString("message");
                if (!"200".equals(code)){
                    Toast.makeText(getBaseActivity(),msg,Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(json.getString("annexJson"));
                String path = jsonObject.getString("path");
                mRetCommentContent.insertImage(RequestClass.HOST+path);
                LoggerUtils.d(TAG,RequestClass.HOST+path);
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure here is only logged, and no toast is shown, so the editor
                // simply gets no image.
                LoggerUtils.d(TAG,e);
            }
        });
    }
}
