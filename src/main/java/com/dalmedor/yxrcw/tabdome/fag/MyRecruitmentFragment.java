/*
 * Shows the signed-in user's recruitment listings as a paged list that can be refreshed, and in
 * edit mode lets the user select rows and delete them on the server. onBindView finds the views,
 * attaches the listeners and then calls initData, which fetches page 1 and replaces datas.
 * loadMoreData appends later pages while mNextPage is nonzero, moving mStart forward and back with
 * each reply. The datas list is shared by the adapter, the click handlers and both loaders, and
 * every change is followed by mAdapter.setNewData(datas). setEditable switches the bottom bar and
 * the adapter's selection mode from outside.
 */
package com.dalmedor.yxrcw.tabdome.fag;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.release.Release_Post_Fragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.EmployJobListAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.EmployModel;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MyRecruitmentFragment extends BaseTopItemFragment {

    /**
     * Tag for the log line in loadMoreData.
     */
    private final static String TAG = "MyRecruitmentFragment";

    private String title;
    private TextView mBtnSelectAll;
    private LinearLayout mLlBottomBar;
    private RecyclerView mRvList;
    private RefreshLayout mRefreshLayout;
    private EmployJobListAdapter mAdapter;
    private TextView txt;
    private ImageView iv_generations;
    private TextView tv_delete;
    /**
     * Number of the last page loaded, starting at 1. loadMoreData raises it before a request and
     * lowers it again when the request fails; initData sets it back to 1.
     */
    private int mStart = 1;
    /**
     * Taken from the reply's "nextPage" field. Zero makes loadMoreData stop without sending a
     * request, and it stays zero until the first reply arrives.
     */
    private int mNextPage = 0;
    /**
     * Comma-separated ids of the selected rows, built by the delete button before it sends a
     * request; for example, selected ids 7 and 9 give "7,9".
     */
    private String commentIds = "";
    /**
     * State of the select-all toggle; it decides which branch the next press of the button takes.
     */
    private boolean mAllSelected = false;
    /**
     * Read once from shared preferences with an empty default, and sent with every request.
     */
    private String token;
    /**
     * Backing list for the adapter; every element is cast to EmployModel. initData and a
     * successful delete replace it with a new list rather than clearing it.
     */
    private ArrayList<MultiItemEntity> datas;

    @Override
    public Object setLayout() {
        return R.layout.fragment_layout_f;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {

        mLlBottomBar = view.findViewById(R.id.ll_bottom_bar);
        mBtnSelectAll = view.findViewById(R.id.btn_select_all);
        iv_generations = view.findViewById(R.id.iv_generations);
        tv_delete =view.findViewById(R.id.tv_delete);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvList = view.findViewById(R.id.rv_list);
        mRvList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Draws a 1 dp light grey divider between rows.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#fff2f2f2"), DimenUtil.dp2px(getContext(), 1.0), true));
        token = SharedPrefrenceUtils.getString(getContext(), "token", "");
        datas = new ArrayList<>();
        mAdapter = new EmployJobListAdapter(getContext(), datas);
        // The list starts in normal mode, so a tap opens the listing until setEditable(true) is
        // called.
        mAdapter.setEditable(false);
        mRvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In edit mode a tap flips that row's selection; otherwise it opens
                // Release_Post_Fragment with the row's id under the key "data".
                if (mAdapter.isEditable()) {
                    ((EmployModel) datas.get(position)).setSelected(!(((EmployModel) datas.get(position)).isSelected()));
                    // Passing the same list again redraws the rows so the selection mark follows
                    // the flag.
                    mAdapter.setNewData(datas);
                } else {
                    EmployModel employModel = (EmployModel) datas.get(position);
                    Release_Post_Fragment fragment = new Release_Post_Fragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("data", employModel.getId().toString());
                    fragment.setArguments(bundle);
                    getBaseActivity().start(fragment);
                }
            }
        });

        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets every loaded row to selected or unselected. The button text and icon flip
                // together with mAllSelected.
                if (!mAllSelected) {
                    mBtnSelectAll.setText("全不选");
                    for (int i = 0; i < datas.size(); i++) {
                        ((EmployModel) datas.get(i)).setSelected(true);
                    }
                    commentIds = "";
                    // Icon xz1 marks the state where all rows are selected and xz2 the state where
                    // none are.
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz1));
                    mAllSelected = true;
                } else {
                    mBtnSelectAll.setText("全选");
                    for (int i = 0; i < datas.size(); i++) {
                        ((EmployModel) datas.get(i)).setSelected(false);
                        commentIds = ((EmployModel) datas.get(i)).getId() + "," + commentIds;
                    }
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz2));
                    mAllSelected = false;
                }

                mAdapter.setNewData(datas);

            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so the ids come only from the current selection. Unselected rows are
                // collected into newStringList, which becomes the list that remains if the delete
                // succeeds.
                commentIds = "";
                List<MultiItemEntity> newStringList = new ArrayList<>();
                for (int i = 0; i < datas.size(); i++) {
                    EmployModel employModel = (EmployModel) datas.get(i);
                    if (employModel.isSelected()) {
                        commentIds += employModel.getId() + ",";
                    }else{
                        newStringList.add(employModel);
                    }
                }
                // Drops the trailing comma; for example, "4,8," becomes "4,8".
                if(commentIds.endsWith (",")){
                    commentIds = commentIds.substring(0,commentIds.lastIndexOf(","));
                }
                // An empty string means no row was selected, so only a prompt is shown and no
                // request is sent.
                if (TextUtils.isEmpty(commentIds)) {
                    Toast.makeText(getBaseActivity(), "请选择需要删除的选项！", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject object = new JSONObject();
                    object.put("token", token);
                    object.put("ids", commentIds);
                    // The request body is a JSON string with the token and the joined ids.
                    RequestClass.postDeleteResumeById(object.toJSONString(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String data) {

                            JSONObject obj = JSON.parseObject(data);
                            String code = obj.getString("code");
                            String messge = obj.getString("message");
                            // With code "200" only the unselected rows are kept. Any other code
                            // shows the server's message and leaves the list and the selections as
                            // they were.
                            if (code.equals("200")) {
                                // keep the backing list in step with what the adapter shows
                                datas = new ArrayList<>(newStringList);
                                mAdapter.setNewData(datas);
                                Toast.makeText(getBaseActivity(), messge, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getBaseActivity(), messge, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            // A network failure leaves the list and the selections unchanged.
                            Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }



            }
        });

        // Pull-to-refresh reloads from page 1, and pulling up at the bottom asks loadMoreData for
        // the following page.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });

        // Loads the first page as soon as the view is bound.
        initData();
    }

    private void loadMoreData() {
        // With no next page, the footer animation ends after 2000 ms and is marked as having no
        // more data, so no further request is made.
        if (mNextPage == 0) {
            mRefreshLayout.finishLoadMore(2000, true, true);
            LoggerUtils.d(TAG, datas.size() + "");
            return;
        }
        // Raised before the request so that it asks for the page after the last one loaded; for
        // example, after page 1 it sends start "2".
        mStart++;
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("start", "" + mStart);
        object.put("pageSize", "10");
        RequestClass.postRecruitment(object.toJSONString(), new HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                // Ends the load-more animation before the reply is parsed, whatever the code is.
                mRefreshLayout.finishLoadMore(2000, true, false);

                JSONObject obj = JSON.parseObject(data);
                String code = obj.getString("code");
                String messge = obj.getString("message");
                // Updated before the code is checked, so even a reply other than 200 can end
                // paging. With fastjson, a missing field reads as 0.
                mNextPage = obj.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject findJson = obj.getJSONObject("data");
                    // Each entry of data.list becomes an EmployModel, and its labels array is
                    // copied into a list of strings.
                    JSONArray jsonArray = findJson.getJSONArray("list");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject job = jsonArray.getJSONObject(i);
                        String id = job.getString("id");
                        String jobName = job.getString("jobName");
                        String city = job.getString("city");
                        String street = job.getString("street");
                        String experience = job.getString("experience");
                        String educational = job.getString("educational");
                        String companyName = job.getString("companyName");
                        String salary = job.getString("salary");
                        String createTime = job.getString("createTime");
                        List<String> labelStr = new ArrayList<>();
                        JSONArray labels = job.getJSONArray("labels");
                        for (int m = 0; m < labels.size(); m++) {
                            labelStr.add(labels.getString(m));
                        }

                        EmployModel employModel = new EmployModel();
                        employModel.setId(id);
                        employModel.setJobName(jobName);
                        employModel.setCity(city);
                        employModel.setStreet(street);
                        employModel.setExperience(experience);
                        employModel.setEducational(educational);
                        employModel.setCompanyName(companyName);
                        employModel.setSalary(salary);
                        employModel.setCreateTime(createTime);
                        employModel.setLabels(labelStr);

                        // Appended to the existing list, so rows from earlier pages stay in place.
                        datas.add(employModel);
                    }
                    mAdapter.setNewData(datas);
                } else if (mStart > 1) {
                    // A non-200 reply added no page, so it steps back as onFailure does.
                    mStart = mStart - 1;
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // Steps back so that the next load-more asks for the same page again; the value
                // never drops below 1.
                if (mStart > 1) {
                    mStart = mStart - 1;
                }
                // Reports failure without marking the end of the data, so the user can pull up
                // again to retry.
                mRefreshLayout.finishLoadMore(2000, false, false);
            }
        });
    }

    private void initData() {
        // A refresh always restarts at page 1 and drops whatever load-more had appended.
        // The page number goes back to 1 only when that first page replaces the list.
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("start", "1");
        object.put("pageSize", 10);
        RequestClass.postRecruitment(object.toJSONString(), new HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                // Ends the refresh animation as successful whatever code the reply carries.
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject obj = JSON.parseObject(data);
                String code = obj.getString("code");
                String messge = obj.getString("message");
                mNextPage = obj.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject findJson = obj.getJSONObject("data");
                    // A fresh list is built and reaches the adapter only at the setNewData call
                    // below. A reply other than 200 keeps the old list and the old mStart.
                    datas = new ArrayList<>();
                    mStart = 1;
                    JSONArray jsonArray = findJson.getJSONArray("list");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject job = jsonArray.getJSONObject(i);
                        String id = job.getString("id");
                        String jobName = job.getString("jobName");
                        String city = job.getString("city");
                        String street = job.getString("street");
                        String experience = job.getString("experience");
                        String educational = job.getString("educational");
                        String companyName = job.getString("companyName");
                        String salary = job.getString("salary");
                        String createTime = job.getString("createTime");
                        List<String> labelStr = new ArrayList<>();
                        JSONArray labels = job.getJSONArray("labels");
                        for (int m = 0; m < labels.size(); m++) {
                            labelStr.add(labels.getString(m));
                        }
                        EmployModel employModel = new EmployModel();
                        employModel.setId(id);
                        employModel.setJobName(jobName);
                        employModel.setCity(city);
                        employModel.setStreet(street);
                        employModel.setExperience(experience);
                        employModel.setEducational(educational);
                        employModel.setCompanyName(companyName);
                        employModel.setSalary(salary);
                        employModel.setCreateTime(createTime);
                        employModel.setLabels(labelStr);
                        datas.add(employModel);

                    }
                    mAdapter.setNewData(datas);
                }

            }

            @Override
            public void onFailure(Exception exception) {
                // On failure the list on screen stays as it was.
                mRefreshLayout.finishRefresh(2000, false);
            }
        });
    }


    /**
     * 设置编辑模式
     *
     * @param isEdit true：编辑模式，false：普通模式
     */
    public void setEditable(boolean isEdit) {
        // The bottom bar holds the select-all and delete controls, so it is shown only in edit
        // mode.
        if (isEdit) {
            mLlBottomBar.setVisibility(View.VISIBLE);
        } else {
            mLlBottomBar.setVisibility(View.GONE);
        }
        // The adapter's mode also decides whether a tap on a row selects it or opens it.
        mAdapter.setEditable(isEdit);
    }

    /**
     * 当前是否为编辑模式
     */
    public boolean isEditable() {
        // Reads the adapter's state, which matches the last setEditable call or the false value
        // set in onBindView.
        return mAdapter.isEditable();
    }
}
