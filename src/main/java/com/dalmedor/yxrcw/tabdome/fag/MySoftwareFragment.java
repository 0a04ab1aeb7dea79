/*
 * Shows the user's published articles of type qggs as a single-column list, loaded ten per page
 * from RequestClass.postReleaseArticle. Pull-to-refresh reloads page 1 and load-more appends later
 * pages. Paging rests on two shared fields: mStart, the page last requested, and mNextPage, the
 * server's nextPage value, where 0 stops load-more at once. In edit mode, switched by setEditable,
 * taps toggle each row's selection, a select-all button flips every row, and delete posts the
 * selected ids as one comma-joined string; on a 200 reply only the unselected rows are kept.
 * Outside edit mode a tap opens GraphicSoftware for that row's id.
 */
package com.dalmedor.yxrcw.tabdome.fag;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.dalmedor.yxrcw.Fragments.release.GraphicSoftware;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.SoftWareListAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.SoftWareModel;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MySoftwareFragment extends BaseTopItemFragment {
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvList;
    private SoftWareListAdapter mAdapter;
    private String title;
    /**
     * Page number of the last page loaded or being loaded. Load-more raises it before each request
     * and lowers it again when that request fails or returns a non-200 code.
     */
    private int mStart = 1;
    /**
     * Copied from each reply's nextPage, and 0 when that key is absent, because fastjson's
     * getIntValue returns 0 for a missing key. It starts at 0, so a load-more before the first
     * reply arrives reports no more data.
     */
    private int mNextPage = 0;
    private TextView txt;
    private LinearLayout mLlBottomBar;
    private TextView mBtnSelectAll;
    private ImageView iv_generations;

    @Override
    public Object setLayout() {
        return R.layout.fragment_layout_d;
    }

    /**
     * Backing list shared with the adapter; every entry is a SoftWareModel, which the click
     * handlers rely on when they cast. Refresh and delete replace it with a new list, and each
     * replacement is passed to setNewData so the adapter and this field point at the same list.
     */
    private List<MultiItemEntity> datas;
    private TextView tv_delete;
    /**
     * Read once in onBindView and sent with every list and delete request; the read comes before
     * the first initData call, so page 1 already carries it.
     */
    private String token = "";
    /**
     * Starts false, so the first tap of the select-all button selects every row.
     */
    private boolean mAllSelected = false;

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mLlBottomBar = view.findViewById(R.id.ll_bottom_bar);
        mBtnSelectAll = view.findViewById(R.id.btn_select_all);
        iv_generations=view.findViewById(R.id.iv_generations);
        tv_delete = view.findViewById(R.id.tv_delete);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvList = view.findViewById(R.id.rv_list);
        // A grid with a single span lays the rows out as one column.
        mRvList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // Draws a 1dp light-grey line between rows.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#f2f2f2"), DimenUtil.dp2px(getContext(), 1.0), false));
        datas = new ArrayList<>();
        mAdapter = new SoftWareListAdapter(getContext(), datas);
        // Starts in browse mode, so taps open the detail screen until setEditable(true) is called.
        mAdapter.setEditable(false);
        mRvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In edit mode a tap only flips that row's selected flag and hands the same list
                // back to the adapter so it redraws the check state.
                if (mAdapter.isEditable()) {
                    ((SoftWareModel) datas.get(position)).setSelected(!((SoftWareModel) datas.get(position)).isSelected());
                    mAdapter.setNewData(datas);
                } else {
                    SoftWareModel software = (SoftWareModel) datas.get(position);
                    GraphicSoftware  mGraphicSoftware = new GraphicSoftware();
                    Bundle arguments = new Bundle();
                    // The detail fragment receives the row id as a string under the key data.
                    arguments.putString("data",software.getId().toString());
                    mGraphicSoftware.setArguments(arguments);
                    getBaseActivity().start(mGraphicSoftware);
                }
            }
        });

        token = SharedPrefrenceUtils.getString(getContext(), "token", null);
        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAllSelected decides both the button label and the icon, and it flips on every
                // tap.
                if (!mAllSelected) {
                    mBtnSelectAll.setText("全不选");
                    for (int i = 0; i < datas.size(); i++) {
                        ((SoftWareModel) datas.get(i)).setSelected(true);
                    }
                    commentIds = "";

                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz1));
                    mAllSelected = true;

                } else {
                    mBtnSelectAll.setText("全选");
                    for (int i = 0; i < datas.size(); i++) {
                        ((SoftWareModel) datas.get(i)).setSelected(false);
                        commentIds = ((SoftWareModel) datas.get(i)).getId() + "," + commentIds;
                    }
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz2));
                    mAllSelected = false;

                }
                // Both branches change the rows in place, so passing the same list to setNewData
                // is what makes the adapter redraw them.
                mAdapter.setNewData(datas);
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset first so the string holds only this click's selection and nothing left by
                // the select-all handler.
                commentIds = "";
                // Rows that are not selected are gathered here and become the list only after the
                // server confirms the delete.
                List<MultiItemEntity> newStringList = new ArrayList<>();
                for (int i = 0; i < datas.size(); i++) {
                    SoftWareModel software = (SoftWareModel) datas.get(i);
                    if (software.isSelected()) {
                        commentIds += software.getId() + ",";
                    } else {
                        newStringList.add(software);
                    }
                }
                // Example: rows with ids 5 and 9 selected give "5,9," and then "5,9". With nothing
                // selected the string stays empty and the toast below is shown instead of sending
                // a request.
                if (commentIds.endsWith(",")) {
                    commentIds = commentIds.substring(0, commentIds.lastIndexOf(","));
                }
                if (TextUtils.isEmpty(commentIds)) {
                    Toast.makeText(getBaseActivity(), "请选择需要删除的选项！", Toast.LENGTH_SHORT).show();
                } else {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", token);
                    jsonObject.put("ids", commentIds);
                    RequestClass.postDeleteArticleById(jsonObject.toJSONString(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String content) {
                            JSONObject object = JSON.parseObject(content);
                            String code = object.getString("code");
                            String message = object.getString("message");
                            // Only a 200 code drops the deleted rows; any other code leaves the
                            // list unchanged and shows the server's message.
                            if (code.equals("200")) {
                                datas = newStringList;
                                mAdapter.setNewData(datas);
                                Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onFailure(Exception ex) {
                            // A network failure leaves every row and its selection in place.
                            Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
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
        // Loads page 1 as soon as the views and listeners are set up.
        initData();
    }
    private void loadMoreData() {
        // mNextPage 0 means the server reported no further page; the third argument true marks the
        // footer as having no more data, and no request is sent.
        if(mNextPage == 0){
            mRefreshLayout.finishLoadMore(2000, true, true);
            LoggerUtils.d(TAG, "" + datas.size());
        }else {
            // The page advances before the request. A refresh that replaces the list resets it
            // to 1, so pages count from 1.
            mStart++;
            JSONObject object = new JSONObject();
            object.put("token", token);
            // Same type and page size as initData, so appended pages continue the refreshed list.
            object.put("type", "qggs");
            object.put("start", mStart);
            object.put("pageSize", 10);

            RequestClass.postReleaseArticle(object.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String content) {
                    // Load-more is closed before the reply is checked, with no-more-data false.
                    // The next pull either fetches again or, if nextPage came back 0, takes the
                    // branch above.
                    mRefreshLayout.finishLoadMore(2000, true, false);
                    JSONObject object = JSON.parseObject(content);
                    String code = object.getString("code");
                    String message = object.getString("message");
                    // nextPage is stored even when the code is not 200.
                    mNextPage = object.getIntValue("nextPage");
                    if (code.equals("200")) {
                        JSONArray jsonArray1 = object.getJSONArray("articleList");
                        for (int j = 0; j < jsonArray1.size(); j++) {
                            JSONObject jsonObject = jsonArray1.getJSONObject(j);
                            String id = jsonObject.getString("id");
                            String title = jsonObject.getString("title");
                            String createTime = jsonObject.getString("createTime");
                            String image = jsonObject.getString("image");
                            SoftWareModel software = new SoftWareModel();
                            software.setId(id);
                            software.setTitle(title);
                            software.setCreateTime(createTime);
                            software.setImage(image);
                            // New rows are appended to the existing list rather than replacing it.
                            datas.add(software);
                        }
                        mAdapter.setNewData(datas);
                    } else if (mStart > 1) {
                        // A non-200 reply added no page, so it steps back as onFailure does.
                        mStart = mStart - 1;
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    // Example: a failed request for page 3 puts mStart back to 2, so the next pull
                    // asks for page 3 again; the guard keeps it from dropping below 1.
                    if (mStart > 1) {
                        mStart = mStart - 1;
                    }
                    mRefreshLayout.finishLoadMore(2000, false, false);
                }
            });
        }
    }
    /**
     * Comma-joined ids for the delete request; the delete handler rebuilds it from scratch on each
     * click.
     */
    private String commentIds = "";

    private static final String TAG = "MySoftwareFragment";

    private void initData() {
        // Restarts paging from the first page on every refresh.
        // The page number goes back to 1 only when that first page replaces the list.
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("type", "qggs");
        object.put("start", 1);
        object.put("pageSize", 10);
        RequestClass.postReleaseArticle(object.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String content) {
                // The refresh indicator is closed before parsing, whatever code comes back.
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject object = JSON.parseObject(content);
                String code = object.getString("code");
                String message = object.getString("message");
                mNextPage = object.getIntValue("nextPage");

                // On a non-200 code the current rows and page number stay as they were, though
                // mNextPage has already been updated.
                if (code.equals("200")) {
                    // A fresh list replaces the old one, so rows and selections from before the
                    // refresh are dropped.
                    datas = new ArrayList<>();
                    mStart = 1;
                    JSONArray jsonArray = object.getJSONArray("articleList");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String title = jsonObject.getString("title");
                        String createTime = jsonObject.getString("createTime");
                        String image = jsonObject.getString("image");
                        SoftWareModel software = new SoftWareModel();
                        software.setId(id);
                        software.setTitle(title);
                        software.setCreateTime(createTime);
                        software.setImage(image);
                        datas.add(software);
                    }
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // A failed refresh keeps the current rows and page number.
                mRefreshLayout.finishRefresh(2000, false);
            }
        });
    }

    /**
     * Needs onBindView to have run, since it uses the bottom bar and adapter assigned there. It
     * shows or hides the bar and switches the adapter's mode, which decides what a row tap does.
     */
    public void setEditable(boolean editable) {
        if (editable) {
            mLlBottomBar.setVisibility(View.VISIBLE);
        } else {
            mLlBottomBar.setVisibility(View.GONE);
        }
        mAdapter.setEditable(editable);
    }

    /**
     * The mode is held by the adapter, not by this fragment, so this reads it from there.
     */
    public boolean isEditable() {
        return mAdapter.isEditable();
    }
}
